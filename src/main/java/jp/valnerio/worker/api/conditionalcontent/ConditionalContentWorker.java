/*
 * A WorkManager worker that, for a location passed in its input data, asks a server for
 * conditional content attached to cached beacons, entered geofences and a default beacon group.
 * doWork first checks the stored settings and copies the API key, user id, latitude and longitude
 * into fields. fetchContent later reads those fields, so the check methods only work after doWork
 * has set them. Control runs doWork → checkBeacon / checkGeofence / checkWholeGeofenceGroup →
 * fireContents → fetchContent → buildContentInfo. A successful response may raise a notification,
 * is reported to the SDK's event receiver, and updates the stored content with the response
 * timestamp.
 */
package jp.valnerio.worker.api.conditionalcontent;

import android.content.Context;
import android.util.Log;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.content.ContentInfo;
import app.content.ContentSendSettingInfo;
import app.content.GroupInfo;
import app.content.UserGroupInfo;

import app.database.BbSettingsDao;
import app.database.BeaconCacheDao;
import app.database.GeoDao;
import app.database.SdkConfigDao;
import app.database.UserStatusDao;

import app.http.DebugLog;
import app.http.HttpUtil;
import app.http.JsonFields;

import app.message.model.Content;

import database.DatabaseManager;

import notification.BeaconNotificationManager;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import jp.valnerio.sdk.BbManager;
import jp.valnerio.sdk.EventReceiver;

import conditional.ConditionalContentKey;
import conditional.ConditionalData;
import conditional.ConditionalResponse;

import org.json.JSONObject;

import app.api.FailureReason;

import config.AppConstants;

import entity.Agreement;
import entity.AppConfig;
import entity.Beacon;
import entity.BeaconContentEntry;
import entity.BeaconGroup;
import entity.DetectedBeacon;
import entity.GeofenceInfo;
import entity.PushSettings;
import entity.SendSetting;

import enums.BeaconEvent;

/**
 * doWork runs synchronously, and every network and database call below happens on the thread
 * WorkManager gives it.
 */
public final class ConditionalContentWorker extends Worker {

    /**
     * Holds no members; it exists only as a Kotlin-style companion object.
     */
    public static final Companion Companion = new Companion(null);

    private final Context context;
    private final BbManager bbManager;
    private final BeaconNotificationManager notificationManager;

    /**
     * Starts empty and is replaced in doWork; an empty key makes doWork fail before any request is
     * sent.
     */
    private String apiKey;
    /**
     * Zero is treated as "no user" by doWork; otherwise it is sent as userdevice_id.
     */
    private long userId;
    /**
     * Latitude and longitude come from the input data and default to 0.0 when the key is absent;
     * both go into every request body.
     */
    private double latitude;
    private double longitude;

