/*
 * Stores beacon, geofence, group, user-group and content records in SQLite through the shared
 * DatabaseManager, and rebuilds nested objects by following comma-separated id lists between
 * tables. Each public method takes the manager's lock, opens a readable or writable database, runs
 * its queries, logs and swallows any exception, then closes the database; the write methods run
 * inside one transaction that commits only if no exception occurred. Private read helpers turn a
 * cursor row into an entity: group_ids leads to BeaconGroup rows, content_id_list and
 * usergroup_id_list lead to Contents and UserGroup rows, and contents_id links ContentSendSetting
 * rows back to a content. Save methods load any existing row with the same key, overwrite the
 * fields that come from the incoming model, and write the result back with replace. The delete
 * methods remove beacons, then sweep BeaconGroup, UserGroup and Contents rows that are no longer
 * referenced, in that order.
 */
package app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import app.http.DebugLog;
import app.http.JsonFields;
import app.message.model.Content;
import app.message.model.ContentSetting;
import app.message.model.Group;
import app.message.model.UserGroup;
import app.beacon.Geofence;
import app.beacon.Beacon;
import app.download.DownloadGroup;

import database.DatabaseManager;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import entity.BeaconContentEntry;
import entity.BeaconGroup;
import entity.ContentInfo;
import entity.DetectedBeacon;
import entity.ExceededLimitContent;
import entity.GeofenceInfo;
import entity.SendSetting;

import enums.BeaconEvent;

import config.AppConstants;

import response.BeaconResult;

import mapper.BeaconGroupMapper;
import mapper.ContentInfoMapper;
import mapper.DetectedBeaconMapper;
import mapper.ExceededLimitContentMapper;
import mapper.GeofenceInfoMapper;
import mapper.SendSettingMapper;
import mapper.UserGroupMapper;

/**
 * One shared object is used through getInstance. The public methods synchronize on
 * DatabaseManager.getLock, so calls from different threads run one after another while they touch
 * the database. The private helpers take an already open SQLiteDatabase and lock nothing
 * themselves, so they must be called from inside one of the locked public methods.
 */
public final class GeoDao {

    /**
     * Holds the lazy creation logic that getInstance delegates to.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Stays null until Companion.getInstance creates the object. setInstance can replace it, and
     * getInstance then returns whatever is stored here.
     */
    private static GeoDao instance;

    /**
     * Supplies both the lock object and the open-helper that hands out readable and writable
     * databases, through DatabaseManager.getLock and DatabaseManager.getDbHelper.
     */
    private final DatabaseManager databaseHelper;

    /**
     * Private, so new objects come only from the Companion through the marker constructor further
     * down.
     */
    private GeoDao() {
        this.databaseHelper = DatabaseManager.companion.getInstance();
    }

