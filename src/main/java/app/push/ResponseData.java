/*
 * Holds one page of a paged reply: paging values, a from/to pair, a send category and the list of
 * parsed content items. Factory.parse first builds the list, mapping each element of the contents
 * array through NotifiedContentInfo's parser and leaving out items it rejects. It then reads the
 * scalar fields and constructs the object. ResponseBody's parser calls it for the reply's data
 * object, and any exception thrown along the way makes the whole page null.
 */
package app.push;

import app.http.JsonFields;
import kotlin.collections.IntIterator;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntRange;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ResponseData {
    public static final Factory factory = new Factory(null);
    private final List<NotifiedContentInfo> contents;
    private final String from;
    private final boolean hasNext;
    private final int page;
    private final int pageSize;
    private final int sendCategory;
    private final String to;

    /**
     * from, to and contents must be non-null. An absent contents array still reaches here as an
     * empty list.
     */
    public ResponseData(boolean hasNext, int page, int pageSize, String from, String to, int sendCategory, List<NotifiedContentInfo> contents) {
        Intrinsics.checkNotNullParameter(from, "from");
        Intrinsics.checkNotNullParameter(to, "to");
        Intrinsics.checkNotNullParameter(contents, "contents");
        this.hasNext = hasNext;
        this.page = page;
        this.pageSize = pageSize;
        this.from = from;
        this.to = to;
        this.sendCategory = sendCategory;
        this.contents = contents;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ResponseData)) {
            return false;
        }
        ResponseData responseData = (ResponseData) obj;
        if (this.hasNext != responseData.hasNext) {
            return false;
        }
        if (this.page != responseData.page) {
            return false;
        }
        if (this.pageSize != responseData.pageSize) {
            return false;
        }
        if (!Intrinsics.areEqual(this.from, responseData.from)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.to, responseData.to)) {
            return false;
        }
        if (this.sendCategory != responseData.sendCategory) {
            return false;
        }
        return Intrinsics.areEqual(this.contents, responseData.contents);
    }

    @Override
    public int hashCode() {
        // Maps the boolean to 1 or 0 before folding in the other fields with the same
        // multiply-by-31 scheme that equals mirrors.
        int hasNextHash = this.hasNext ? 1 : 0;
        return (((((((((((hasNextHash * 31) + this.page) * 31) + this.pageSize) * 31) + this.from.hashCode()) * 31) + this.to.hashCode()) * 31) + this.sendCategory) * 31) + this.contents.hashCode();
    }

    @Override
    public String toString() {
        return "ResponseData(hasNext=" + this.hasNext + ", page=" + this.page + ", pageSize=" + this.pageSize + ", from=" + this.from + ", to=" + this.to + ", sendCategory=" + this.sendCategory + ", contents=" + this.contents + ')';
    }

    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns null for a null input or for any exception during parsing.
         */
        public final ResponseData parse(JSONObject json) {
            if (json == null) {
                return null;
            }
            try {
                List<NotifiedContentInfo> contents = new ArrayList<>();
                // isNull is true both for a missing key and for a JSON null, and either case
                // leaves contents empty.
                if (!json.isNull("contents")) {
                    JSONArray jsonArray = json.getJSONArray("contents");
                    Intrinsics.checkNotNull(jsonArray);
                    // The range runs from 0 to length minus one, so an empty array gives the empty
                    // range 0..-1 and the loop adds nothing.
                    int length = jsonArray.length() - 1;
                    Iterable<Integer> range = new IntRange(0, length);
                    // The capacity argument is only a sizing hint; the loop below decides how many
                    // elements are added.
                    ArrayList<JSONObject> jsonObjects = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
                    Iterator<Integer> iterator = range.iterator();
                    while (iterator.hasNext()) {
                        // getJSONObject throws if an element is not an object, which fails the
                        // whole page instead of skipping that element.
                        jsonObjects.add(jsonArray.getJSONObject(((IntIterator) iterator).nextInt()));
                    }
                    for (JSONObject jsonObject : jsonObjects) {
                        // A rejected item parses to null and is left out, so the list can be
                        // shorter than the array.
                        NotifiedContentInfo info = NotifiedContentInfo.factory.parse(jsonObject);
                        if (info != null) {
                            contents.add(info);
                        }
                    }
                }
                // from and to are read as strings; if either comes back null, the constructor
                // throws and the catch returns null.
                return new ResponseData(JsonFields.Companion.getBoolean$default(JsonFields.Companion, json, "has_next", false, 4, null), JsonFields.Companion.getInt$default(JsonFields.Companion, json, "page", 0, 4, null), JsonFields.Companion.getInt$default(JsonFields.Companion, json, "page_size", 0, 4, null), JsonFields.Companion.getString$default(JsonFields.Companion, json, "from", null, 4, null), JsonFields.Companion.getString$default(JsonFields.Companion, json, "to", null, 4, null), JsonFields.Companion.getInt$default(JsonFields.Companion, json, "send_category", 0, 4, null), contents);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