    public ConditionalContentWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);

        this.context = appContext;
        this.bbManager = BbManager.Companion.getInstance(appContext);
        this.notificationManager = BeaconNotificationManager.Companion.getInstance(appContext);
        this.apiKey = "";

        // Runs in the constructor, so it happens before doWork reaches any of the DAO singletons.
        DatabaseManager.setAppContext(context);
    }

    /**
     * Collects the beacon's ENTER contents, maps each of its groups to a GroupInfo, and flattens
     * every group's content entries into one UserGroupInfo list. It then hands all of them to
     * fireContents under the beacon's id.
     */
    private final void checkBeacon(DetectedBeacon beacon) throws IOException {
        DebugLog.INSTANCE.log(
                "ConditionalContentWorker",
                Intrinsics.stringPlus("checkConditionalContentOnBeacon beacon:", beacon.getBeaconId())
        );

        List<ContentInfo> targetContents = notificationManager.getTargetContents(beacon, BeaconEvent.ENTER);

        Iterable beaconGroups = beacon.getBeaconGroups();
        // collectionSizeOrDefault presizes the list to the collection's size, or to 10 when the
        // iterable is not a Collection.
        ArrayList groups = new ArrayList(CollectionsKt.collectionSizeOrDefault(beaconGroups, 10));
        Iterator it = beaconGroups.iterator();
        while (it.hasNext()) {
            groups.add(JsonFields.Companion.toGroupInfo((BeaconGroup) it.next()));
        }

        // A second pass over the same groups; entries are concatenated in group order without
        // removing duplicates, so groups with 2 and 3 entries give 5 items.
        Iterable allEntries = beacon.getBeaconGroups();
        ArrayList userGroupInfos = new ArrayList();
        Iterator groupIterator = allEntries.iterator();
        while (groupIterator.hasNext()) {
            Iterable contentEntries = ((BeaconGroup) groupIterator.next()).getContentEntries();
            Collection contentEntryInfos = new ArrayList(CollectionsKt.collectionSizeOrDefault(contentEntries, 10));
            Iterator entryIterator = contentEntries.iterator();
            while (entryIterator.hasNext()) {
                contentEntryInfos.add(JsonFields.Companion.toUserGroupInfo((BeaconContentEntry) entryIterator.next()));
            }
            CollectionsKt.addAll(userGroupInfos, contentEntryInfos);
        }

        fireContents(targetContents, beacon.getBeaconId(), groups, userGroupInfos);
    }

    /**
     * Same shape as checkBeacon, but the geofence id is passed in fireContents' beaconId slot.
     */
    private final void checkGeofence(GeofenceInfo geofence) throws IOException {
        DebugLog.INSTANCE.log(
                "ConditionalContentWorker",
                Intrinsics.stringPlus("checkConditionalContentOnGeofence geofence:", geofence.getGeofenceId())
        );

        List<ContentInfo> geofenceContents = notificationManager.getGeofenceContents(geofence, BeaconEvent.ENTER);

        Iterable beaconGroups = geofence.getBeaconGroups();
        ArrayList groups = new ArrayList(CollectionsKt.collectionSizeOrDefault(beaconGroups, 10));
        Iterator groupIterator = beaconGroups.iterator();
        while (groupIterator.hasNext()) {
            groups.add(JsonFields.Companion.toGroupInfo((BeaconGroup) groupIterator.next()));
        }

        Iterable allGroups = geofence.getBeaconGroups();
        ArrayList userGroupInfos = new ArrayList();
        Iterator allIterator = allGroups.iterator();
        while (allIterator.hasNext()) {
            Iterable contentEntries = ((BeaconGroup) allIterator.next()).getContentEntries();
            Collection userGroups = new ArrayList(CollectionsKt.collectionSizeOrDefault(contentEntries, 10));
            Iterator entryIterator = contentEntries.iterator();
            while (entryIterator.hasNext()) {
                userGroups.add(JsonFields.Companion.toUserGroupInfo((BeaconContentEntry) entryIterator.next()));
            }
            CollectionsKt.addAll(userGroupInfos, userGroups);
        }

        fireContents(geofenceContents, geofence.getGeofenceId(), groups, userGroupInfos);
    }

    /**
     * Does nothing unless GeoDao has a default beacon group. The contents come from
     * getEnterContents rather than from a specific beacon or geofence, and the group list holds
     * just that one group.
     */
    private final void checkWholeGeofenceGroup() throws IOException {
        DebugLog.INSTANCE.log(
                "ConditionalContentWorker",
                "checkConditionalContentOnWholeGeofenceGroup"
        );

        BeaconGroup defaultGroup = GeoDao.Companion.getInstance().getDefaultBeaconGroup();
        if (defaultGroup != null) {
            Log.d(
                    "ConditionalContentWorker",
                    Intrinsics.stringPlus("全国配信ジオフェンスグループ ", defaultGroup)
            );

            List<ContentInfo> enterContents = notificationManager.getEnterContents();
            List groups = CollectionsKt.listOf(JsonFields.Companion.toGroupInfo(defaultGroup));

            Iterable contentEntries = defaultGroup.getContentEntries();
            ArrayList userGroups = new ArrayList(CollectionsKt.collectionSizeOrDefault(contentEntries, 10));
            Iterator entryIterator = contentEntries.iterator();
            while (entryIterator.hasNext()) {
                userGroups.add(JsonFields.Companion.toUserGroupInfo((BeaconContentEntry) entryIterator.next()));
            }

            // 0 is passed as the id because no single beacon or geofence applies here.
            fireContents(enterContents, 0L, groups, userGroups);
        }
    }

    /**
     * Skips any content with no stored copy and fetches only when now is strictly past validUntil.
     * With validUntil 1000, now 1000 skips and now 1001 fetches. An IOException from one fetch
     * stops the remaining contents and propagates to doWork.
     */
    private final void fireContents(
            List<ContentInfo> contents,
            long beaconId,
            List<GroupInfo> groups,
            List<UserGroupInfo> userGroups
    ) throws IOException {
        Log.d(
                "ConditionalContentWorker",
                "fireConditionalContent beaconId:" + beaconId + " contents:" + contents.size()
        );

        // current time in seconds, compared with the content's expiry
        long now = System.currentTimeMillis() / 1000;
        for (ContentInfo contentInfo : contents) {
            entity.ContentInfo storedContent = GeoDao.Companion.getInstance().getContent(contentInfo.getId());
            if (storedContent == null) {
                continue;
            }

            if (now > storedContent.getValidUntil()) {
                fetchContent(
                        contentInfo.getId(),
                        beaconId,
                        contentInfo.getGroupId(),
                        contentInfo.getUserGroupId(),
                        groups,
                        userGroups
                );
            } else {
                DebugLog.INSTANCE.log(
                        "ConditionalContentWorker",
                        Intrinsics.stringPlus("有効期限前なので問い合わせskip contentId:", contentInfo.getId())
                );
            }
        }
    }

    /**
     * Posts one request for a content id and then walks a chain of early returns. Only a parsed
     * "ok" response with data flagged as success and a locally stored content reaches reporting
     * and the timestamp update.
     */
    private final void fetchContent(
            long contentId,
            long beaconId,
            long groupId,
            long userGroupId,
            List<GroupInfo> groups,
            List<UserGroupInfo> userGroups
    ) throws IOException {
        Log.d(
                "ConditionalContentWorker",
                "getConditionalContent conetntId:" + contentId
                        + "  beaconId:" + beaconId
                        + "  groupId:" + groupId
                        + "  userGroupId:" + userGroupId
                        + "  latitude:" + latitude
                        + " longitude:" + longitude
        );

        // Builds a form-style body such as
        // key=abc&userdevice_id=42&lat=35.0&lng=139.0&content_id=7 from the fields set in doWork.
        StringBuilder paramsBuilder = new StringBuilder();
        paramsBuilder.append("key=").append(apiKey);
        paramsBuilder.append("&userdevice_id=").append(userId);
        paramsBuilder.append("&lat=").append(latitude);
        paramsBuilder.append("&lng=").append(longitude);
        paramsBuilder.append("&content_id=").append(contentId);

        String url = AppConstants.getConditionalContentUrl();
        // An IOException here leaves through fireContents and the check methods to doWork's catch
        // block.
        JSONObject body = HttpUtil.Companion.postJson(url, paramsBuilder.toString());
        ConditionalResponse conditionalResponse = ConditionalResponse.Companion.parse(body);
        // Each early return below leaves the stored content untouched, because updateContent is
        // only reached at the end of the success path.
        if (conditionalResponse == null) {
            Log.d("ConditionalContentWorker", "response.body is null.");
            return;
        }

        // The status is compared case-insensitively, so "OK" and "ok" both continue. Any other
        // status logs the raw body and drops the content.
        if (!StringsKt.equals(conditionalResponse.getStatus(), "ok", true)) {
            DebugLog.INSTANCE.log("ConditionalContentWorker", Intrinsics.stringPlus("", body));
            return;
        }

        ConditionalData conditionalData = conditionalResponse.getData();
        DebugLog.INSTANCE.log(
                "ConditionalContentWorker",
                Intrinsics.stringPlus("onPostExecute data:", conditionalData)
        );

        // Reached only after the status check, so an "ok" response without usable data still ends
        // here.
        if (conditionalData == null) {
            Log.d("ConditionalContentWorker", "response.body parse error.");
            return;
        }

        // When isSuccess is false the method ends silently, with no log and no update.
        if (conditionalData.isSuccess()) {
            ContentInfo contentInfo = null;
            Content content = conditionalData.getContent();
            if (content != null) {
                // buildContentInfo returns null when the content id in the response has no local
                // record.
                contentInfo = buildContentInfo(content, groupId, userGroupId);
            }

            if (contentInfo == null) {
                Log.d("ConditionalContentWorker", "invalid contentInfo.");
                return;
            }

            // A notification is registered only when the manager is initialized and the channel's
            // notifications are enabled. The event receiver below is called either way.
            if (bbManager.initialized) {
                String channelId = notificationManager.getChannelId();
                if (JsonFields.Companion.isNotificationEnabled(context, channelId)) {
                    notificationManager.registerBeaconContentNotification(beaconId, contentInfo);
                }
            }

            // send mode 1 reports the content without a beacon id
            UserStatusDao dao = UserStatusDao.Companion.getInstance();
            PushSettings pushSettings = dao.getUserStatus();
            // This runs after the notification was registered, so the notification keeps the real
            // id while the receiver gets 0 when masking is 1.
            if (pushSettings.getMaskBeaconId() == 1) {
                beaconId = 0L;
            }

            // The receiver is optional; with none set, the content is still marked updated below.
            EventReceiver eventReceiver = bbManager.eventReceiver;
            if (eventReceiver != null) {
                eventReceiver.onContentReceived(beaconId, groups, userGroups, CollectionsKt.listOf(contentInfo));
            }

            // Keyed by the requested contentId, not by the id inside the response content.
            GeoDao.Companion.getInstance().updateContent(contentId, conditionalData.getTimestamp());
        }
    }

    /**
     * Merges the server's content fields with the send settings of the locally stored record for
     * the same id, and returns null when no stored record exists. groupId and userGroupId come
     * from the caller's ContentInfo.
     */
    private final ContentInfo buildContentInfo(Content content, long groupId, long userGroupId) {
        entity.ContentInfo storedContent = GeoDao.Companion.getInstance().getContent(content.getContentId());
        if (storedContent == null) {
            return null;
        }

        long contentId = content.getContentId();
        String largeImageUrl = content.getContentImgUrlAndroid();
        String text = content.getContentMsg();
        String title = content.getContentTitle();
        String url = content.getContentUrlAndroid();
        String richUrl = content.getContentRichUrlAndroid();
        String videoUrl = content.getContentThumbnailRectAndroid();

        Integer popupTimeObj = content.getContentPopupInterval();
        // A missing popup interval becomes 0.
        int popupTime = popupTimeObj == null ? 0 : popupTimeObj.intValue();
        int popupFlag = content.getContentPopupEvent();
        float batteryPercent = content.getBatteryThreshold();
        String startDate = content.getContentPubFrom();
        String endDate = content.getContentPubTo();

        // Send settings come from the stored record, not the response, and are converted
        // one-to-one in their stored order.
        Iterable sendSettings = storedContent.getSendSettings();
        ArrayList sendSettingInfos = new ArrayList(CollectionsKt.collectionSizeOrDefault(sendSettings, 10));
        Iterator sendSettingIterator = sendSettings.iterator();
        while (sendSettingIterator.hasNext()) {
            SendSetting sendSetting = (SendSetting) sendSettingIterator.next();
            sendSettingInfos.add(new ContentSendSettingInfo(
                    sendSetting.getPopupDay(),
                    sendSetting.getPopupStartTime(),
                    sendSetting.getPopupEndTime(),
                    sendSetting.getNopopHoliday(),
                    sendSetting.getNopopDate()
            ));
        }

        return new ContentInfo(
                contentId,
                url,
                richUrl,
                largeImageUrl,
                title,
                text,
                videoUrl,
                popupTime,
                popupFlag,
                batteryPercent,
                startDate,
                endDate,
                sendSettingInfos,
                groupId,
                userGroupId
        );
    }

    /**
     * Loads the stored settings and input data, then applies the guard checks in order. The first
     * failing check decides the failure reason, which is written under the FAILURE_REASON key of
     * the output Data.
     */
    @Override
    public ListenableWorker.Result doWork() {
        DebugLog.INSTANCE.log(
                "ConditionalContentWorker",
                "条件付きコンテンツ情報取得開始"
        );

        Agreement agreement = BbSettingsDao.Companion.getInstance().getBbSettings();
        PushSettings pushSettings = UserStatusDao.Companion.getInstance().getUserStatus();
        AppConfig appConfig = SdkConfigDao.Companion.getInstance().getSdkConfig();

        this.apiKey = agreement.getApiKey();
        this.userId = agreement.getUserId();
        this.latitude = getInputData().getDouble(ConditionalContentKey.LATITUDE.getKey(), 0.0);
        this.longitude = getInputData().getDouble(ConditionalContentKey.LONGITUDE.getKey(), 0.0);
        // A missing timelag defaults to 0, so it always passes the location-age check unless the
        // configured period is negative.
        int timelag = getInputData().getInt(ConditionalContentKey.TIMELAG.getKey(), 0);
        ListenableWorker.Result result;

        // Guard order matters: with an empty key and userId 0, only "Not found API Key." is
        // reported. Authorization must be exactly 1, and a zero agreement timestamp fails only
        // when the config requires agreement.
        if (apiKey.length() == 0) {
            result = ListenableWorker.Result.failure(new Data.Builder()
                    .put(
                            FailureReason.FAILURE_REASON.getKey(),
                            "Not found API Key."
                    )
                    .build());

        } else if (pushSettings.getApikeyAuthorized() != 1) {
            result = ListenableWorker.Result.failure(new Data.Builder()
                    .put(
                            FailureReason.FAILURE_REASON.getKey(),
                            "Not authrised."
                    )
                    .build());

        } else if (userId == 0L) {
            result = ListenableWorker.Result.failure(new Data.Builder()
                    .put(
                            FailureReason.FAILURE_REASON.getKey(),
                            "Not found userId."
                    )
                    .build());

        } else if (agreement.getAgreementTimeStamp() == 0L && !appConfig.isAgreementNotRequired()) {
            result = ListenableWorker.Result.failure(new Data.Builder()
                    .put(
                            FailureReason.FAILURE_REASON.getKey(),
                            "Not agree to the terms."
                    )
                    .build());

        } else if (timelag > appConfig.getConditionalContentLocationValidPeriod()) {
            // Reached only when timelag is strictly greater than the configured period; with a
            // period of 300, a timelag of 300 passes and 301 fails.
            result = ListenableWorker.Result.failure(new Data.Builder()
                    .put(
                            FailureReason.FAILURE_REASON.getKey(),
                            "Location is too old."
                    )
                    .build());

        } else {
            try {
                // Cached beacons are resolved to their full DetectedBeacon records through GeoDao,
                // and ids with no record are skipped.
                Iterable beacons = BeaconCacheDao.Companion.getInstance().getAllBeacons();
                Iterator beaconIterator = beacons.iterator();
                while (beaconIterator.hasNext()) {
                    DetectedBeacon detectedBeacon =
                            GeoDao.Companion.getInstance().getBeacon(((Beacon) beaconIterator.next()).getBeaconId());
                    if (detectedBeacon != null) {
                        checkBeacon(detectedBeacon);
                    }
                }

                Iterable geofences = GeoDao.Companion.getInstance().getAllGeofences();
                Iterator geofenceIterator = geofences.iterator();
                while (geofenceIterator.hasNext()) {
                    GeofenceInfo geofenceInfo = (GeofenceInfo) geofenceIterator.next();
                    // Only geofences currently entered and not exited are checked.
                    if (!geofenceInfo.isExit() && geofenceInfo.isEnter()) {
                        checkGeofence(geofenceInfo);
                    }
                }

                // Runs after the beacon and geofence passes, even when both found nothing.
                checkWholeGeofenceGroup();
            } catch (IOException e) {
                // The IOException is rethrown unchecked, so doWork returns no failure Data in this
                // case; the exception leaves the method.
                throw new RuntimeException(e);
            }
            // Success does not mean any content was fetched; it only means every check ran without
            // an IOException.
            result = ListenableWorker.Result.success();
        }

        return result;
    }

    /**
     * Stateless; the public constructor takes a DefaultConstructorMarker and delegates to the
     * private one.
     */
    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructor) {
            this();
        }
    }
}