    /**
     * Loads one Contents row by its id string, together with its send settings through
     * readContents. The query runs on the caller's database and cursor. It returns null when the
     * id is empty or when no row matches, and callers simply drop those ids.
     */
    private final ContentInfo queryContent(SQLiteDatabase database, String contentId) {
        ContentInfo contentInfo;
        // Splitting an empty list column by "," yields one empty element, so an empty
        // content_id_list reaches this method as a single "" id. Returning null here skips a query
        // that could not match anything.
        if (contentId.length() <= 0) {
            return null;
        }
        Cursor cursor = database.rawQuery("SELECT * from Contents WHERE _id = ?", new String[]{contentId});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            Intrinsics.checkNotNullExpressionValue(cursor, "cursor");
            contentInfo = readContents(database, cursor);
        } else {
            contentInfo = null;
        }
        cursor.close();
        return contentInfo;
    }

    /**
     * Rebuilds a BeaconGroup from a cursor that is already positioned on a BeaconGroup row. Each
     * of the three list columns is split into raw ids. Content ids are resolved through
     * queryContent and user-group ids through getUserGroupById, and ids with no row are left out
     * of the resolved lists. The raw id lists are still passed on whole. For example,
     * content_id_list "5,7,9" with no row 7 gives contents [5, 9] but contentIds ["5","7","9"].
     */
    private final BeaconGroup readBeaconGroup(SQLiteDatabase database, Cursor cursor, long groupId) {
        ArrayList<String> contentIds = new ArrayList<>();
        String contentIdsString = cursor.getString(cursor.getColumnIndexOrThrow("content_id_list"));
        Intrinsics.checkNotNullExpressionValue(contentIdsString, "ids");
        // The arguments are: ignore case false, limit 0 (no limit). A value without commas becomes
        // a one-element list.
        Iterator<String> contentIdIterator = StringsKt.split(contentIdsString, new String[]{","}, false, 0).iterator();
        while (contentIdIterator.hasNext()) {
            contentIds.add(contentIdIterator.next());
        }
        ArrayList<String> conditionalContentIds = new ArrayList<>();
        String conditionalIdsString = cursor.getString(cursor.getColumnIndexOrThrow("conditional_content_id_list"));
        Intrinsics.checkNotNullExpressionValue(conditionalIdsString, "ids");
        Iterator<String> conditionalIdIterator = StringsKt.split(conditionalIdsString, new String[]{","}, false, 0).iterator();
        while (conditionalIdIterator.hasNext()) {
            conditionalContentIds.add(conditionalIdIterator.next());
        }
        ArrayList<String> userGroupIds = new ArrayList<>();
        String userGroupIdsString = cursor.getString(cursor.getColumnIndexOrThrow("usergroup_id_list"));
        Intrinsics.checkNotNullExpressionValue(userGroupIdsString, "ids");
        Iterator<String> userGroupIdIterator = StringsKt.split(userGroupIdsString, new String[]{","}, false, 0).iterator();
        while (userGroupIdIterator.hasNext()) {
            userGroupIds.add(userGroupIdIterator.next());
        }
        List<ContentInfo> contents = new ArrayList<>();
        Iterator<String> contentIterator = contentIds.iterator();
        while (contentIterator.hasNext()) {
            ContentInfo content = queryContent(database, contentIterator.next());
            if (content != null) {
                contents.add(content);
            }
        }
        List<ContentInfo> conditionalContents = new ArrayList<>();
        Iterator<String> conditionalIterator = conditionalContentIds.iterator();
        while (conditionalIterator.hasNext()) {
            ContentInfo conditionalContent = queryContent(database, conditionalIterator.next());
            if (conditionalContent != null) {
                conditionalContents.add(conditionalContent);
            }
        }
        List<BeaconContentEntry> userGroups = new ArrayList<>();
        Iterator<String> userGroupIterator = userGroupIds.iterator();
        while (userGroupIterator.hasNext()) {
            // Passing the owning group id restricts the lookup to UserGroup rows whose group_id
            // matches. A user group with the same _id under another group is therefore not
            // attached here.
            BeaconContentEntry userGroup = getUserGroupById(database, userGroupIterator.next(), groupId);
            if (userGroup != null) {
                userGroups.add(userGroup);
            }
        }
        // The nested lookups above open their own cursors, so this cursor still sits on the group
        // row when its plain columns are read.
        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        Intrinsics.checkNotNullExpressionValue(name, "c.getString(c.getColumnI…nGroupTable.COLUMN_NAME))");
        String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
        Intrinsics.checkNotNullExpressionValue(type, "c.getString(c.getColumnI…nGroupTable.COLUMN_TYPE))");
        String extraInfo = cursor.getString(cursor.getColumnIndexOrThrow("extra_info"));
        Intrinsics.checkNotNullExpressionValue(extraInfo, "c.getString(c.getColumnI…Table.COLUMN_EXTRA_INFO))");
        return new BeaconGroup(id, name, type, extraInfo, contents, conditionalContents, userGroups, contentIds, conditionalContentIds, userGroupIds);
    }

    /**
     * Maps the current ContentSendSetting row to a SendSetting. is_nopop_natlholiday is kept as
     * the raw integer rather than being turned into a boolean.
     */
    private final SendSetting readContentSendSetting(SQLiteDatabase database, Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        long contentsId = cursor.getLong(cursor.getColumnIndexOrThrow("contents_id"));
        String popupDay = cursor.getString(cursor.getColumnIndexOrThrow("popup_day"));
        Intrinsics.checkNotNullExpressionValue(popupDay, "c.getString(c.getColumnI…gTable.COLUMN_POPUP_DAY))");
        String popupStartTime = cursor.getString(cursor.getColumnIndexOrThrow("popup_start_time"));
        Intrinsics.checkNotNullExpressionValue(popupStartTime, "c.getString(c.getColumnI…COLUMN_POPUP_START_TIME))");
        String popupEndTime = cursor.getString(cursor.getColumnIndexOrThrow("popup_end_time"));
        Intrinsics.checkNotNullExpressionValue(popupEndTime, "c.getString(c.getColumnI…e.COLUMN_POPUP_END_TIME))");
        int isNopopNatlholiday = cursor.getInt(cursor.getColumnIndexOrThrow("is_nopop_natlholiday"));
        String nopopDate = cursor.getString(cursor.getColumnIndexOrThrow("nopop_date"));
        Intrinsics.checkNotNullExpressionValue(nopopDate, "c.getString(c.getColumnI…Table.COLUMN_NOPOP_DATE))");
        return new SendSetting(id, contentsId, popupDay, popupStartTime, popupEndTime, isNopopNatlholiday, nopopDate);
    }

    /**
     * Builds a ContentInfo from the current Contents row. It first collects every
     * ContentSendSetting row whose contents_id equals this row's _id, which gives an empty list
     * when there are none, and then reads the content's own columns.
     */
    private final ContentInfo readContents(SQLiteDatabase database, Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        // A separate cursor is used, so the caller's cursor stays on the content row while the
        // settings are gathered.
        Cursor settingsCursor = database.rawQuery("SELECT * from ContentSendSetting WHERE contents_id = ?", new String[]{String.valueOf(id)});
        List<SendSetting> settings = new ArrayList<>();
        while (settingsCursor.moveToNext()) {
            Intrinsics.checkNotNullExpressionValue(settingsCursor, "cursorSettings");
            settings.add(readContentSendSetting(database, settingsCursor));
        }
        settingsCursor.close();
        String url = cursor.getString(cursor.getColumnIndexOrThrow("content_url"));
        Intrinsics.checkNotNullExpressionValue(url, "c.getString(c.getColumnI…able.COLUMN_CONTENT_URL))");
        String richUrl = cursor.getString(cursor.getColumnIndexOrThrow("content_rich_url"));
        Intrinsics.checkNotNullExpressionValue(richUrl, "c.getString(c.getColumnI…COLUMN_CONTENT_RICH_URL))");
        String imageUrl = cursor.getString(cursor.getColumnIndexOrThrow("content_image_url"));
        Intrinsics.checkNotNullExpressionValue(imageUrl, "c.getString(c.getColumnI…OLUMN_CONETNT_IMAGE_URL))");
        String title = cursor.getString(cursor.getColumnIndexOrThrow("content_title"));
        Intrinsics.checkNotNullExpressionValue(title, "c.getString(c.getColumnI…le.COLUMN_CONTENT_TITLE))");
        String message = cursor.getString(cursor.getColumnIndexOrThrow("content_message"));
        Intrinsics.checkNotNullExpressionValue(message, "c.getString(c.getColumnI….COLUMN_CONTENT_MESSAGE))");
        String thumbnailRect = cursor.getString(cursor.getColumnIndexOrThrow("content_thumbnail_rect"));
        Intrinsics.checkNotNullExpressionValue(thumbnailRect, "c.getString(c.getColumnI…_CONTENT_THUMBNAIL_RECT))");
        // content_pub_from and content_pub_to are passed without a null check, unlike the text
        // columns above. The settings list gathered first becomes the last argument.
        return new ContentInfo(id, url, richUrl, imageUrl, title, message, thumbnailRect, Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("content_popup_interval"))), cursor.getInt(cursor.getColumnIndexOrThrow("content_popup_event")), cursor.getFloat(cursor.getColumnIndexOrThrow("battery_threshold")), cursor.getString(cursor.getColumnIndexOrThrow("content_pub_from")), cursor.getString(cursor.getColumnIndexOrThrow("content_pub_to")), cursor.getLong(cursor.getColumnIndexOrThrow("conditional_content_expires")), settings);
    }

    /**
     * Builds a GeofenceInfo from the current GeofenceInfo row. Each id in group_ids is resolved to
     * a full BeaconGroup, including its contents and user groups, and ids with no row are dropped.
     * The proximity and last_detected columns become booleans: 1 gives true and any other value
     * gives false.
     */
    private final GeofenceInfo readGeofenceInfo(SQLiteDatabase database, Cursor cursor) {
        String groupIds = cursor.getString(cursor.getColumnIndexOrThrow("group_ids"));
        List<BeaconGroup> groups = new ArrayList<>();
        Intrinsics.checkNotNullExpressionValue(groupIds, "groupIds");
        Iterator<String> iterator = StringsKt.split(groupIds, new String[]{","}, false, 0).iterator();
        while (iterator.hasNext()) {
            BeaconGroup group = getBeaconGroupById(database, iterator.next());
            if (group != null) {
                groups.add(group);
            }
        }
        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        Intrinsics.checkNotNullExpressionValue(name, "getString(c.getColumnInd…ceInfoTable.COLUMN_NAME))");
        return new GeofenceInfo(id, name, cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")), cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")), cursor.getDouble(cursor.getColumnIndexOrThrow("altitude")), cursor.getDouble(cursor.getColumnIndexOrThrow("address")), cursor.getInt(cursor.getColumnIndexOrThrow("proximity")) == 1, cursor.getInt(cursor.getColumnIndexOrThrow("last_detected")) == 1, cursor.getLong(cursor.getColumnIndexOrThrow("priority")), cursor.getLong(cursor.getColumnIndexOrThrow("target_beacon")), groupIds, groups);
    }

    /**
     * Builds a DetectedBeacon from the current TargetBeaconInfo row. Its group_ids are resolved to
     * full BeaconGroup objects the same way as for geofences. wildcard_detected and
     * downloadgroup_beacon become booleans that are true only for the value 1.
     */
    private final DetectedBeacon readTargetBeaconInfo(SQLiteDatabase database, Cursor cursor) {
        List<BeaconGroup> groups = new ArrayList<>();
        String groupIds = cursor.getString(cursor.getColumnIndexOrThrow("group_ids"));
        Intrinsics.checkNotNullExpressionValue(groupIds, "groupIds");
        Iterator<String> iterator = StringsKt.split(groupIds, new String[]{","}, false, 0).iterator();
        while (iterator.hasNext()) {
            BeaconGroup group = getBeaconGroupById(database, iterator.next());
            if (group != null) {
                groups.add(group);
            }
        }
        // last_detected is stored in seconds
        long lastDetected = cursor.getLong(cursor.getColumnIndexOrThrow("last_detected"));
        // A stored last_detected of 0 or below becomes a null Date. Any other value is multiplied
        // by 1000 to get milliseconds, so 1,700,000,000 becomes a Date at 1,700,000,000,000 ms.
        // The raw group_ids string is passed alongside the resolved groups.
        return new DetectedBeacon(cursor.getLong(cursor.getColumnIndexOrThrow("_id")), cursor.getLong(cursor.getColumnIndexOrThrow("wildcard_id")), cursor.getString(cursor.getColumnIndexOrThrow("name")), cursor.getString(cursor.getColumnIndexOrThrow("uuid")), cursor.getInt(cursor.getColumnIndexOrThrow("major")), cursor.getInt(cursor.getColumnIndexOrThrow("minor")), cursor.getDouble(cursor.getColumnIndexOrThrow("longitude")), cursor.getDouble(cursor.getColumnIndexOrThrow("latitude")), cursor.getDouble(cursor.getColumnIndexOrThrow("altitude")), cursor.getString(cursor.getColumnIndexOrThrow("address")), cursor.getInt(cursor.getColumnIndexOrThrow("proximity")), lastDetected > 0 ? new Date(lastDetected * 1000) : null, cursor.getInt(cursor.getColumnIndexOrThrow("priority")), cursor.getInt(cursor.getColumnIndexOrThrow("target_beacon")), cursor.getInt(cursor.getColumnIndexOrThrow("content_popup_ng")), cursor.getString(cursor.getColumnIndexOrThrow("group_ids")), groups, cursor.getString(cursor.getColumnIndexOrThrow("attributes_json")), cursor.getInt(cursor.getColumnIndexOrThrow("wildcard_detected")) == 1, cursor.getInt(cursor.getColumnIndexOrThrow("downloadgroup_beacon")) == 1);
    }

    /**
     * Rebuilds a BeaconContentEntry from the current UserGroup row. It resolves content ids and
     * conditional content ids through queryContent, as readBeaconGroup does, but it has no
     * user-group list of its own. Instead it carries the owning group_id.
     */
    private final BeaconContentEntry readUserGroup(SQLiteDatabase database, Cursor cursor) {
        ArrayList<String> contentIds = new ArrayList<>();
        String contentIdsString = cursor.getString(cursor.getColumnIndexOrThrow("content_id_list"));
        Intrinsics.checkNotNullExpressionValue(contentIdsString, "ids");
        Iterator<String> contentIdIterator = StringsKt.split(contentIdsString, new String[]{","}, false, 0).iterator();
        while (contentIdIterator.hasNext()) {
            contentIds.add(contentIdIterator.next());
        }
        ArrayList<String> conditionalContentIds = new ArrayList<>();
        String conditionalIdsString = cursor.getString(cursor.getColumnIndexOrThrow("conditional_content_id_list"));
        Intrinsics.checkNotNullExpressionValue(conditionalIdsString, "ids");
        Iterator<String> conditionalIdIterator = StringsKt.split(conditionalIdsString, new String[]{","}, false, 0).iterator();
        while (conditionalIdIterator.hasNext()) {
            conditionalContentIds.add(conditionalIdIterator.next());
        }
        List<ContentInfo> contents = new ArrayList<>();
        Iterator<String> contentIterator = contentIds.iterator();
        while (contentIterator.hasNext()) {
            ContentInfo content = queryContent(database, contentIterator.next());
            if (content != null) {
                contents.add(content);
            }
        }
        List<ContentInfo> conditionalContents = new ArrayList<>();
        Iterator<String> conditionalIterator = conditionalContentIds.iterator();
        while (conditionalIterator.hasNext()) {
            ContentInfo conditionalContent = queryContent(database, conditionalIterator.next());
            if (conditionalContent != null) {
                conditionalContents.add(conditionalContent);
            }
        }
        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        Intrinsics.checkNotNullExpressionValue(name, "c.getString(c.getColumnI…rGroupTable.COLUMN_NAME))");
        String extraInfo = cursor.getString(cursor.getColumnIndexOrThrow("extra_info"));
        Intrinsics.checkNotNullExpressionValue(extraInfo, "c.getString(c.getColumnI…Table.COLUMN_EXTRA_INFO))");
        return new BeaconContentEntry(id, name, extraInfo, cursor.getLong(cursor.getColumnIndexOrThrow("group_id")), contents, conditionalContents, contentIds, conditionalContentIds);
    }

    /**
     * Merges the groups of several beacons into one list, keeping the first object seen for each
     * group id and keeping the order in which they were first met. For example, beacons with
     * groups [1,2] and [2,3] give [1,2,3], where group 2 is the first beacon's object. Every new
     * group is compared with every kept one, so the cost grows with the product of the two counts.
     */
    private final List<BeaconGroup> collectDistinctGroups(List<DetectedBeacon> beacons) {
        ArrayList<BeaconGroup> distinctGroups = new ArrayList<>();
        Iterator<DetectedBeacon> iterator = beacons.iterator();
        while (iterator.hasNext()) {
            for (BeaconGroup beaconGroup : iterator.next().getGroups()) {
                boolean found = false;
                for (BeaconGroup existingGroup : distinctGroups) {
                    if (beaconGroup.getGroupId() == existingGroup.getGroupId()) {
                        found = true;
                    }
                }
                if (!found) {
                    distinctGroups.add(beaconGroup);
                }
            }
        }
        return distinctGroups;
    }

    /**
     * Adds a group id to a comma-separated list unless the list already holds that exact token.
     * Examples: "" with 5 gives "5"; "3,4" with 5 gives "3,4,5"; "3,5" with 5 is returned
     * unchanged. Matching whole tokens means "15" does not count as 5.
     */
    private final String appendGroupId(String groupIds, long groupId) {
        String groupIdString = String.valueOf(groupId);
        if (StringsKt.split(groupIds, new String[]{","}, false, 0).contains(groupIdString)) {
            return groupIds;
        }
        String prefix = groupIds;
        if (groupIds.length() > 0) {
            prefix = prefix + ",";
        }
        return prefix + groupId;
    }

    /**
     * Looks up a UserGroup row by both its _id and its group_id, because the same user-group id
     * can appear under several groups. It returns null for an empty id or when no row matches.
     */
    private final BeaconContentEntry getUserGroupById(SQLiteDatabase database, String userGroupId, long groupId) {
        BeaconContentEntry beaconContentEntry;
        if (userGroupId.length() <= 0) {
            return null;
        }
        Cursor cursor = database.rawQuery("SELECT * from UserGroup WHERE _id = ? AND group_id = ?", new String[]{userGroupId, String.valueOf(groupId)});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            Intrinsics.checkNotNullExpressionValue(cursor, "cursor");
            beaconContentEntry = readUserGroup(database, cursor);
        } else {
            beaconContentEntry = null;
        }
        cursor.close();
        return beaconContentEntry;
    }

    /**
     * Reports whether no BeaconGroup or UserGroup row lists the content in its content_id_list. It
     * scans BeaconGroup first and stops at the first reference. Only if nothing was found does it
     * scan UserGroup. The conditional_content_id_list columns are not read here.
     */
    private final boolean isContentOrphan(SQLiteDatabase database, long contentId) {
        boolean orphan = true;
        Cursor cursor = database.rawQuery("SELECT * from BeaconGroup", new String[0]);
        while (true) {
            if (!cursor.moveToNext()) {
                break;
            }
            String contentIdsString = cursor.getString(cursor.getColumnIndexOrThrow("content_id_list"));
            Intrinsics.checkNotNullExpressionValue(contentIdsString, "contentIdsString");
            // An empty column is skipped because Long.parseLong("") throws. A non-empty list with
            // an empty or non-numeric token, such as "5,,6", still throws NumberFormatException.
            // That exception propagates to the public caller's catch, so its transaction is rolled
            // back.
            if (contentIdsString.length() > 0) {
                Iterable<String> parts = StringsKt.split(contentIdsString, new String[]{","}, false, 0);
                ArrayList<Long> contentIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(parts, 10));
                Iterator<String> iterator = parts.iterator();
                while (iterator.hasNext()) {
                    contentIds.add(Long.parseLong(iterator.next()));
                }
                if (contentIds.contains(contentId)) {
                    orphan = false;
                    break;
                }
            }
        }
        cursor.close();
        // A reference found in BeaconGroup settles the answer, so the UserGroup scan is skipped.
        if (!orphan) {
            return false;
        }
        Cursor userGroupCursor = database.rawQuery("SELECT * from UserGroup", new String[0]);
        while (true) {
            if (!userGroupCursor.moveToNext()) {
                break;
            }
            String contentIdsString = userGroupCursor.getString(userGroupCursor.getColumnIndexOrThrow("content_id_list"));
            Intrinsics.checkNotNullExpressionValue(contentIdsString, "contentIdsString");
            if (contentIdsString.length() > 0) {
                Iterable<String> parts = StringsKt.split(contentIdsString, new String[]{","}, false, 0);
                ArrayList<Long> contentIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(parts, 10));
                Iterator<String> iterator = parts.iterator();
                while (iterator.hasNext()) {
                    contentIds.add(Long.parseLong(iterator.next()));
                }
                if (contentIds.contains(contentId)) {
                    orphan = false;
                    break;
                }
            }
        }
        userGroupCursor.close();
        return orphan;
    }

    /**
     * A group is kept while any TargetBeaconInfo or GeofenceInfo row lists its id in group_ids. Lists are parsed
     * the same way as in isContentOrphan.
     */
    private final boolean isGroupOrphan(SQLiteDatabase database, long groupId) {
        boolean orphan = true;
        // break leaves only the row loop. After a match in TargetBeaconInfo, GeofenceInfo is still
        // scanned, but the result stays false because orphan is never set back to true.
        for (String query : new String[]{"SELECT * from TargetBeaconInfo", "SELECT * from GeofenceInfo"}) {
            Cursor cursor = database.rawQuery(query, new String[0]);
            while (true) {
                if (!cursor.moveToNext()) {
                    break;
                }
                String groupIdsString = cursor.getString(cursor.getColumnIndexOrThrow("group_ids"));
                Intrinsics.checkNotNullExpressionValue(groupIdsString, "groupIdsString");
                if (groupIdsString.length() > 0) {
                    Iterable<String> parts = StringsKt.split(groupIdsString, new String[]{","}, false, 0);
                    ArrayList<Long> groupIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(parts, 10));
                    Iterator<String> iterator = parts.iterator();
                    while (iterator.hasNext()) {
                        groupIds.add(Long.parseLong(iterator.next()));
                    }
                    if (groupIds.contains(groupId)) {
                        orphan = false;
                        break;
                    }
                }
            }
            cursor.close();
        }
        return orphan;
    }

    /**
     * Reports whether no BeaconGroup row lists the user-group id in usergroup_id_list. Only _id is
     * compared, so a user group survives as long as any group lists that id, whatever its
     * group_id. Tokens are parsed as in isContentOrphan, with the same exception for non-numeric
     * tokens.
     */
    private final boolean isUserGroupOrphan(SQLiteDatabase database, long userGroupId) {
        boolean orphan = true;
        Cursor cursor = database.rawQuery("SELECT * from BeaconGroup", new String[0]);
        while (true) {
            if (!cursor.moveToNext()) {
                break;
            }
            String userGroupIdsString = cursor.getString(cursor.getColumnIndexOrThrow("usergroup_id_list"));
            Intrinsics.checkNotNullExpressionValue(userGroupIdsString, "userGroupIdsString");
            if (userGroupIdsString.length() > 0) {
                Iterable<String> parts = StringsKt.split(userGroupIdsString, new String[]{","}, false, 0);
                ArrayList<Long> userGroupIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(parts, 10));
                Iterator<String> iterator = parts.iterator();
                while (iterator.hasNext()) {
                    userGroupIds.add(Long.parseLong(iterator.next()));
                }
                if (userGroupIds.contains(userGroupId)) {
                    orphan = false;
                    break;
                }
            }
        }
        cursor.close();
        return orphan;
    }

    /**
     * Default-argument entry point for updateGeofence. Bits 2, 4, 8 and 16 of mask replace
     * proximity, lastDetected, priority and targetBeacon with null, and null means "leave
     * unchanged". For example, mask 6 keeps only priority and targetBeacon from the call. Bit 1
     * has no effect because geofenceId is always passed, and marker is ignored.
     */
    public static /* synthetic */ void updateGeofence$default(GeoDao geoDao, long geofenceId, Boolean proximity, Boolean lastDetected, Long priority, Long targetBeacon, int mask, Object marker) {
        geoDao.updateGeofence(geofenceId, (mask & 2) != 0 ? null : proximity, (mask & 4) != 0 ? null : lastDetected, (mask & 8) != 0 ? null : priority, (mask & 16) != 0 ? null : targetBeacon);
    }

    /**
     * Static access to the Companion's lazily created object.
     */
    public static final GeoDao getInstance() {
        return Companion.getInstance();
    }

    /**
     * Replaces the stored object; getInstance returns whatever is set here. Setting null makes the
     * next getInstance create a fresh one.
     */
    public static final void setInstance(GeoDao geoDao) {
        instance = geoDao;
    }

    /**
     * Upserts the send settings of one content inside the caller's transaction. Each setting
     * starts from its existing row, found by setting id, or from a default object. It is then
     * stamped with the owning content id and the incoming schedule fields. Rows for this content
     * that are absent from the list are not deleted.
     */
    private final void insertContentSendSettings(SQLiteDatabase database, List<ContentSetting> settings, long contentsId) {
        for (ContentSetting contentSetting : settings) {
            // The trailing 127 marks all seven leading arguments to take their declared defaults,
            // so this object is used only when no row with the setting's id exists.
            SendSetting sendSetting = new SendSetting(0L, 0L, null, null, null, 0, null, 127, null);
            Cursor cursor = database.rawQuery("SELECT * from ContentSendSetting WHERE _id = ?", new String[]{String.valueOf(contentSetting.getContentSendSettingId())});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                Intrinsics.checkNotNullExpressionValue(cursor, "cursor");
                sendSetting = readContentSendSetting(database, cursor);
            }
            cursor.close();
            sendSetting.setContentSendSettingId(contentSetting.getContentSendSettingId());
            sendSetting.setContentsId(contentsId);
            sendSetting.setIsNopopNatlholiday(contentSetting.isNopopNatlholiday());
            sendSetting.setNopopDate(contentSetting.getNopopDate());
            sendSetting.setPopupDay(contentSetting.getPopupDay());
            sendSetting.setPopupStartTime(contentSetting.getPopupStartTime());
            sendSetting.setPopupEndTime(contentSetting.getPopupEndTime());
            // replaceOrThrow turns a key conflict into a replacement. Any other failure throws,
            // and that aborts the whole saveContents transaction.
            database.replaceOrThrow("ContentSendSetting", null, SendSettingMapper.INSTANCE.toContentValues(sendSetting));
        }
    }

    /**
     * Deletes every Contents row that isContentOrphan reports as unreferenced. It runs inside the
     * caller's transaction. Each row triggers up to two full table scans, so the cost grows with
     * contents times groups plus user groups.
     */
    private final void deleteOrphanContent(SQLiteDatabase database) {
        DebugLog.Companion.log("GeoDao", "deleteOrphanContent");
        Cursor cursor = database.rawQuery("SELECT * from Contents", new String[0]);
        while (cursor.moveToNext()) {
            long contentId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            if (isContentOrphan(database, contentId)) {
                DebugLog.Companion.log("GeoDao", Intrinsics.stringPlus("deleteOrphanContent 削除 ", Long.valueOf(contentId)));
                database.delete("Contents", "_id = ?", new String[]{String.valueOf(contentId)});
            }
        }
        cursor.close();
    }

    /**
     * Deletes every BeaconGroup row that no TargetBeaconInfo or GeofenceInfo row lists in
     * group_ids. Running it before the user-group and content sweeps lets those sweeps see the
     * groups that were just removed.
     */
    private final void deleteOrphanGroup(SQLiteDatabase database) {
        DebugLog.Companion.log("GeoDao", "deleteOrphanGroup");
        Cursor cursor = database.rawQuery("SELECT * from BeaconGroup", new String[0]);
        while (cursor.moveToNext()) {
            long groupId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            if (isGroupOrphan(database, groupId)) {
                DebugLog.Companion.log("GeoDao", Intrinsics.stringPlus("deleteOrphanGroup 削除 ", Long.valueOf(groupId)));
                database.delete("BeaconGroup", "_id = ?", new String[]{String.valueOf(groupId)});
            }
        }
        cursor.close();
    }

    /**
     * Deletes every UserGroup row whose id no remaining BeaconGroup lists. It must run after
     * deleteOrphanGroup and before deleteOrphanContent, so that contents referenced only by
     * removed user groups are freed in the same pass.
     */
    private final void deleteOrphanUserGroup(SQLiteDatabase database) {
        DebugLog.Companion.log("GeoDao", "deleteOrphanUserGroup");
        Cursor cursor = database.rawQuery("SELECT * from UserGroup", new String[0]);
        while (cursor.moveToNext()) {
            long userGroupId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            if (isUserGroupOrphan(database, userGroupId)) {
                DebugLog.Companion.log("GeoDao", Intrinsics.stringPlus("deleteOrphanUserGroup 削除 ", Long.valueOf(userGroupId)));
                database.delete("UserGroup", "_id = ?", new String[]{String.valueOf(userGroupId)});
            }
        }
        cursor.close();
    }

    /**
     * Chooses one beacon among several matches. Beacons with at least one resolved group are
     * preferred, and if none has a group, all beacons are candidates. When a location is given, it
     * returns the candidate with the smallest distance. A tie keeps the earlier candidate because
     * the comparison is strict: distances 120, 80, 80 select the second. It returns null if no
     * distance is below Double.MAX_VALUE.
     */
    private final DetectedBeacon pickNearestBeacon(List<DetectedBeacon> beacons, double latitude, double longitude) {
        ArrayList<DetectedBeacon> candidates = new ArrayList<>();
        for (DetectedBeacon beacon : beacons) {
            if (beacon.getGroups().size() > 0) {
                candidates.add(beacon);
            }
        }
        if (candidates.size() <= 0) {
            // Falls back to a copy of every beacon, so a set of beacons with unresolved groups
            // still yields a candidate.
            candidates = new ArrayList<>();
            Iterator<DetectedBeacon> iterator = beacons.iterator();
            while (iterator.hasNext()) {
                candidates.add(iterator.next());
            }
        }
        DetectedBeacon nearestBeacon = null;
        // Without a location, prefer a beacon registered without an address
        if (latitude == -1.0d) {
            // Both coordinates must be -1 for this branch. A latitude of -1 with any other
            // longitude goes on to the distance comparison. The loop overwrites its pick, so the
            // last candidate with an empty address in query order is returned, and null is
            // returned when every candidate has an address.
            if (longitude == -1.0d) {
                Iterator<DetectedBeacon> iterator = candidates.iterator();
                DetectedBeacon noAddressBeacon = null;
                while (iterator.hasNext()) {
                    DetectedBeacon candidate = iterator.next();
                    if (candidate.getAddress().length() == 0) {
                        noAddressBeacon = candidate;
                    }
                }
                return noAddressBeacon;
            }
        }
        Iterator<DetectedBeacon> iterator = candidates.iterator();
        double minDistance = Double.MAX_VALUE;
        while (iterator.hasNext()) {
            DetectedBeacon candidate = iterator.next();
            // Arguments are passed as (latitude, longitude) for the search point first, then for
            // the candidate.
            double distance = JsonFields.Companion.calculateDistance(latitude, longitude, candidate.getLatitude(), candidate.getLongitude());
            if (distance < minDistance) {
                nearestBeacon = candidate;
                minDistance = distance;
            }
        }
        return nearestBeacon;
    }

    /**
     * Loads one BeaconGroup row by its id string and rebuilds it with readBeaconGroup. It returns
     * null for an empty id or when no row matches. The id is parsed to a long only after a row
     * matched, and that long is used to filter the group's user groups.
     */
    private final BeaconGroup getBeaconGroupById(SQLiteDatabase database, String groupId) {
        BeaconGroup beaconGroup;
        if (groupId.length() <= 0) {
            return null;
        }
        Cursor cursor = database.rawQuery("SELECT * from BeaconGroup WHERE _id = ?", new String[]{groupId});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            Intrinsics.checkNotNullExpressionValue(cursor, "cursor");
            beaconGroup = readBeaconGroup(database, cursor, Long.parseLong(groupId));
        } else {
            beaconGroup = null;
        }
        cursor.close();
        return beaconGroup;
    }

    /**
     * Reads one content with its send settings. It returns null when no row exists or when any
     * exception occurs. The database is closed before returning, and the next call reopens it
     * through the helper.
     */
    public final ContentInfo getContent(long contentId) {
        ContentInfo contentInfo = null;
        synchronized (DatabaseManager.getLock(this.databaseHelper)) {
            SQLiteDatabase database = null;
            try {
                database = DatabaseManager.getDbHelper(this.databaseHelper).getReadableDatabase();
                Cursor cursor = database.rawQuery("SELECT * from Contents WHERE _id = ?", new String[]{String.valueOf(contentId)});
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    Intrinsics.checkNotNullExpressionValue(cursor, "cursor");
                    contentInfo = readContents(database, cursor);
                }
                cursor.close();
            } catch (Exception e) {
                // The exception is only logged. The method returns what had been assigned before
                // the failure, here null.
                Log.d("SQLiteManager", Intrinsics.stringPlus("execute exception: ", e));
            }
            if (database != null) {
                database.close();
            }
        }
        return contentInfo;
    }

    /**
     * Reads one geofence with its resolved groups. It returns null when the row is missing or the
     * read fails.
     */
    public final GeofenceInfo getGeofence(long geofenceId) {
        GeofenceInfo geofenceInfo = null;
        synchronized (DatabaseManager.getLock(this.databaseHelper)) {
            SQLiteDatabase database = null;
            try {
                database = DatabaseManager.getDbHelper(this.databaseHelper).getReadableDatabase();
                Cursor cursor = database.rawQuery("SELECT * from GeofenceInfo WHERE _id = ?", new String[]{String.valueOf(geofenceId)});
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    Intrinsics.checkNotNullExpressionValue(cursor, "cursor");
                    geofenceInfo = readGeofenceInfo(database, cursor);
                }
                cursor.close();
            } catch (Exception e) {
                Log.d("SQLiteManager", Intrinsics.stringPlus("execute exception: ", e));
            }
            if (database != null) {
                database.close();
            }
        }
        return geofenceInfo;
    }

    /**
     * Reads the BeaconGroup row with id 0. Its user groups are looked up with group_id 0 as well.
     * It returns null when no such row exists or the read fails.
     */
    public final BeaconGroup getDefaultBeaconGroup() {
        BeaconGroup beaconGroup = null;
        synchronized (DatabaseManager.getLock(this.databaseHelper)) {
            SQLiteDatabase database = null;
            try {
                database = DatabaseManager.getDbHelper(this.databaseHelper).getReadableDatabase();
                Cursor cursor = database.rawQuery("SELECT * from BeaconGroup WHERE _id = ?", new String[]{"0"});
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    Intrinsics.checkNotNullExpressionValue(cursor, "cursor");
                    beaconGroup = readBeaconGroup(database, cursor, 0L);
                }
                cursor.close();
            } catch (Exception e) {
                Log.d("SQLiteManager", Intrinsics.stringPlus("execute exception: ", e));
            }
            if (database != null) {
                database.close();
            }
        }
        return beaconGroup;
    }

    /**
     * True when ExceededLimitContent holds at least one row for the content id. An error also
     * yields false.
     */
    public final boolean hasExceededLimit(long contentId) {
        boolean exceeded = false;
        synchronized (DatabaseManager.getLock(this.databaseHelper)) {
            SQLiteDatabase database = null;
            try {
                database = DatabaseManager.getDbHelper(this.databaseHelper).getReadableDatabase();
                Cursor cursor = database.rawQuery("SELECT * from ExceededLimitContent WHERE exceededLimitContentId = ?", new String[]{String.valueOf(contentId)});
                if (cursor.getCount() > 0) {
                    exceeded = true;
                }
                cursor.close();
            } catch (Exception e) {
                Log.d("SQLiteManager", Intrinsics.stringPlus("execute exception: ", e));
            }
            if (database != null) {
                database.close();
            }
        }
        return exceeded;
    }

    /**
     * Loads the geofence under its own lock through getGeofence and returns its enter or exit flag
     * for the matching event. A missing geofence, a failed read or any other event value gives
     * false.
     */
    public final boolean isGeofenceTriggered(long geofenceId, BeaconEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        GeofenceInfo geofence = getGeofence(geofenceId);
        switch (event) {
            case ENTER:
                return geofence != null ? geofence.isEnter() : false;
            case EXIT:
                return geofence != null ? geofence.isExit() : false;
            default:
                return false;
        }
    }

    /**
     * Stamps the beacon's last detection time with the current time. getBeacon takes and releases
     * the lock before this method takes it again for the write. The row written back is the one
     * read then, with only lastDetected changed. An unknown id does nothing.
     */
    public final void markBeaconDetected(long beaconId) {
        DetectedBeacon beacon = getBeacon(beaconId);
        if (beacon == null) {
            return;
        }
        synchronized (DatabaseManager.getLock(this.databaseHelper)) {
            SQLiteDatabase database = null;
            try {
                database = DatabaseManager.getDbHelper(this.databaseHelper).getWritableDatabase();
                if (database != null) {
                    database.beginTransaction();
                }
                beacon.setLastDetected(new Date());
                database.replaceOrThrow("TargetBeaconInfo", null, DetectedBeaconMapper.INSTANCE.toContentValues(beacon));
                database.setTransactionSuccessful();
            } catch (Exception e) {
                Log.d("SQLiteManager", Intrinsics.stringPlus("executeTransaction exception: ", e));
            } finally {
                if (database != null) {
                    database.endTransaction();
                }
            }
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Rewrites one content with a new conditional expiry and keeps every other column as read by
     * getContent. An unknown id does nothing.
     */
    public final void updateContent(long contentId, long conditionalExpires) {
        ContentInfo content = getContent(contentId);
        if (content == null) {
            return;
        }
        synchronized (DatabaseManager.getLock(this.databaseHelper)) {
            SQLiteDatabase database = null;
            try {
                database = DatabaseManager.getDbHelper(this.databaseHelper).getWritableDatabase();
                if (database != null) {
                    database.beginTransaction();
                }
                content.setConditionalExpires(conditionalExpires);
                database.replaceOrThrow("Contents", null, ContentInfoMapper.INSTANCE.toContentValues(content));
                database.setTransactionSuccessful();
            } catch (Exception e) {
                Log.d("SQLiteManager", Intrinsics.stringPlus("executeTransaction exception: ", e));
            } finally {
                if (database != null) {
                    database.endTransaction();
                }
            }
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Replaces the stored list of limit-exceeded content ids with the given ids inside one
     * transaction. An exception from any insert rolls back the delete as well, so the previous set
     * stays.
     */
    public final void replaceExceededLimitContents(List<Long> exceededLimitContentIds) {
        Intrinsics.checkNotNullParameter(exceededLimitContentIds, "exceededLimitContentIds");
        synchronized (DatabaseManager.getLock(this.databaseHelper)) {
            SQLiteDatabase database = null;
            try {
                database = DatabaseManager.getDbHelper(this.databaseHelper).getWritableDatabase();
                if (database != null) {
                    database.beginTransaction();
                }
                database.delete("ExceededLimitContent", "", new String[0]);
                for (Long exceededLimitContentId : exceededLimitContentIds) {
                    long contentId = exceededLimitContentId.longValue();
                    // The 1 marks the first argument as defaulted; the id is then set on the next
                    // line.
                    ExceededLimitContent exceededLimitContent = new ExceededLimitContent(0L, 1, null);
                    exceededLimitContent.setExceededLimitContentId(contentId);
                    database.insertOrThrow("ExceededLimitContent", null, ExceededLimitContentMapper.INSTANCE.toContentValues(exceededLimitContent));
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                Log.d("SQLiteManager", Intrinsics.stringPlus("executeTransaction exception: ", e));
            } finally {
                if (database != null) {
                    database.endTransaction();
                }
            }
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Updates selected columns of one geofence. A null argument keeps the stored value, and name,
     * position, radius and groups are written back unchanged. An unknown id does nothing.
     */
    public final void updateGeofence(long geofenceId, Boolean proximity, Boolean lastDetected, Long priority, Long targetBeacon) {
        GeofenceInfo geofence = getGeofence(geofenceId);
        if (geofence == null) {
            return;
        }
        synchronized (DatabaseManager.getLock(this.databaseHelper)) {
            SQLiteDatabase database = null;
            try {
                database = DatabaseManager.getDbHelper(this.databaseHelper).getWritableDatabase();
                if (database != null) {
                    database.beginTransaction();
                }
                if (proximity != null) {
                    geofence.setProximity(Boolean.valueOf(proximity.booleanValue()));
                }
                if (lastDetected != null) {
                    geofence.setLastDetected(Boolean.valueOf(lastDetected.booleanValue()));
                }
                if (priority != null) {
                    geofence.setPriority(Long.valueOf(priority.longValue()));
                }
                if (targetBeacon != null) {
                    geofence.setTargetBeacon(Long.valueOf(targetBeacon.longValue()));
                }
                database.replaceOrThrow("GeofenceInfo", null, GeofenceInfoMapper.INSTANCE.toContentValues(geofence));
                database.setTransactionSuccessful();
            } catch (Exception e) {
                Log.d("SQLiteManager", Intrinsics.stringPlus("executeTransaction exception: ", e));
            } finally {
                if (database != null) {
                    database.endTransaction();
                }
            }
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Upserts BeaconGroup rows from server groups in one transaction, skipping negative group ids.
     * An existing row is read first and then overwritten with the incoming name, extra info, type
     * and three id lists. An empty list string is stored as one empty element, since splitting ""
     * gives [""].
     */
    public final void saveBeaconGroups(List<Group> groupList) {
        Intrinsics.checkNotNullParameter(groupList, "groupList");
        synchronized (DatabaseManager.getLock(this.databaseHelper)) {
            SQLiteDatabase database = null;
            try {
                database = DatabaseManager.getDbHelper(this.databaseHelper).getWritableDatabase();
                if (database != null) {
                    database.beginTransaction();
                }
                Iterator<Group> iterator = groupList.iterator();
                while (iterator.hasNext()) {
                    Group group = iterator.next();
                    if (group.getGroupId() < 0) {
                        continue;
                    }
                    // The trailing 1023 marks all ten leading arguments as defaulted; this object
                    // is used only for a group id with no row yet.
                    BeaconGroup beaconGroup = new BeaconGroup(0L, null, null, null, null, null, null, null, null, null, 1023, null);
                    Cursor cursor = database.rawQuery("SELECT * from BeaconGroup WHERE _id = ?", new String[]{String.valueOf(group.getGroupId())});
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        Intrinsics.checkNotNullExpressionValue(cursor, "cursor");
                        beaconGroup = readBeaconGroup(database, cursor, group.getGroupId());
                    }
                    cursor.close();
                    beaconGroup.setGroupId(group.getGroupId());
                    beaconGroup.setName(group.getName());
                    beaconGroup.setExtraInfo(group.getExtraInfo());
                    beaconGroup.setGroupType(String.valueOf(group.getGroupType()));
                    beaconGroup.setContentIds(StringsKt.split(group.getContentIds(), new String[]{","}, false, 0));
                    beaconGroup.setConditionalContentIds(StringsKt.split(group.getConditionalContentIds(), new String[]{","}, false, 0));
                    beaconGroup.setUsergroupIds(StringsKt.split(group.getUsergroupIds(), new String[]{","}, false, 0));
                    database.replaceOrThrow("BeaconGroup", null, BeaconGroupMapper.INSTANCE.toContentValues(beaconGroup));
                }
                if (database != null) {
                    database.setTransactionSuccessful();
                }
            } catch (Exception e) {
                Log.d("SQLiteManager", Intrinsics.stringPlus("executeTransaction exception: ", e));
            } finally {
                if (database != null) {
                    database.endTransaction();
                }
            }
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Registers server beacons in one transaction. A beacon whose uuid, major, minor and address
     * already appear on a row with a non-zero id is skipped and its row is not updated. Otherwise
     * the row with the beacon's id, or a fresh object, is overwritten with the incoming fields.
     */
    public final void saveBeacons(List<Beacon> beaconList) {
        Intrinsics.checkNotNullParameter(beaconList, "beaconList");
        synchronized (DatabaseManager.getLock(this.databaseHelper)) {
            SQLiteDatabase database = null;
            try {
                database = DatabaseManager.getDbHelper(this.databaseHelper).getWritableDatabase();
                if (database != null) {
                    database.beginTransaction();
                }
                Iterator<Beacon> iterator = beaconList.iterator();
                while (iterator.hasNext()) {
                    Beacon beacon = iterator.next();
                    Cursor cursor = database.rawQuery("SELECT * from TargetBeaconInfo WHERE _id != 0 AND uuid = ? AND major = ? AND minor = ? AND address = ?", new String[]{beacon.getUuid(), String.valueOf(beacon.getMajor()), String.valueOf(beacon.getMinor()), beacon.getAddress()});
                    int count = cursor.getCount();
                    cursor.close();
                    if (count == 0) {
                        long beaconId = beacon.getBeaconId();
                        DebugLog.Companion.log("GeoDao", Intrinsics.stringPlus("register beacon: ", Long.valueOf(beaconId)));
                        // The trailing 1048575 marks all twenty leading arguments as defaulted.
                        DetectedBeacon detectedBeacon = new DetectedBeacon(0L, 0L, null, null, 0, 0, 0.0d, 0.0d, 0.0d, null, 0, null, 0, 0, 0, null, null, null, false, false, 1048575, null);
                        Cursor overwriteCursor = database.rawQuery("SELECT * from TargetBeaconInfo WHERE _id = ?", new String[]{String.valueOf(beaconId)});
                        if (overwriteCursor.getCount() > 0) {
                            overwriteCursor.moveToFirst();
                            Intrinsics.checkNotNullExpressionValue(overwriteCursor, "cursorOverwrite");
                            detectedBeacon = readTargetBeaconInfo(database, overwriteCursor);
                        }
                        overwriteCursor.close();
                        detectedBeacon.setBeaconId(beaconId);
                        detectedBeacon.setName(beacon.getName());
                        detectedBeacon.setUuid(JsonFields.Companion.normalizeUuid(beacon.getUuid()));
                        detectedBeacon.setMajor(beacon.getMajor());
                        detectedBeacon.setMinor(beacon.getMinor());
                        detectedBeacon.setAddress(beacon.getAddress());
                        detectedBeacon.setWildcardId(beacon.getWildcardId());
                        detectedBeacon.setPriority(beacon.getPriority());
                        detectedBeacon.setTargetBeacon(beacon.isTargetbeacon());
                        detectedBeacon.setLongitude(beacon.getLongitude());
                        detectedBeacon.setLatitude(beacon.getLatitude());
                        detectedBeacon.setAltitude(beacon.getAltitude());
                        detectedBeacon.setProximity(beacon.getProximity());
                        detectedBeacon.setIsPopupNg(beacon.isPopupNg());
                        detectedBeacon.setAttributesJson(beacon.getAttributesJson());
                        // A registered beacon starts with no detection time. It is also marked as
                        // not coming from a download group, even when the row read back had that
                        // flag set.
                        detectedBeacon.setLastDetected(null);
                        detectedBeacon.setGroupIds(beacon.getGroups());
                        detectedBeacon.setDownloadGroupBeacon(false);
                        database.replaceOrThrow("TargetBeaconInfo", null, DetectedBeaconMapper.INSTANCE.toContentValues(detectedBeacon));
                    }
                }
                if (database != null) {
                    database.setTransactionSuccessful();
                }
            } catch (Exception e) {
                Log.d("SQLiteManager", Intrinsics.stringPlus("executeTransaction exception: ", e));
            } finally {
                if (database != null) {
                    database.endTransaction();
                }
            }
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Upserts contents and their send settings in one transaction. Fields from the server
     * overwrite the stored ones. conditionalExpires is never set here, so an existing row keeps
     * the expiry written by updateContent, while a new row gets the default.
     */
    public final void saveContents(List<Content> contentList) {
        Intrinsics.checkNotNullParameter(contentList, "contentList");
        synchronized (DatabaseManager.getLock(this.databaseHelper)) {
            SQLiteDatabase database = null;
            try {
                database = DatabaseManager.getDbHelper(this.databaseHelper).getWritableDatabase();
                if (database != null) {
                    database.beginTransaction();
                }
                Iterator<Content> iterator = contentList.iterator();
                while (iterator.hasNext()) {
                    Content content = iterator.next();
                    DebugLog.Companion.log("GeoDao", Intrinsics.stringPlus("createContents contentId:", Long.valueOf(content.getContentId())));
                    // The trailing 16383 marks all fourteen leading arguments as defaulted.
                    ContentInfo contentInfo = new ContentInfo(0L, null, null, null, null, null, null, null, 0, 0.0f, null, null, 0L, null, 16383, null);
                    Cursor cursor = database.rawQuery("SELECT * from Contents WHERE _id = ?", new String[]{String.valueOf(content.getContentId())});
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        Intrinsics.checkNotNullExpressionValue(cursor, "cursor");
                        contentInfo = readContents(database, cursor);
                    }
                    cursor.close();
                    contentInfo.setContentId(content.getContentId());
                    contentInfo.setUrl(content.getContentUrlAndroid());
                    contentInfo.setRichUrl(content.getContentRichUrlAndroid());
                    contentInfo.setImgUrl(content.getContentImgUrlAndroid());
                    contentInfo.setTitle(content.getContentTitle());
                    contentInfo.setMsg(content.getContentMsg());
                    contentInfo.setThumbnailRect(content.getContentThumbnailRectAndroid());
                    contentInfo.setPopupInterval(content.getContentPopupInterval());
                    contentInfo.setPopupEvent(content.getContentPopupEvent());
                    contentInfo.setBatteryThreshold(content.getBatteryThreshold());
                    contentInfo.setPubFrom(content.getContentPubFrom());
                    contentInfo.setPubTo(content.getContentPubTo());
                    database.replaceOrThrow("Contents", null, ContentInfoMapper.INSTANCE.toContentValues(contentInfo));
                    List<ContentSetting> contentSettings = content.getContentSettings();
                    // A null settings list leaves any stored settings for this content as they
                    // are.
                    if (contentSettings != null) {
                        insertContentSendSettings(database, contentSettings, content.getContentId());
                    }
                }
                if (database != null) {
                    database.setTransactionSuccessful();
                }
            } catch (Exception e) {
                Log.d("SQLiteManager", Intrinsics.stringPlus("executeTransaction exception: ", e));
            } finally {
                if (database != null) {
                    database.endTransaction();
                }
            }
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Upserts groups from a download and registers their beacons in one transaction. Each group
     * row is written as in saveBeaconGroups. Then each beacon entry is turned into a
     * TargetBeaconInfo row that is marked as a target and whose group_ids gains this group's id.
     */
    public final void saveDownloadGroups(List<DownloadGroup> groupList) {
        Intrinsics.checkNotNullParameter(groupList, "groupList");
        synchronized (DatabaseManager.getLock(this.databaseHelper)) {
            SQLiteDatabase database = null;
            try {
                database = DatabaseManager.getDbHelper(this.databaseHelper).getWritableDatabase();
                if (database != null) {
                    database.beginTransaction();
                }
                DebugLog.Companion.log("GeoDao", Intrinsics.stringPlus("createDownloadGroupAndBeacons groupList: ", Integer.valueOf(groupList.size())));
                Iterator<DownloadGroup> iterator = groupList.iterator();
                while (iterator.hasNext()) {
                    DownloadGroup downloadGroup = iterator.next();
                    if (downloadGroup.getGroupId() < 0) {
                        continue;
                    }
                    BeaconGroup beaconGroup = new BeaconGroup(0L, null, null, null, null, null, null, null, null, null, 1023, null);
                    Cursor cursor = database.rawQuery("SELECT * from BeaconGroup WHERE _id = ?", new String[]{String.valueOf(downloadGroup.getGroupId())});
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        Intrinsics.checkNotNullExpressionValue(cursor, "cursor");
                        beaconGroup = readBeaconGroup(database, cursor, downloadGroup.getGroupId());
                    }
                    cursor.close();
                    beaconGroup.setGroupId(downloadGroup.getGroupId());
                    beaconGroup.setName(downloadGroup.getName());
                    beaconGroup.setExtraInfo(downloadGroup.getExtraInfo());
                    beaconGroup.setGroupType(String.valueOf(downloadGroup.getGroupType()));
                    beaconGroup.setContentIds(StringsKt.split(downloadGroup.getContentIds(), new String[]{","}, false, 0));
                    beaconGroup.setConditionalContentIds(StringsKt.split(downloadGroup.getConditionalContentIds(), new String[]{","}, false, 0));
                    beaconGroup.setUsergroupIds(StringsKt.split(downloadGroup.getUsergroupIds(), new String[]{","}, false, 0));
                    database.replaceOrThrow("BeaconGroup", null, BeaconGroupMapper.INSTANCE.toContentValues(beaconGroup));
                    DebugLog.Companion.log("GeoDao", "group: " + downloadGroup.getGroupId() + " beacons: " + downloadGroup.getBeacons().size());
                    Iterator<String> beaconIterator = downloadGroup.getBeacons().iterator();
                    while (beaconIterator.hasNext()) {
                        // Each entry is "beaconId/uuid/major/minor"
                        List<String> parts = StringsKt.split(beaconIterator.next(), new String[]{"/"}, false, 0);
                        // All four parts must be present, and id, major and minor must be digits;
                        // anything else, including empty parts and negative numbers, is skipped
                        // without a log. For example, "12/U/3/4" gives id 12, uuid "U", major 3
                        // and minor 4. The uuid part is not checked.
                        if (parts.size() == 4 && !parts.get(0).isEmpty() && !parts.get(2).isEmpty() && !parts.get(3).isEmpty() && TextUtils.isDigitsOnly(parts.get(0)) && TextUtils.isDigitsOnly(parts.get(2)) && TextUtils.isDigitsOnly(parts.get(3))) {
                            long beaconId = Long.parseLong(parts.get(0));
                            String uuid = parts.get(1);
                            int major = Integer.parseInt(parts.get(2));
                            int minor = Integer.parseInt(parts.get(3));
                            DetectedBeacon detectedBeacon = new DetectedBeacon(0L, 0L, null, null, 0, 0, 0.0d, 0.0d, 0.0d, null, 0, null, 0, 0, 0, null, null, null, false, false, 1048575, null);
                            Cursor overwriteCursor = database.rawQuery("SELECT * from TargetBeaconInfo WHERE _id = ?", new String[]{String.valueOf(beaconId)});
                            if (overwriteCursor.getCount() > 0) {
                                overwriteCursor.moveToFirst();
                                Intrinsics.checkNotNullExpressionValue(overwriteCursor, "cursorOverwrite");
                                // An existing row keeps its own name, uuid, major, minor and
                                // download-group flag; only the target flag and group_ids change
                                // below. A beacon first stored by saveBeacons therefore keeps
                                // downloadgroup_beacon 0 and is not removed by
                                // deleteDownloadGroupData.
                                detectedBeacon = readTargetBeaconInfo(database, overwriteCursor);
                            } else {
                                detectedBeacon.setBeaconId(beaconId);
                                detectedBeacon.setUuid(JsonFields.Companion.normalizeUuid(uuid));
                                detectedBeacon.setMajor(major);
                                detectedBeacon.setMinor(minor);
                                detectedBeacon.setDownloadGroupBeacon(true);
                            }
                            overwriteCursor.close();
                            detectedBeacon.setTargetBeacon(1);
                            // For example, a row with group_ids "3" listed under group 5 becomes
                            // "3,5", and listing it again under group 5 leaves "3,5".
                            detectedBeacon.setGroupIds(appendGroupId(detectedBeacon.getGroupIds(), downloadGroup.getGroupId()));
                            database.replaceOrThrow("TargetBeaconInfo", null, DetectedBeaconMapper.INSTANCE.toContentValues(detectedBeacon));
                        }
                    }
                }
                if (database != null) {
                    database.setTransactionSuccessful();
                }
            } catch (Exception e) {
                Log.d("SQLiteManager", Intrinsics.stringPlus("executeTransaction exception: ", e));
            } finally {
                if (database != null) {
                    database.endTransaction();
                }
            }
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Replaces geofences in one transaction. Every stored geofence with proximity 0 is deleted
     * first, then each incoming geofence is upserted by id. A stored geofence with non-zero
     * proximity that is not in the list is kept, and kept rows retain their proximity,
     * lastDetected, priority and targetBeacon values.
     */
    public final void saveGeofences(List<Geofence> geofenceList) {
        Intrinsics.checkNotNullParameter(geofenceList, "geofenceList");
        synchronized (DatabaseManager.getLock(this.databaseHelper)) {
            SQLiteDatabase database = null;
            try {
                database = DatabaseManager.getDbHelper(this.databaseHelper).getWritableDatabase();
                if (database != null) {
                    database.beginTransaction();
                }
                Cursor cursor = database.rawQuery("SELECT * from GeofenceInfo WHERE proximity = 0", new String[0]);
                while (cursor.moveToNext()) {
                    database.delete("GeofenceInfo", "_id = ?", new String[]{String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("_id")))});
                }
                cursor.close();
                for (Geofence geofence : geofenceList) {
                    long geofenceId = geofence.getGeofenceId();
                    // The trailing 4095 marks all twelve leading arguments as defaulted.
                    GeofenceInfo geofenceInfo = new GeofenceInfo(0L, null, 0.0d, 0.0d, 0.0d, 0.0d, false, false, 0L, 0L, null, null, 4095, null);
                    Cursor geofenceCursor = database.rawQuery("SELECT * from GeofenceInfo WHERE _id = ?", new String[]{String.valueOf(geofenceId)});
                    if (geofenceCursor.getCount() > 0) {
                        geofenceCursor.moveToFirst();
                        Intrinsics.checkNotNullExpressionValue(geofenceCursor, "cursor");
                        geofenceInfo = readGeofenceInfo(database, geofenceCursor);
                    }
                    geofenceCursor.close();
                    geofenceInfo.setGeofenceId(geofenceId);
                    geofenceInfo.setName(geofence.getName());
                    geofenceInfo.setLatitude(geofence.getLatitude());
                    geofenceInfo.setLongitude(geofence.getLongitude());
                    geofenceInfo.setAltitude(geofence.getAltitude());
                    geofenceInfo.setRadius(geofence.getRadius());
                    geofenceInfo.setGroups(geofence.getGroups());
                    database.replaceOrThrow("GeofenceInfo", null, GeofenceInfoMapper.INSTANCE.toContentValues(geofenceInfo));
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                Log.d("SQLiteManager", Intrinsics.stringPlus("executeTransaction exception: ", e));
            } finally {
                if (database != null) {
                    database.endTransaction();
                }
            }
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Upserts UserGroup rows in one transaction, keyed by the pair of _id and group_id. Entries
     * with a negative id or group id are skipped. An existing row is read first, then its name,
     * extra info, group id and two content lists are overwritten.
     */
    public final void saveUserGroups(List<UserGroup> userGroupList) {
        Intrinsics.checkNotNullParameter(userGroupList, "userGroupList");
        synchronized (DatabaseManager.getLock(this.databaseHelper)) {
            SQLiteDatabase database = null;
            try {
                database = DatabaseManager.getDbHelper(this.databaseHelper).getWritableDatabase();
                if (database != null) {
                    database.beginTransaction();
                }
                Iterator<UserGroup> iterator = userGroupList.iterator();
                while (iterator.hasNext()) {
                    UserGroup userGroup = iterator.next();
                    if (userGroup.getGroupId() >= 0 && userGroup.getId() >= 0) {
                        // The trailing 255 marks all eight leading arguments as defaulted.
                        BeaconContentEntry beaconContentEntry = new BeaconContentEntry(0L, null, null, 0L, null, null, null, null, 255, null);
                        Cursor cursor = database.rawQuery("SELECT * from UserGroup WHERE _id = ? AND group_id = ?", new String[]{String.valueOf(userGroup.getId()), String.valueOf(userGroup.getGroupId())});
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            Intrinsics.checkNotNullExpressionValue(cursor, "cursor");
                            beaconContentEntry = readUserGroup(database, cursor);
                        }
                        cursor.close();
                        beaconContentEntry.setId(userGroup.getId());
                        beaconContentEntry.setName(userGroup.getName());
                        beaconContentEntry.setExtraInfo(userGroup.getExtraInfo());
                        beaconContentEntry.setGroupId(userGroup.getGroupId());
                        beaconContentEntry.setContentIds(StringsKt.split(userGroup.getContentIds(), new String[]{","}, false, 0));
                        beaconContentEntry.setConditionalContentIds(StringsKt.split(userGroup.getConditionalContentIds(), new String[]{","}, false, 0));
                        database.replaceOrThrow("UserGroup", null, UserGroupMapper.INSTANCE.toContentValues(beaconContentEntry));
                    }
                }
                if (database != null) {
                    database.setTransactionSuccessful();
                }
            } catch (Exception e) {
                Log.d("SQLiteManager", Intrinsics.stringPlus("executeTransaction exception: ", e));
            } finally {
                if (database != null) {
                    database.endTransaction();
                }
            }
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Records a beacon detection that was resolved through the server result, keyed by the
     * result's beacon id. The row is created or overwritten with the detected uuid, major, minor
     * and address plus the server's position and attributes. It is stamped with the current time
     * and flagged as wildcard-detected, which getWildcardDetectedBeacons selects on.
     */
    public final void saveBeaconDetection(String findUuid, int major, int minor, String findAddress, BeaconResult res) {
        Intrinsics.checkNotNullParameter(findUuid, "findUuid");
        Intrinsics.checkNotNullParameter(findAddress, "findAddress");
        Intrinsics.checkNotNullParameter(res, "res");
        synchronized (DatabaseManager.getLock(this.databaseHelper)) {
            SQLiteDatabase database = null;
            try {
                database = DatabaseManager.getDbHelper(this.databaseHelper).getWritableDatabase();
                if (database != null) {
                    database.beginTransaction();
                }
                long beaconId = res.getBeaconId();
                DetectedBeacon detectedBeacon = new DetectedBeacon(0L, 0L, null, null, 0, 0, 0.0d, 0.0d, 0.0d, null, 0, null, 0, 0, 0, null, null, null, false, false, 1048575, null);
                Cursor cursor = database.rawQuery("SELECT * from TargetBeaconInfo WHERE _id = ?", new String[]{String.valueOf(beaconId)});
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    Intrinsics.checkNotNullExpressionValue(cursor, "cursor");
                    detectedBeacon = readTargetBeaconInfo(database, cursor);
                }
                cursor.close();
                detectedBeacon.setBeaconId(beaconId);
                detectedBeacon.setName(res.getName());
                detectedBeacon.setUuid(JsonFields.Companion.normalizeUuid(findUuid));
                detectedBeacon.setMajor(major);
                detectedBeacon.setMinor(minor);
                detectedBeacon.setAddress(findAddress);
                detectedBeacon.setLastDetected(new Date());
                // A non-empty group list makes the beacon a target: "4" gives 1, and an empty
                // string gives 0.
                detectedBeacon.setTargetBeacon(res.getGroupIds().length() > 0 ? 1 : 0);
                detectedBeacon.setLatitude(res.getLatitude());
                detectedBeacon.setLongitude(res.getLongitude());
                detectedBeacon.setAltitude(res.getAltitude());
                detectedBeacon.setProximity(res.getProximity());
                detectedBeacon.setAttributesJson(res.getAttributesJson());
                detectedBeacon.setWildcardDetected(true);
                detectedBeacon.setGroupIds(res.getGroupIds());
                detectedBeacon.setDownloadGroupBeacon(false);
                database.replaceOrThrow("TargetBeaconInfo", null, DetectedBeaconMapper.INSTANCE.toContentValues(detectedBeacon));
                database.setTransactionSuccessful();
            } catch (Exception e) {
                Log.d("SQLiteManager", Intrinsics.stringPlus("executeTransaction exception: ", e));
            } finally {
                if (database != null) {
                    database.endTransaction();
                }
            }
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Deletes one TargetBeaconInfo row. No orphan sweep follows, so its groups and contents stay
     * until a later delete method runs the sweeps.
     */
    public final void deleteTargetBeacon(long beaconId) {
        synchronized (DatabaseManager.getLock(this.databaseHelper)) {
            SQLiteDatabase database = null;
            try {
                database = DatabaseManager.getDbHelper(this.databaseHelper).getWritableDatabase();
                if (database != null) {
                    database.beginTransaction();
                }
                database.delete("TargetBeaconInfo", "_id = ?", new String[]{String.valueOf(beaconId)});
                database.setTransactionSuccessful();
            } catch (Exception e) {
                Log.d("SQLiteManager", Intrinsics.stringPlus("executeTransaction exception: ", e));
            } finally {
                if (database != null) {
                    database.endTransaction();
                }
            }
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Removes beacons registered from download groups, except those with a CachedBeacon row, then
     * sweeps orphaned groups, user groups and contents, all in one transaction.
     */
    public final void deleteDownloadGroupData() {
        DebugLog.Companion.log("GeoDao", "deleteDLGroupData");
        synchronized (DatabaseManager.getLock(this.databaseHelper)) {
            SQLiteDatabase database = null;
            try {
                database = DatabaseManager.getDbHelper(this.databaseHelper).getWritableDatabase();
                if (database != null) {
                    database.beginTransaction();
                }
                // The ids are collected and the cursor closed before any deletion, so rows are not
                // removed from the table the cursor is walking.
                ArrayList<Long> beaconIds = new ArrayList<>();
                Cursor cursor = database.rawQuery("SELECT * from TargetBeaconInfo where downloadgroup_beacon = 1", new String[0]);
                while (cursor.moveToNext()) {
                    beaconIds.add(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("_id"))));
                }
                cursor.close();
                DebugLog.Companion.log("GeoDao", Intrinsics.stringPlus("beaconIds: ", Integer.valueOf(beaconIds.size())));
                Iterator<Long> iterator = beaconIds.iterator();
                while (iterator.hasNext()) {
                    long beaconId = iterator.next().longValue();
                    Cursor cachedCursor = database.rawQuery("SELECT * from CachedBeacon where beacon_id = ?", new String[]{String.valueOf(beaconId)});
                    int count = cachedCursor.getCount();
                    cachedCursor.close();
                    // Beacons currently cached are kept
                    if (count == 0) {
                        database.delete("TargetBeaconInfo", "_id = ?", new String[]{String.valueOf(beaconId)});
                    } else {
                        DebugLog.Companion.log("GeoDao", Intrinsics.stringPlus("Enter中なので削除skip beaconId:", Long.valueOf(beaconId)));
                    }
                }
                // Groups that lost their last beacon go first, so the user-group and content
                // sweeps also see what they referenced as freed.
                deleteOrphanGroup(database);
                deleteOrphanUserGroup(database);
                deleteOrphanContent(database);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                Log.d("SQLiteManager", Intrinsics.stringPlus("executeTransaction exception: ", e));
            } finally {
                if (database != null) {
                    database.endTransaction();
                }
            }
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Removes non-download-group beacons not seen for a day, then sweeps orphaned groups, user
     * groups and contents, all in one transaction.
     */
    public final void deleteNonDetectedBeacons() {
        DebugLog.Companion.log("GeoDao", "deleteNonDetectedBeacon");
        synchronized (DatabaseManager.getLock(this.databaseHelper)) {
            SQLiteDatabase database = null;
            try {
                database = DatabaseManager.getDbHelper(this.databaseHelper).getWritableDatabase();
                if (database != null) {
                    database.beginTransaction();
                }
                // Calendar subtracts one calendar day in the device's default time zone, which can
                // differ from 86,400 seconds on a daylight-saving change day.
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DATE, -1);
                // The cutoff is one day before now, in whole seconds, the unit last_detected is
                // stored in. For example, now = 1,700,086,400 s gives a
                // cutoff of 1,700,000,000. Every beacon that is not a download-group beacon and
                // was last seen at or before the cutoff is removed, including one stored with 0.
                // Download-group beacons are left for deleteDownloadGroupData.
                database.delete("TargetBeaconInfo", "last_detected <= ? and downloadgroup_beacon = 0", new String[]{String.valueOf(calendar.getTime().getTime() / 1000)});
                // The sweep order matches deleteDownloadGroupData, so that content referenced only
                // by removed groups or user groups is deleted in this same pass.
                deleteOrphanGroup(database);
                deleteOrphanUserGroup(database);
                deleteOrphanContent(database);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                Log.d("SQLiteManager", Intrinsics.stringPlus("executeTransaction exception: ", e));
            } finally {
                if (database != null) {
                    database.endTransaction();
                }
            }
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Deletes only the BeaconGroup row with id 0. Its user groups and contents stay until a later
     * orphan sweep in deleteDownloadGroupData or deleteNonDetectedBeacons.
     */
    public final void deleteDefaultBeaconGroup() {
        synchronized (DatabaseManager.getLock(this.databaseHelper)) {
            SQLiteDatabase database = null;
            try {
                database = DatabaseManager.getDbHelper(this.databaseHelper).getWritableDatabase();
                if (database != null) {
                    database.beginTransaction();
                }
                database.delete("BeaconGroup", "_id = ?", new String[]{"0"});
                database.setTransactionSuccessful();
            } catch (Exception e) {
                Log.d("SQLiteManager", Intrinsics.stringPlus("executeTransaction exception: ", e));
            } finally {
                if (database != null) {
                    database.endTransaction();
                }
            }
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Finds the stored beacon for a sighting. With a real address it tries, in order: non-download
     * beacons with the same uuid and address, whatever their major and minor; then non-download
     * beacons with the same uuid, major and minor and an empty address; then download-group
     * beacons with the same uuid, major and minor, merged into one. With the no-address value it
     * takes any beacon with the same uuid, major and minor. Rows with id 0 are excluded
     * throughout.
     */
    public final DetectedBeacon findBeacon(String uuid, int major, int minor, String address, double latitude, double longitude) {
        DetectedBeacon detectedBeacon;
        Intrinsics.checkNotNullParameter(uuid, "uuid");
        Intrinsics.checkNotNullParameter(address, "address");
        DebugLog.Companion.log("GeoDao", "findBeacon " + uuid + ' ' + major + ' ' + minor + ' ' + address + ' ' + latitude + ' ' + longitude);
        synchronized (DatabaseManager.getLock(this.databaseHelper)) {
            detectedBeacon = null;
            SQLiteDatabase database = null;
            try {
                database = DatabaseManager.getDbHelper(this.databaseHelper).getReadableDatabase();
                List<DetectedBeacon> beacons = new ArrayList<>();
                // AppConstants.getNoAddress supplies the value that selects the address-less
                // lookup in the else branch.
                if (!Intrinsics.areEqual(address, AppConstants.getNoAddress())) {
                    Cursor cursor = database.rawQuery("SELECT * from TargetBeaconInfo WHERE downloadgroup_beacon = 0 AND _id != 0 AND uuid = ? AND address = ?", new String[]{uuid, address});
                    while (cursor.moveToNext()) {
                        Intrinsics.checkNotNullExpressionValue(cursor, "cursor");
                        beacons.add(readTargetBeaconInfo(database, cursor));
                    }
                    cursor.close();
                    if (beacons.size() == 0) {
                        Cursor noAddressCursor = database.rawQuery("SELECT * from TargetBeaconInfo WHERE downloadgroup_beacon = 0 AND _id != 0 AND uuid = ? AND major = ? AND minor = ? AND address = ?", new String[]{uuid, String.valueOf(major), String.valueOf(minor), ""});
                        while (noAddressCursor.moveToNext()) {
                            Intrinsics.checkNotNullExpressionValue(noAddressCursor, "cursorNoAddress");
                            beacons.add(readTargetBeaconInfo(database, noAddressCursor));
                        }
                        noAddressCursor.close();
                    }
                    if (beacons.size() == 0) {
                        List<DetectedBeacon> downloadGroupBeacons = new ArrayList<>();
                        Cursor downloadGroupCursor = database.rawQuery("SELECT * from TargetBeaconInfo WHERE downloadgroup_beacon = 1 AND _id != 0 AND uuid = ? AND major = ? AND minor = ?", new String[]{uuid, String.valueOf(major), String.valueOf(minor)});
                        while (downloadGroupCursor.moveToNext()) {
                            Intrinsics.checkNotNullExpressionValue(downloadGroupCursor, "cursorNoAddress");
                            downloadGroupBeacons.add(readTargetBeaconInfo(database, downloadGroupCursor));
                        }
                        downloadGroupCursor.close();
                        if (downloadGroupBeacons.size() > 0) {
                            // The first matching row supplies every field except groups, which
                            // become the union of all matches, so the single result reaches every
                            // group that lists this beacon.
                            DetectedBeacon firstBeacon = downloadGroupBeacons.get(0);
                            firstBeacon.setGroups(collectDistinctGroups(downloadGroupBeacons));
                            beacons.add(firstBeacon);
                        }
                    }
                } else {
                    Cursor cursor = database.rawQuery("SELECT * from TargetBeaconInfo WHERE _id != 0 AND uuid = ? AND major = ? AND minor = ?", new String[]{uuid, String.valueOf(major), String.valueOf(minor)});
                    while (cursor.moveToNext()) {
                        Intrinsics.checkNotNullExpressionValue(cursor, "cursor");
                        beacons.add(readTargetBeaconInfo(database, cursor));
                    }
                    cursor.close();
                }
                if (beacons.size() > 0) {
                    // One match is returned as is. Several go through pickNearestBeacon, which can
                    // still return null when no location is given and every candidate has an
                    // address.
                    detectedBeacon = beacons.size() > 1 ? pickNearestBeacon(beacons, latitude, longitude) : beacons.get(0);
                }
            } catch (Exception e) {
                Log.d("SQLiteManager", Intrinsics.stringPlus("execute exception: ", e));
            }
            if (database != null) {
                database.close();
            }
        }
        return detectedBeacon;
    }

    /**
     * Finds a wildcard beacon, meaning a row with a non-zero wildcard_id. When major is given it
     * first matches uuid and major, and otherwise, or if that finds nothing, uuid alone. The first
     * row the query returns is used, and null is returned when nothing matches or the read fails.
     */
    public final DetectedBeacon findWildcardBeacon(String uuid, Integer major) {
        Intrinsics.checkNotNullParameter(uuid, "uuid");
        DetectedBeacon detectedBeacon = null;
        synchronized (DatabaseManager.getLock(this.databaseHelper)) {
            SQLiteDatabase database = null;
            try {
                database = DatabaseManager.getDbHelper(this.databaseHelper).getReadableDatabase();
                if (major != null) {
                    Cursor cursor = database.rawQuery("SELECT * from TargetBeaconInfo WHERE wildcard_id != 0 AND uuid = ? AND major = ?", new String[]{uuid, major.toString()});
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        Intrinsics.checkNotNullExpressionValue(cursor, "cursor");
                        detectedBeacon = readTargetBeaconInfo(database, cursor);
                    }
                    cursor.close();
                }
                if (detectedBeacon == null) {
                    Cursor uuidCursor = database.rawQuery("SELECT * from TargetBeaconInfo WHERE wildcard_id != 0 AND uuid = ?", new String[]{uuid});
                    DebugLog.Companion.log("GeoDao", Intrinsics.stringPlus("cursor.count: ", Integer.valueOf(uuidCursor.getCount())));
                    if (uuidCursor.getCount() > 0) {
                        uuidCursor.moveToFirst();
                        Intrinsics.checkNotNullExpressionValue(uuidCursor, "cursor");
                        detectedBeacon = readTargetBeaconInfo(database, uuidCursor);
                    }
                    uuidCursor.close();
                }
            } catch (Exception e) {
                Log.d("SQLiteManager", Intrinsics.stringPlus("execute exception: ", e));
            }
            if (database != null) {
                database.close();
            }
        }
        return detectedBeacon;
    }

    /**
     * Lists every beacon stored through saveBeaconDetection, which is the only method here that
     * sets wildcard_detected. It returns an empty list on error.
     */
    public final List<DetectedBeacon> getWildcardDetectedBeacons() {
        List<DetectedBeacon> beacons = new ArrayList<>();
        synchronized (DatabaseManager.getLock(this.databaseHelper)) {
            SQLiteDatabase database = null;
            try {
                database = DatabaseManager.getDbHelper(this.databaseHelper).getReadableDatabase();
                Cursor cursor = database.rawQuery("SELECT * from TargetBeaconInfo WHERE wildcard_detected = ?", new String[]{"1"});
                while (cursor.moveToNext()) {
                    Intrinsics.checkNotNullExpressionValue(cursor, "cursor");
                    beacons.add(readTargetBeaconInfo(database, cursor));
                }
                cursor.close();
            } catch (Exception e) {
                Log.d("SQLiteManager", Intrinsics.stringPlus("execute exception: ", e));
            }
            if (database != null) {
                database.close();
            }
        }
        return beacons;
    }

    /**
     * Lists every content with its send settings. A failure part way returns the contents read so
     * far.
     */
    public final List<ContentInfo> getAllContents() {
        List<ContentInfo> contents = new ArrayList<>();
        synchronized (DatabaseManager.getLock(this.databaseHelper)) {
            SQLiteDatabase database = null;
            try {
                database = DatabaseManager.getDbHelper(this.databaseHelper).getReadableDatabase();
                Cursor cursor = database.rawQuery("SELECT * from Contents", new String[0]);
                while (cursor.moveToNext()) {
                    Intrinsics.checkNotNullExpressionValue(cursor, "cursor");
                    contents.add(readContents(database, cursor));
                }
                cursor.close();
            } catch (Exception e) {
                Log.d("SQLiteManager", Intrinsics.stringPlus("execute exception: ", e));
            }
            if (database != null) {
                database.close();
            }
        }
        return contents;
    }

    /**
     * Lists every geofence with its resolved groups. A failure part way returns the geofences read
     * so far.
     */
    public final List<GeofenceInfo> getAllGeofences() {
        List<GeofenceInfo> geofences = new ArrayList<>();
        synchronized (DatabaseManager.getLock(this.databaseHelper)) {
            SQLiteDatabase database = null;
            try {
                database = DatabaseManager.getDbHelper(this.databaseHelper).getReadableDatabase();
                Cursor cursor = database.rawQuery("SELECT * from GeofenceInfo", new String[0]);
                while (cursor.moveToNext()) {
                    Intrinsics.checkNotNullExpressionValue(cursor, "cursor");
                    geofences.add(readGeofenceInfo(database, cursor));
                }
                cursor.close();
            } catch (Exception e) {
                Log.d("SQLiteManager", Intrinsics.stringPlus("execute exception: ", e));
            }
            if (database != null) {
                database.close();
            }
        }
        return geofences;
    }

    /**
     * Reads one beacon by id with its resolved groups. It returns null when the row is missing or
     * the read fails.
     */
    public final DetectedBeacon getBeacon(long beaconId) {
        DetectedBeacon detectedBeacon = null;
        synchronized (DatabaseManager.getLock(this.databaseHelper)) {
            SQLiteDatabase database = null;
            try {
                database = DatabaseManager.getDbHelper(this.databaseHelper).getReadableDatabase();
                Cursor cursor = database.rawQuery("SELECT * from TargetBeaconInfo WHERE _id = ?", new String[]{String.valueOf(beaconId)});
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    Intrinsics.checkNotNullExpressionValue(cursor, "cursor");
                    detectedBeacon = readTargetBeaconInfo(database, cursor);
                }
                cursor.close();
            } catch (Exception e) {
                Log.d("SQLiteManager", Intrinsics.stringPlus("execute exception: ", e));
            }
            if (database != null) {
                database.close();
            }
        }
        return detectedBeacon;
    }

    /**
     * Counts every TargetBeaconInfo row, including id 0 and download-group beacons. It returns 0
     * on error.
     */
    public final int countBeacons() {
        int count = 0;
        synchronized (DatabaseManager.getLock(this.databaseHelper)) {
            SQLiteDatabase database = null;
            try {
                database = DatabaseManager.getDbHelper(this.databaseHelper).getReadableDatabase();
                Cursor cursor = database.rawQuery("SELECT * from TargetBeaconInfo ", new String[0]);
                count = cursor.getCount();
                cursor.close();
            } catch (Exception e) {
                Log.d("SQLiteManager", Intrinsics.stringPlus("execute exception: ", e));
            }
            if (database != null) {
                database.close();
            }
        }
        return count;
    }

    /**
     * Marker constructor used by the Companion to reach the private constructor.
     */
    public /* synthetic */ GeoDao(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }

    /**
     * Creates the shared object on first use.
     */
    public static final class Companion {
        private Companion() {
        }

        /**
         * The first read skips locking once the object exists. The second read inside
         * synchronized(this) makes a thread that lost the race use the object the winner stored,
         * instead of creating another.
         */
        public final GeoDao getInstance() {
            GeoDao geoDao = GeoDao.instance;
            if (geoDao == null) {
                synchronized (this) {
                    geoDao = GeoDao.instance;
                    if (geoDao == null) {
                        geoDao = new GeoDao(null);
                        GeoDao.setInstance(geoDao);
                    }
                }
            }
            return geoDao;
        }

        /**
         * Marker constructor used for the static Companion field.
         */
        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
