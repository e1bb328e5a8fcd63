/*
 * Holds the payload of a response: lists of download groups, user groups and contents, plus an
 * expires number. Companion.parse fills each list from the JSON array of the same name, in the
 * order contents, usergroups, groups. It hands each element to that type's own parser and skips
 * elements for which the parser returns null. A structural problem, such as an element that is not
 * an object, throws; the whole parse then prints a stack trace and returns null. A failure inside
 * one element's parser drops only that element.
 */
package app.download;

import app.message.model.Content;
import app.message.model.UserGroup;

import app.http.JsonFields;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ResponseData {
    public static final Companion Companion = new Companion(null);
    private final List<Content> contents;
    private final long expires;
    private final List<DownloadGroup> groups;
    private final List<UserGroup> usergroups;

    /**
     * The three lists must be non-null; parse always passes newly built ArrayLists, which stay
     * empty when their key is absent.
     */
    public ResponseData(List<DownloadGroup> groups, List<UserGroup> usergroups, List<Content> contents, long expires) {
        Intrinsics.checkNotNullParameter(groups, "groups");
        Intrinsics.checkNotNullParameter(usergroups, "usergroups");
        Intrinsics.checkNotNullParameter(contents, "contents");
        this.groups = groups;
        this.usergroups = usergroups;
        this.contents = contents;
        this.expires = expires;
    }

    public final List<Content> getContents() {
        return this.contents;
    }

    public final long getExpires() {
        return this.expires;
    }

    public final List<DownloadGroup> getGroups() {
        return this.groups;
    }

    public final List<UserGroup> getUsergroups() {
        return this.usergroups;
    }

    /**
     * Lists compare element by element in order, so equality rests on each element type's own
     * equals; groups use DownloadGroup.equals.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ResponseData)) {
            return false;
        }
        ResponseData responseData = (ResponseData) obj;
        if (!Intrinsics.areEqual(this.groups, responseData.groups)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.usergroups, responseData.usergroups)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.contents, responseData.contents)) {
            return false;
        }
        return this.expires == responseData.expires;
    }

    /**
     * Combines the same four fields as equals with the multiply-by-31 scheme.
     */
    public int hashCode() {
        return (((((this.groups.hashCode() * 31) + this.usergroups.hashCode()) * 31) + this.contents.hashCode()) * 31) + Long.hashCode(this.expires);
    }

    public String toString() {
        return "ResponseData(groups=" + this.groups + ", usergroups=" + this.usergroups + ", contents=" + this.contents + ", expires=" + this.expires + ")";
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final ResponseData parse(JSONObject json) {
            if (json == null) {
                return null;
            }
            try {
                List<Content> contentList = new ArrayList<>();
                // A "contents" key that is absent or JSON null leaves the list empty; a value that
                // is present but not an array throws.
                if (!json.isNull("contents")) {
                    JSONArray jsonArray = json.getJSONArray("contents");
                    Intrinsics.checkNotNull(jsonArray);
                    int lastIndex = jsonArray.length() - 1;
                    Iterable<Integer> indices = new IntRange(0, lastIndex);
                    // IntRange is not a Collection, so collectionSizeOrDefault returns the default
                    // of 10 whatever the array's length; the ArrayList grows beyond that when
                    // needed.
                    int capacity = CollectionsKt.collectionSizeOrDefault(indices, 10);
                    ArrayList items = new ArrayList<>(capacity);
                    Iterator<Integer> iterator = indices.iterator();
                    while (iterator.hasNext()) {
                        // The first pass only collects objects: an element that is not a JSON
                        // object makes getJSONObject throw, which aborts the entire parse instead
                        // of skipping that element.
                        items.add(jsonArray.getJSONObject(((IntIterator) iterator).nextInt()));
                    }
                    for (JSONObject item : (ArrayList<JSONObject>) items) {
                        // The second pass converts each object; a null from fromJson drops just
                        // that entry, so the list can end up shorter than the array.
                        Content content = Content.companion.fromJson(item);
                        if (content != null) {
                            contentList.add(content);
                        }
                    }
                }
                List<UserGroup> usergroupList = new ArrayList<>();
                // Uses the same two-pass scheme as contents, with UserGroup.companion.parse doing
                // the conversion.
                if (!json.isNull("usergroups")) {
                    JSONArray jsonArray = json.getJSONArray("usergroups");
                    Intrinsics.checkNotNull(jsonArray);
                    int lastIndex = jsonArray.length() - 1;
                    Iterable<Integer> indices = new IntRange(0, lastIndex);
                    int capacity = CollectionsKt.collectionSizeOrDefault(indices, 10);
                    ArrayList items = new ArrayList<>(capacity);
                    Iterator<Integer> iterator = indices.iterator();
                    while (iterator.hasNext()) {
                        items.add(jsonArray.getJSONObject(((IntIterator) iterator).nextInt()));
                    }
                    for (JSONObject item : (ArrayList<JSONObject>) items) {
                        UserGroup usergroup = UserGroup.companion.parse(item);
                        if (usergroup != null) {
                            usergroupList.add(usergroup);
                        }
                    }
                }
                List<DownloadGroup> groupList = new ArrayList<>();
                // Uses the same scheme again; DownloadGroup.Companion.parse catches its own
                // exceptions and returns null, so a bad group is dropped here instead of failing
                // the response.
                if (!json.isNull("groups")) {
                    JSONArray jsonArray = json.getJSONArray("groups");
                    Intrinsics.checkNotNull(jsonArray);
                    int lastIndex = jsonArray.length() - 1;
                    Iterable<Integer> indices = new IntRange(0, lastIndex);
                    int capacity = CollectionsKt.collectionSizeOrDefault(indices, 10);
                    ArrayList items = new ArrayList<>(capacity);
                    Iterator<Integer> iterator = indices.iterator();
                    while (iterator.hasNext()) {
                        items.add(jsonArray.getJSONObject(((IntIterator) iterator).nextInt()));
                    }
                    for (JSONObject item : (ArrayList<JSONObject>) items) {
                        DownloadGroup group = DownloadGroup.Companion.parse(item);
                        if (group != null) {
                            groupList.add(group);
                        }
                    }
                }
                // For input {"groups": []} with no other keys, the result has three empty lists,
                // and expires comes from getLongDefault with its 0L default argument.
                return new ResponseData(groupList, usergroupList, contentList, JsonFields.Companion.getLongDefault(JsonFields.Companion, json, "expires", 0L, 4, null));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
