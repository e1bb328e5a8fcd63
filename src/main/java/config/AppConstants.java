/*
 * Gathers the SDK's fixed names, keys, intervals and server addresses. Every API URL is derived on
 * each call from the mutable baseUrl, so changing that one field moves all requests along with the
 * terms page. Several getters are aliases returning another member's value, and the interval
 * getters mix units as their names state (seconds or milliseconds).
 */
package config;

import androidx.work.Constraints;
import androidx.work.NetworkType;

import jp.valnerio.activity.BbPopupActivity;

/**
 * The SDK's constants: server URLs under one base-URL setting, intervals, preference names and
 * keys, dialog and extra keys, messages. Every member is static.
 */
public final class AppConstants {
    private AppConstants() {
    }

    /** The terms page that BbTermsActivity opens with "?key=<api key>", on the base URL's server. */
    public static String baseUrl = "http://127.0.0.1:8080/terms";
    /** Basic-auth user and password that BbTermsActivity answers the terms page's server with. */
    public static String username = "bbuser";
    public static String password = "bbpassword";
    /** MessageDialog's message and PopupStyle extras. */
    public static final String messageExtraKey = BbPopupActivity.Companion.DialogKey.DIALOG_MESSAGE.getKey();
    public static final String dialogTypeKey = BbPopupActivity.Companion.DialogKey.DIALOG_STYLE.getKey();

    /** Asset holding the styles of the terms ("terms") and rich-push ("richPush") screens. */
    public static final String styleAssetFile = "bb_ui_style.json";

    /** MessageDialog's title and PopupStyle extras. */
    public static String getDialogTitleKey() {
        return BbPopupActivity.Companion.DialogKey.DIALOG_TITLE.getKey();
    }

    /**
     * Returns the same key as dialogTypeKey.
     */
    public static String getDialogStyleKey() {
        return dialogTypeKey;
    }

    /** Address of a beacon whose BLE MAC is not given (BeaconManager, and the beacon cache lookups). */
    public static final String unknownAddress = "00:00:00:00:00:00";

    public static String getDefaultAddress() {
        return unknownAddress;
    }

    public static String getNoAddress() {
        return unknownAddress;
    }
    /** UserStatus.user_status of a user whose beacon events count (the row's default). */
    public static final int USER_STATUS_OK = 0;
    /** Local content notifications' channel, and the one that older SDK versions made. */
    public static final String notificationChannelId = "jp.valnerio.notification.channel.content";
    public static final String oldNotificationChannelId = "jp.valnerio.notification.channel";
    /** Placeholder in content URLs that the SDK version replaces. */
    public static final String versionPlaceholder = "{sdk_version}";

    /** A cached beacon unseen for longer than this is EXITed. */
    public static long getBeaconCacheExpiryMs() {
        // 60,000 ms, one minute.
        return 60 * 1000L;
    }

    /** A wildcard beacon's detection info unseen for longer than this is removed. */
    public static long getWildcardExpiryMs() {
        // 600,000 ms, ten minutes.
        return 10 * 60 * 1000L;
    }

    /** Constraints of the SDK's server requests. */
    public static Constraints getConstraints() {
        // Built anew on each call. Work under these constraints waits until a network connection
        // of any kind is present.
        return new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
    }

    /** Channel of BleScanService's foreground notification. */
    public static String BB_NOTIFICATION_CHANNEL_ID() {
        // Differs from notificationChannelId, so turning off this channel leaves content
        // notifications on.
        return "jp.valnerio.notification.channel.scan";
    }

    /** The API lives beside the terms page: baseUrl's folder + "api/" + the endpoint. */
    private static String apiUrl(String endpoint) {
        // Keeps everything up to and including the last '/'. A base ending "/sdk/terms" makes
        // getBeaconUrl end "/sdk/api/beacons". With no '/' at all the result is just "api/" plus
        // the endpoint.
        return baseUrl.substring(0, baseUrl.lastIndexOf('/') + 1) + "api/" + endpoint;
    }

    public static String getApiKeyUrl() {
        return apiUrl("apikey");
    }

    public static String getBeaconUrl() {
        return apiUrl("beacons");
    }

    public static String getConditionalContentUrl() {
        return apiUrl("conditional_content");
    }

    public static String getNotifiedContentUrl() {
        return apiUrl("notified_contents");
    }

    public static String getContentSendLimitUrl() {
        return apiUrl("content_send_limit");
    }

    public static String getDeviceTokenUrl() {
        return apiUrl("device_token");
    }

    public static String getDownloadGroupsUrl() {
        return apiUrl("download_groups");
    }

    public static String getSendLogUrl() {
        return apiUrl("send_logs");
    }

    public static String getUserStatusUrl() {
        return apiUrl("user_status");
    }

    public static String getWildcardBeaconUrl() {
        return apiUrl("wildcard_beacon");
    }

    /** HttpUtil's Basic auth: the same user and password as the terms page. */
    public static String basicAuthUser() {
        // Read at call time, so a changed username or password takes effect on the next request.
        return username;
    }

    public static String basicAuthPassword() {
        return password;
    }

    public static String getSdkVersion() {
        return "1.0.0";
    }

    /** BeaconWorker keeps the server's interval and range here; BbManager reads the interval back. */
    public static String getPrefsName() {
        return "jp.valnerio.sdk.prefs";
    }

    public static String getIntervalKey() {
        return "key.bb.beacon.interval";
    }

    public static String getRangeKey() {
        return "key.bb.beacon.range";
    }

    /**
     * Returns the same string as getPrefsName; getIntervalDefaultKey likewise returns
     * getIntervalKey's.
     */
    public static String getIntervalPrefKey() {
        return getPrefsName();
    }

    public static String getIntervalDefaultKey() {
        return getIntervalKey();
    }

    public static String getLogPrefsName() {
        return "jp.valnerio.sdk.log";
    }

    public static String getLogKey() {
        return "key.bb.beacon.list.log";
    }

    /** NotifiedContentWorker keeps the last reply under this preference key. */
    public static String getPreferenceKey() {
        return "key.bb.notified.contents";
    }

    /** Logs are sent at least this often (ms), even with none stored. */
    public static long getLogSendInterval() {
        // 86,400,000 ms, one day.
        return 24 * 60 * 60 * 1000L;
    }

    /** Content ids per send-limit request. */
    public static int getBatchSize() {
        // For example, 250 ids go out as requests of 100, 100 and 50.
        return 100;
    }

    /** The failure reason of a request that got no answer (ApiKeyWorker writes it, BbManager reads it). */
    public static String getNetworkErrorMessage() {
        return "response.body is null.";
    }

    public static String getUnknownErrorMessage() {
        return "Unknown error.";
    }

    /** BbManager: its API key preference, the tag of all its work, and its work intervals. */
    public static String getApiKeyPrefKey() {
        return "key.bb.apiKey";
    }

    public static String getWorkerTag() {
        return "jp.valnerio.worker";
    }

    /** Beacon-list refresh interval (s) when neither the server nor BeaconWorker gave one. */
    public static long getDefaultInterval() {
        // 3,600 s, one hour.
        return 60 * 60L;
    }

    public static long getDownloadGroupsIntervalSeconds() {
        // 86,400 s, one day.
        return 24 * 60 * 60L;
    }

    /**
     * 900,000 ms, 15 minutes.
     */
    public static long getDefaultSendLogsIntervalMillis() {
        return 15 * 60 * 1000L;
    }

    public static long getPeriodicIntervalSeconds() {
        // 900 s, the 15-minute minimum that WorkManager allows for periodic work.
        return 15 * 60L;
    }

    /** runInfrequentTask's unforced runs are at least this far apart. */
    public static long getInfrequentIntervalMillis() {
        return 15 * 60 * 1000L;
    }
}
