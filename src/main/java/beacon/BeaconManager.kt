/*
 * Turns BLE scan results into beacon ENTER and EXIT events. Each sighting is checked for consent
 * and payload format, matched against the local beacon catalog, recorded in a beacon cache and
 * logged to SQLite; beacons with content groups are also queued for content delivery. Unknown
 * beacons are cached and handed to WildcardBeaconWorker, whose result comes back through
 * onWildcardBeaconInfoResponse, while cache rows that stop being refreshed become EXIT events
 * through deleteBeaconCacheIfNeeded and onExit. Content events wait in a lock-guarded queue until
 * ContentSendLimitWorker finishes; handleWaitingBeaconContentInfos then filters them by send
 * limits, shows notifications and calls the app listener. Scanning runs either through a
 * PendingIntent to BleScanBroadcastReceiver or through BleScanService, and the scanning flag that
 * startScan sets and stopScan clears keeps a second start from running.
 */
package beacon

import android.app.PendingIntent
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.Data
import conditional.ConditionalContentKey
import config.AppConstants
import app.content.ContentInfo
import app.beacon.FailureKey
import app.database.BbSettingsDao
import app.database.BeaconCacheDao
import app.database.GeoDao
import app.database.SQLiteManager
import app.database.SdkConfigDao
import app.database.UserStatusDao
import enums.BbErrorCode
import enums.BeaconEvent
import enums.BeaconTargetType
import enums.PermissionStatus
import jp.valnerio.receiver.BleScanBroadcastReceiver
import jp.valnerio.service.BleScanService
import jp.valnerio.worker.api.conditionalcontent.ConditionalContentWorker
import jp.valnerio.worker.api.contentsendlimit.ContentSendLimitWorker
import jp.valnerio.worker.api.wildcardbeacon.WildcardBeaconWorker
import entity.Beacon
import entity.BeaconContentEntry
import entity.BeaconGroup
import entity.DetectedBeacon
import notification.BeaconNotificationManager
import org.json.JSONObject
import jp.valnerio.sdk.BbManager
import app.http.DebugLog
import app.http.FileLogger
import app.http.JsonFields
import app.http.PermissionUtil
import wildcardbeacon.WildcardBeaconKey
import wildcardbeacon.WildcardBeaconResultKey
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private const val TAG = "BbBeaconManager"

/**
 * Beacon管理クラス
 * @property context Context
 */
class BeaconManager private constructor(private val context: Context) {

    /**
     * BL使いまわし用
     */
    private val bbManager = BbManager.getInstance(context)
    /**
     * Supplies the content list for each ENTER or EXIT through getTargetExitContents and shows
     * notifications when the queue drains. bbManager above supplies the listener, the monitoring
     * and OS-support checks, the saved scan parameters and the log upload.
     */
    private val pushNotifier: BeaconNotificationManager = BeaconNotificationManager.getInstance(context)

    /**
     * BluetoothLEコントローラー
     */
    private var bluetoothAdapter: BluetoothAdapter? = getBluetoothAdapter()


    /**
     * スキャン実行中か
     */
    private var scanning: Boolean = false


    /**
     * 最後に削除処理した時間
     */
    private var lastDeleteBeaconCacheTime: Long = 0L
    /**
     * Throttle timestamps for deleteBeaconCacheIfNeeded, deleteWildcardDetectedBeaconInfoIfNeeded
     * and checkConditionalContentIfNeeded. Each starts at 0, so the first call always passes its
     * interval check, because the current epoch time is far larger than any of the intervals.
     */
    private var lastDeleteWildcardTime: Long = 0L
    private var lastConditionalCheckTime: Long = 0L

    /**
     * スキャンモード
     */
    private var scanMode = 0

    /**
     * BluetoothAdapter取得
     */
    fun getBluetoothAdapter(): BluetoothAdapter? {
        // Returns null when the service has no adapter or the platform call fails with
        // NoSuchMethodError. startScan and stopScan call this again, so the field holds the
        // adapter from the last start or stop rather than the one from construction.
        var bluetoothAdapter: BluetoothAdapter? = null
        try {
            val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            bluetoothAdapter = bluetoothManager.adapter
        } catch (e: NoSuchMethodError) {
            e.printStackTrace()
        }
        return bluetoothAdapter
    }

    /**
     * スキャン実行中
     */
    val isRunning: Boolean
        get() = scanning


    /**
     * Accepts only manufacturer payloads of exactly 23 bytes whose first two bytes equal the first
     * two bytes of the data array in createScanFilters. The length check also guarantees that
     * index 22, which onBeaconFound reads as txPower, exists.
     */
    private fun isIBeacon(scanRecord: ByteArray): Boolean {
        return scanRecord.size == 23 && scanRecord[0].toInt() == 0x02 && scanRecord[1].toInt() == 0x15
    }


    /**
     * Handles one sighting in this order: consent gate, format gate, parse, catalog lookup, then
     * one of three branches (not in the catalog, catalog beacon with groups, catalog beacon
     * without groups). A beacon that already has a cache row only gets its detection time
     * extended, so ENTER logging and content delivery happen once per cache lifetime. The row goes
     * away when deleteBeaconCacheIfNeeded finds it expired and onExit runs.
     */
    fun onBeaconFound(device: BluetoothDevice, rssi: Int, scanRecord: ByteArray) {
        DebugLog.logger.debug(TAG, "onBeaconFound() start")

        // ビーコンロギング判定
        val settings = BbSettingsDao.getInstance().getBbSettings()
        val appConfig = SdkConfigDao.getInstance().getSdkConfig()
        val userStatus = UserStatusDao.getInstance().getUserStatus()

        // Processing continues when consent was given (agreement timestamp > 0) or content sending is allowed
        // without it. Otherwise nothing is cached or logged.
        if (settings.getAgreementTimeStamp() <= 0) {
            if (!appConfig.isAgreementNotRequired()) {
                DebugLog.logger.info(TAG, "onBeaconFound() not agreed")
                DebugLog.logger.debug(TAG, "onBeaconFound() end")
                return
            }
        }

        // Payloads that fail the format check stop before any lookup, so nothing about them is
        // cached or logged.
        if (!isIBeacon(scanRecord)) {
            DebugLog.logger.debug(TAG, "onBeaconFound() not iBeacon format")
            DebugLog.logger.debug(TAG, "onBeaconFound() end")
            return
        }


        // デバイス情報の設定
        val address = if (device.address.isNotEmpty()) device.address else AppConstants.unknownAddress

        // Model変換
        val uuid: String = (JsonFields.parseUuid(scanRecord))
        val major: Int = (JsonFields.parseMajor(scanRecord))
        val minor: Int = (JsonFields.parseMinor(scanRecord))
        // Byte 22 of the payload, taken as a signed value; for example, a byte 0xC5 becomes -59.
        // calculateDistance and isInRange combine it with rssi.
        val txPower: Int = scanRecord[22].toInt()

        DebugLog.logger.debug(TAG, "beacon->" + uuid + " " + major + " " + minor + " RSSI:" + rssi + " power:" + txPower + " name: address:" + address)

        val detectedTime = System.currentTimeMillis()
        // The distance is computed once here and reused in the cache and log writes below.
        val distance = JsonFields.calculateDistance(rssi, txPower).toFloat()

        // 測位は最終測位からの経過秒
        val timeLag = (detectedTime - userStatus.getLocationTime()) / 1000

        // findBeacon also receives the last known position. timeLag above is the age of the last
        // position fix in whole seconds: a detection at 1,000,050,000 ms with a fix at
        // 1,000,000,000 ms gives 50.
        val beacon = GeoDao.getInstance().findBeacon(uuid, major, minor, address, userStatus.getLastLat(), userStatus.getLastLon())
        DebugLog.logger.debug(TAG, "findBeacon result: $beacon")

        // Unknown-beacon branch. The cache works as a negative cache here, so each unknown beacon
        // leads to at most one inquiry or one direct log while its row lives.
        if (beacon == null) {
            // ワイルドカードビーコンチェック
            val cachedWildcard = GeoDao.getInstance().findWildcardBeacon(uuid, major)

            // 未検出ビーコンキャッシュチェック（負キャッシュ）
            val cachedBeacon = BeaconCacheDao.getInstance().findByUuidMajorMinorAddress(uuid, major, minor, address)
            // Looked up by uuid, major, minor and address, because an unknown beacon has no
            // catalog id.
            if (cachedBeacon == null) {
                // First sighting. The row is written with beacon id 0L because no catalog beacon
                // matches, and it stores the current position so that later logging can use the
                // position at detection time.
                BeaconCacheDao.getInstance().upsert(0L, uuid, major, minor, address, rssi,
                    userStatus.getLastLat(), userStatus.getLastLon(), userStatus.getLastAlt(), userStatus.getLastAccuracy(), userStatus.getLastVerticalAccuracy(),
                    timeLag, distance)
                // 問い合わせをせずに未検出ロギング (ワイルドカード情報が取得されていない場合に限り)
                if (cachedWildcard == null && appConfig.getDisableUnlistedBeaconInquiries()) {
                    // Reached only when no wildcard entry matched and the config disables
                    // inquiries. The ENTER is logged directly and no worker runs; a wildcard match
                    // always goes to the worker instead.
                    DebugLog.logger.info(TAG, "問い合わせずにEnterログ記録 $uuid $major/$minor $address")
                    SQLiteManager.getInstance().insertBeaconLogWithUuid(
                        BeaconTargetType.NOT_TARGET_BEACON, BeaconEvent.ENTER, System.currentTimeMillis()/1000,
                        uuid, major, minor, address,
                        userStatus.getLastLat(), userStatus.getLastLon(), userStatus.getLastAlt(), userStatus.getLastAccuracy(), userStatus.getLastVerticalAccuracy(), timeLag, rssi, distance)
                } else {
                    // ワイルドカードビーコン情報の問い合わせをキューに登録
                    val newCache = BeaconCacheDao.getInstance().findByUuidMajorMinorAddress(uuid, major, minor, address)
                    // The row just upserted is read back because enqueueGetWildcardBeaconInfo
                    // builds the worker input from the stored row. A wildcardBeaconId of 0L means
                    // no wildcard entry matched.
                    val wildcardBeaconId = cachedWildcard?.getId() ?: 0L
                    enqueueGetWildcardBeaconInfo(newCache, rssi, txPower, wildcardBeaconId)
                }
            } else {
                // キャッシュが存在した場合
                // キャッシュを削除前に延長しておく
                BeaconCacheDao.getInstance().refreshByAddress(uuid, major, minor, address)
            }
        } else if (beacon.getBeaconGroups().isNotEmpty()) {
            // Out-of-range sightings return before any cache write, so a beacon that is only seen
            // this way never produces an ENTER. The check uses the catalog uuid together with rssi
            // and txPower.
            if (!JsonFields.isInRange(beacon.getUuid(), rssi, txPower)) {
                DebugLog.logger.debug(TAG, "onBeaconFound() end")
                return
            }

            val existingCache = BeaconCacheDao.getInstance().findByBeaconId(beacon.getId())
            // Repeat sightings only mark the beacon as detected and extend the cache row, so no
            // second ENTER, content or log is produced.
            if (existingCache != null) {
                // 既にキャッシュにあるもの(最終検出日時更新だけ行う)
                GeoDao.getInstance().markBeaconDetected(beacon.getId())
                BeaconCacheDao.getInstance().refreshByBeaconId(beacon.getId())
            } else {
                // ユーザー状態チェック
                if (userStatus.getUserStatus() != AppConstants.USER_STATUS_OK) {
                    // ユーザー状態が正常以外の場合はENTER扱いしない
                    DebugLog.logger.debug(TAG, "ユーザー状態異常のため無視")
                    // The return comes before the cache write, so the next sighting tries again
                    // once the user status is OK.
                    DebugLog.logger.debug(TAG, "onBeaconFound() end")
                    return
                }

                // ビーコンをキャッシュに登録（ENTER）
                GeoDao.getInstance().markBeaconDetected(beacon.getId())
                // The cache row is keyed to the catalog id here, and onExit later looks it up by
                // that id.
                BeaconCacheDao.getInstance().upsert(beacon.getId(), uuid, major, minor, address, rssi,
                    userStatus.getLastLat(), userStatus.getLastLon(), userStatus.getLastAlt(), userStatus.getLastAccuracy(), userStatus.getLastVerticalAccuracy(),
                    timeLag, distance)

                // コンテンツ送信有無判定
                val isSendContent = beacon.getBeaconGroups().size > 0 && (settings.getAgreementTimeStamp() > 0 || appConfig.isAgreementNotRequired())

                // コンテンツ送信
                if (isSendContent) {
                    // Beacon属性HashMap作成
                    val beaconAttributes  = this.createBeaconAttributes(beacon, userStatus.getAttributeParams())
                    // Content is queued before the log insert and delivered later, when
                    // ContentSendLimitWorker finishes and handleWaitingBeaconContentInfos drains
                    // the queue. Entries from every group are flattened into one list.
                    val targetExitContents = pushNotifier.getTargetExitContents(beacon, BeaconEvent.ENTER)
                    val groups: List<BeaconGroup> = beacon.getBeaconGroups()
                    val contentEntrys = groups.flatMap { group -> group.getEntries() }
                    // The ENTER log written next stores 1 only when content was queued and a
                    // listener is registered at that moment; otherwise it stores 0.
                    this.enqueueContentSendLimitAndPushNotify(
                        BeaconEvent.ENTER, targetExitContents, beacon.getId(), rssi,
                        beacon.getBeaconGroups(), contentEntrys,
                        beaconAttributes)
                }

                // SQLite保存
                SQLiteManager.getInstance().insertBeaconLog(
                    BeaconTargetType.TARGET_BEACON, BeaconEvent.ENTER, detectedTime/1000,
                    beacon.getId(), address, if (isSendContent && this.bbManager.listener != null) 1 else 0,
                    userStatus.getLastLat(), userStatus.getLastLon(), userStatus.getLastAlt(), userStatus.getLastAccuracy(), userStatus.getLastVerticalAccuracy(), timeLag, rssi, JsonFields.getOsInfo(beacon), 0L, distance)

                // 条件コンテンツチェック
                enqueueCheckConditionalContent()
            }
        } else {
            // 未該当ビーコンの場合
            val cachedBeacon = BeaconCacheDao.getInstance().findByBeaconId(beacon.getId())
            // Catalog beacons without groups are logged as NOT_TARGET_BEACON by uuid, major, minor
            // and address, once per cache lifetime, and no content or conditional check follows.
            if (cachedBeacon == null) {
                // 未検出ビーコン登録
                GeoDao.getInstance().markBeaconDetected(beacon.getId())
                BeaconCacheDao.getInstance().upsert(beacon.getId(), uuid, major, minor, address, rssi,
                    userStatus.getLastLat(), userStatus.getLastLon(), userStatus.getLastAlt(), userStatus.getLastAccuracy(), userStatus.getLastVerticalAccuracy(),
                    timeLag, distance)

                // 未検出ビーコンロギング
                SQLiteManager.getInstance().insertBeaconLogWithUuid(
                    BeaconTargetType.NOT_TARGET_BEACON, BeaconEvent.ENTER, detectedTime/1000,
                    uuid, major, minor, address,
                    userStatus.getLastLat(), userStatus.getLastLon(), userStatus.getLastAlt(), userStatus.getLastAccuracy(), userStatus.getLastVerticalAccuracy(), timeLag, rssi, distance)
            } else {
                // 未検出ビーコンキャッシュを更新
                // キャッシュを削除前に延長しておく
                GeoDao.getInstance().markBeaconDetected(beacon.getId())
                // Both the catalog detection mark and the cache row are refreshed, so neither
                // times out while the beacon keeps appearing.
                BeaconCacheDao.getInstance().refreshByAddress(uuid, major, minor, address)
            }
        }

        DebugLog.logger.debug(TAG, "onBeaconFound() end")
    }


    /**
     * スキャン結果からiBeaconのデータを取り出して処理する
     * @param scanRecords
     */
    fun onBeaconsFound(scanRecords: List<ScanResult>) {
        // Each ScanResult is handled on its own. Results without manufacturer data for id 0x4c are
        // skipped, and a NullPointerException from one result is printed while the loop moves on
        // to the next.
        DebugLog.logger.debug(TAG, "onBeaconsFound() start")
        for (result in scanRecords) {
            try {
                val record = result.scanRecord
                // getManufacturerSpecificData returns the bytes that follow the two-byte
                // manufacturer id, which is the layout isIBeacon checks.
                val data = record?.getManufacturerSpecificData(0x4c)
                data?.let {
                    val device = result.device
                    this.onBeaconFound(device, result.rssi, it)
                }
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
        }

        // 非同期ログ送信が無効な場合、即時送信でログを送信する
        val config = SdkConfigDao.getInstance().getSdkConfig()
        // The upload is requested once per batch, after every result in it has been processed, not
        // once per sighting.
        if (!config.getDisableRealtimeSendLogs()) {
            bbManager.enqueueSendLogs()
        }


        DebugLog.logger.debug(TAG, "onBeaconsFound() end")
    }


    /**
     * ビーコン圏外判定処理
     * 圏外になったビーコン毎にupdateする
     */
    fun onExit(beaconIds: List<Long>) {
        // Produces an EXIT only for ids that still have a cache row. The row is deleted after
        // logging, so a duplicate id in the list, or a later call with the same id, is skipped by
        // the null check.
        DebugLog.logger.debug(TAG, "onExit() start")

        // ビーコンロギング判定
        val settings = BbSettingsDao.getInstance().getBbSettings()
        val appConfig = SdkConfigDao.getInstance().getSdkConfig()
        val userStatus = UserStatusDao.getInstance().getUserStatus()

        // 自動Exit抑止設定なら位置情報は記録しない
        var latitude: Double = 0.0
        // When the location-on-exit flag is set, all position fields and timeLag stay 0 in the
        // EXIT logs of this call.
        var longitude: Double = 0.0
        var altitude: Double = 0.0
        var accuracyHorizontal: Float = 0.0f
        var accuracyAltitude: Float = 0.0f
        var timeLag: Long = 0
        var rssi: Int

        // EXIT logs always carry an rssi of 0 and a distance of 0.0f, because no signal is
        // measured when a beacon drops out.
        rssi = 0

        if (!appConfig.getDisableLocationOnExitLog()) {
            // 緯度経度
            latitude = userStatus.getLastLat()
            longitude = userStatus.getLastLon()
            altitude = userStatus.getLastAlt()
            accuracyHorizontal = userStatus.getLastAccuracy()
            accuracyAltitude = userStatus.getLastVerticalAccuracy()
            timeLag = (System.currentTimeMillis() - userStatus.getLocationTime()) / 1000
        }

        for (beaconId in beaconIds) {
            // beacon is null when the id is no longer in the catalog. The exit is then logged as
            // NOT_TARGET_BEACON from the cached uuid, major, minor and address.
            val beacon = GeoDao.getInstance().getBeacon(beaconId)
            val cachedBeacon = BeaconCacheDao.getInstance().findByBeaconId(beaconId)

            if (cachedBeacon == null) {
                continue
            }

            DebugLog.logger.debug(TAG, "ログ記録(EXIT) id:" + beacon?.getId())

            // 対象ビーコンの場合
            if (beacon != null && beacon.getBeaconGroups().isNotEmpty()) {
                // コンテンツ送信有無判定
                val isSendContent = beacon.getBeaconGroups().size > 0 && (settings.getAgreementTimeStamp() > 0 || appConfig.isAgreementNotRequired())

                // EXIT entries are queued with an empty attribute map and the rssi of 0.
                if (isSendContent) {
                    val targetExitContents = pushNotifier.getTargetExitContents(beacon, BeaconEvent.EXIT)
                    val groups: List<BeaconGroup> = beacon.getBeaconGroups()
                    val contentEntrys = groups.flatMap { group -> group.getEntries() }
                    this.enqueueContentSendLimitAndPushNotify(
                        BeaconEvent.EXIT, targetExitContents, beacon.getId(), rssi,
                        beacon.getBeaconGroups(), contentEntrys,
                        emptyMap())
                }

                // SQLite
                SQLiteManager.getInstance().insertBeaconLog(
                    BeaconTargetType.TARGET_BEACON, BeaconEvent.EXIT, System.currentTimeMillis()/1000,
                    beaconId, cachedBeacon.getAddress() ?: "", if (isSendContent && this.bbManager.listener != null) 1 else 0,
                    latitude, longitude, altitude, accuracyHorizontal, accuracyAltitude, timeLag, 0, JsonFields.getOsInfo(beacon), 0L, 0.0f)
            } else {
                // Null cache fields fall back to "" and 0, so a log row is written for every
                // cached exit.
                SQLiteManager.getInstance().insertBeaconLogWithUuid(
                    BeaconTargetType.NOT_TARGET_BEACON, BeaconEvent.EXIT, System.currentTimeMillis()/1000,
                    cachedBeacon.getUuid() ?: "", cachedBeacon.getMajor() ?: 0, cachedBeacon.getMinor() ?: 0, cachedBeacon.getAddress() ?: "",
                    latitude, longitude, altitude, accuracyHorizontal, accuracyAltitude, timeLag, 0, 0.0f)
            }

            // Deleting the row last means the next sighting of the same beacon starts a fresh
            // ENTER.
            BeaconCacheDao.getInstance().deleteByBeaconId(beaconId)
        }

        DebugLog.logger.debug(TAG, "onExit() end")

    }


    /**
     * ビーコン配信取得処理
     */
    fun onWildcardBeaconInfoResponse(beaconId: Long, cachedBeacon: Beacon, rssi: Int, txPower: Int, wildcardBeaconId: Long
    ) {
        // Finishes the ENTER for a beacon that was unknown at detection, after the wildcard worker
        // reported a catalog id. The id is looked up again here; if no catalog beacon exists for
        // it, nothing is logged.
        DebugLog.logger.debug(TAG, "onGetWildcardBeaconInfoResponse() start")
        val beacon = GeoDao.getInstance().getBeacon(beaconId)
        if (beacon == null) {
            DebugLog.logger.debug(TAG, "onGetWildcardBeaconInfoResponse() end")
            return
        }

        // 実際の受信信号が未達の場合はスキップ
        if (!JsonFields.isInRange(beacon.getUuid(), rssi, txPower)) {
            DebugLog.logger.debug(TAG, "onGetWildcardBeaconInfoResponse() end")
            return
        }

        val userStatus = UserStatusDao.getInstance().getUserStatus()
        val appConfig = SdkConfigDao.getInstance().getSdkConfig()
        val settings = BbSettingsDao.getInstance().getBbSettings()

        // コンテンツ送信有無判定
        val isSendContent = beacon.getBeaconGroups().size > 0 && (settings.getAgreementTimeStamp() > 0 || appConfig.isAgreementNotRequired())

        // A beacon with no groups still gets a TARGET_BEACON log, with flag 0; only the content
        // step depends on this condition.
        if (isSendContent) {
            // Beacon属性HashMap作成
            val beaconAttributes  = this.createBeaconAttributes(beacon, userStatus.getAttributeParams())
            val targetExitContents = pushNotifier.getTargetExitContents(beacon, BeaconEvent.ENTER)
            // コンテンツ送信
            val groups = beacon.getBeaconGroups()
            val contentEntrys = groups.flatMap { group -> group.getEntries() }
            this.enqueueContentSendLimitAndPushNotify(
                BeaconEvent.ENTER, targetExitContents, beacon.getId(), rssi,
                beacon.getBeaconGroups(), contentEntrys,
                beaconAttributes)
        }

        // SQLite保存

        val distance = JsonFields.calculateDistance(rssi, txPower).toFloat()

        // Timestamp, position, accuracy and timeLag come from the cache row written at detection,
        // not from the current user status. The ENTER therefore reflects when and where the beacon
        // was seen, not when the worker answered. wildcardBeaconId records which wildcard entry
        // matched, and is 0 if none did.
        SQLiteManager.getInstance().insertBeaconLog(
            BeaconTargetType.TARGET_BEACON, BeaconEvent.ENTER, (cachedBeacon.getLastDetected() ?: System.currentTimeMillis())/1000,
            beacon.getId(), beacon.getAddress(), if (isSendContent && this.bbManager.listener != null) 1 else 0,
            cachedBeacon.getLatitude(),
            cachedBeacon.getLongitude(),
            cachedBeacon.getAltitude(),
            cachedBeacon.getAccuracy(),
            cachedBeacon.getVerticalAccuracy(),
            cachedBeacon.getTimelag(),
            rssi,
            JsonFields.getOsInfo(beacon),
            wildcardBeaconId,
            distance)

        // 条件コンテンツチェック
        enqueueCheckConditionalContent()

        // 非同期ログ送信が無効な場合、即時送信でログを送信する
        if (!appConfig.getDisableRealtimeSendLogs()) {
            // This path runs outside the scan batch, so it asks for the upload itself.
            this.bbManager.enqueueSendLogs()
        }

        DebugLog.logger.debug(TAG, "onGetWildcardBeaconInfoResponse() end")

    }

    /**
     * スキャン再開　scanMode変更反映用
     */
    fun restartScanIfNeeded(isForeground: Boolean, notificationIconResId: Int?, notificationColor: Int?, notificationTitle: String?, notificationMessage: String?, notificationGroupKey: String?, useForegroundService: Boolean) {
        // Only from API 26 on. The stored scanMode is set only on the PendingIntent path of
        // startScan. For example, a stored 0 and a configured 2 lead to stopScan followed by
        // startScan with mode 2; equal values do nothing.
        DebugLog.logger.debug(TAG, "restartScanIfNeeds() start")
        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
            // scanModeが変更されたらBLE Scan再起動
            val sdkConfig = SdkConfigDao.getInstance().getSdkConfig()
            if (sdkConfig.getBleScanMode() != scanMode) {
                this.stopScan()
                this.startScan(isForeground, notificationIconResId, notificationColor, notificationTitle, notificationMessage, notificationGroupKey, useForegroundService)
            }
        }
        DebugLog.logger.debug(TAG, "restartScanIfNeeds() end")
    }

    /**
     * スキャン再開　保存されたパラメータで起動
     */
    fun restartScanWithSavedConfig() {
        // Uses the parameters held by bbManager and makes no mode comparison. Like any startScan
        // call, it does nothing while scanning is true.
        this.startScan(bbManager.isForeground, bbManager.notificationIconResId, bbManager.notificationColor, bbManager.notificationTitle, bbManager.notificationMessage, bbManager.notificationGroupKey, bbManager.useForegroundService)
    }

    /**
     * スキャン処理
     */
    fun startScan(isForeground: Boolean, notificationIconResId: Int?, notificationColor: Int?, notificationTitle: String?, notificationMessage: String?, notificationGroupKey: String?, useForegroundService: Boolean) {
        DebugLog.logger.debug(TAG, "startScan() start")

        // Only PermissionStatus.NOT blocks; every other status counts as granted. A denial is
        // reported to the app through sendNotificationToApp, and the method ends without touching
        // scan state.
        val permissionStatus = PermissionUtil.helper.getLocationPermission(context)

        var isPermissionGranted = true

        // 各権限ステータスチェック
        when (permissionStatus) {
            PermissionStatus.NOT -> {
                isPermissionGranted = false
                DebugLog.logger.debug(TAG, "パーミッションエラー (ACCESS_FINE_LOCATION)")
                bbManager.sendNotificationToApp(BbErrorCode.BB_ERROR_PERMISSION_DENIED, "Permission denied (ACCESS_FINE_LOCATION)")
            }
            else -> {}
        }
        // 権限がある場合のみ処理
        if (isPermissionGranted) {
            // A second call while scanning is true does nothing. A mode change therefore needs
            // stopScan first, as restartScanIfNeeded does.
            if (bbManager.isMonitoring() && !scanning) {

                // BluetoothAdapter再取得
                bluetoothAdapter = this.getBluetoothAdapter()
                // The adapter is fetched again and must be both enabled and in STATE_ON. Otherwise
                // the method returns with scanning still false, so a later call can retry.
                if (bluetoothAdapter == null || !bluetoothAdapter!!.isEnabled || bluetoothAdapter!!.state != BluetoothAdapter.STATE_ON) {
                    DebugLog.logger.debug(TAG, "startScan() skip. (bluetoothAdapter not enabled) bluetoothAdapter:$bluetoothAdapter")
                    return
                } else if (!bbManager.isSupportOs()) {
                    DebugLog.logger.info(TAG, "startScan() Not Support OS")
                    return
                } else {

                    // From API 26 the scan is delivered by PendingIntent to
                    // BleScanBroadcastReceiver unless useForegroundService is set. Otherwise BleScanService
                    // does the scanning.
                    if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT && !useForegroundService) {
                        if (bluetoothAdapter != null && bluetoothAdapter!!.bluetoothLeScanner != null) {
                            DebugLog.logger.info(TAG, "startScan() PendingIntent")
                            val sdkConfig = SdkConfigDao.getInstance().getSdkConfig()
                            // scanMode is stored before the start call, so restartScanIfNeeded
                            // compares against the requested mode even when the start throws.
                            scanMode = sdkConfig.getBleScanMode()
                            try {
                                bluetoothAdapter!!.bluetoothLeScanner.startScan(this.createScanFilters(), this.createScanSettings(scanMode), this.createScanPendingIntent())
                                // scanning becomes true only if startScan did not throw; an
                                // exception is printed and leaves scanning false. The scan start
                                // time is then written as the only non-null argument of
                                // updateUserStatus.
                                scanning = true

                                // スキャン開始時刻を更新
                                UserStatusDao.getInstance().updateUserStatus(null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, System.currentTimeMillis(), null, null, null, null)

                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        } else {
                            DebugLog.logger.debug(TAG, "startScan() skip. (bluetoothLeScanner is null) bluetoothAdapter:$bluetoothAdapter")
                            return
                        }
                    } else {
                        DebugLog.logger.info(TAG, "startScan() Service　useForegroundServiceForAndroid8Later:" + useForegroundService)
                        // On this path scanning is set as soon as the service is asked to start,
                        // and BleScanService does the scanning.
                        scanning = true

                        val isForegroundService: Boolean
                        // Below API 26 the foreground flag follows isForeground. From API 26 this
                        // path is only reached with useForegroundService, and the service always runs in
                        // the foreground.
                        if (Build.VERSION_CODES.O > Build.VERSION.SDK_INT) {
                            isForegroundService = isForeground
                        } else {
                            isForegroundService = true
                        }


                        // The extras carry the foreground flag and the notification parameters;
                        // BleScanService has to read them under these same key strings.
                        val serviceIntent = Intent(context, BleScanService::class.java)
                        // Intent引数として必要なデータを渡す
                        serviceIntent.putExtra("key.bb.isForeground", isForegroundService)
                        serviceIntent.putExtra("key.bb.notification.res.id", notificationIconResId)
                        serviceIntent.putExtra("key.bb.notification.res.color", notificationColor)
                        serviceIntent.putExtra("key.bb.notification.title", notificationTitle)
                        serviceIntent.putExtra("key.bb.notification.message", notificationMessage)
                        serviceIntent.putExtra("key.bb.notification.group.key", notificationGroupKey)
                        context.startService(serviceIntent)
                    }
                    DebugLog.logger.debug(TAG, "startScan() end")
                    return
                }
            } else {
                // Reached when monitoring is off or a scan is already running; both values are
                // logged.
                DebugLog.logger.debug(TAG, "startScan() skip. (isEnableScan: " + bbManager.isMonitoring() + " isRunning: " + scanning + ")")
            }
        }
        DebugLog.logger.debug(TAG, "startScan() end")

    }

    /**
     * スキャンStop処理
     */
    fun stopScan() {
        DebugLog.logger.debug(TAG, "stopScan() start")
        // The path is chosen from bbManager.useForegroundService and the OS level. It matches the
        // path startScan took only when the same flag value was passed there.
        if (!bbManager.isSupportOs()) {
            DebugLog.logger.info(TAG, "stopScan() Not Support OS")
        } else if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT && !bbManager.useForegroundService) {
            // This check uses the adapter from the last fetch. If that adapter or its scanner is
            // null, the method returns without clearing scanning.
            if (bluetoothAdapter != null && bluetoothAdapter!!.bluetoothLeScanner != null) {
                DebugLog.logger.info(TAG, "stopScan() PendingIntent")

                // BluetoothAdapter再取得
                bluetoothAdapter = this.getBluetoothAdapter()
                if (bluetoothAdapter != null && bluetoothAdapter!!.isEnabled && bluetoothAdapter!!.state == BluetoothAdapter.STATE_ON) {
                    try {
                        bluetoothAdapter!!.bluetoothLeScanner.stopScan(this.createScanPendingIntent())
                        // scanning is cleared only after stopScan returns normally. If the adapter
                        // is off or the call throws, it stays true and startScan keeps skipping.
                        scanning = false
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else {
                DebugLog.logger.debug(TAG, "stopScan() skip. (bluetoothLeScanner is null) bluetoothAdapter:$bluetoothAdapter")
                return
            }
        } else {
            DebugLog.logger.info(TAG, "stopScan() Service")
            // On the service path scanning is cleared unconditionally, before the stop request.
            scanning = false
            val serviceIntent = Intent(context, BleScanService::class.java)
            context.stopService(serviceIntent)
        }

        DebugLog.logger.debug(TAG, "stopScan() end")

    }

    /**
     * Runs the conditional check at most once per configured interval, which is given in seconds.
     * For example, an interval of 60 needs 60,000 ms since the last run. Direct calls from
     * onBeaconFound and onWildcardBeaconInfoResponse don't update lastConditionalCheckTime, so
     * they don't reset this interval.
     */
    fun checkConditionalContentIfNeeded() {
        DebugLog.logger.debug(TAG, "checkConditionalContentIfNeeds() start")
        val appConfig = SdkConfigDao.getInstance().getSdkConfig()
        if (System.currentTimeMillis() - lastConditionalCheckTime >= appConfig.getConditionalContentRequestInterval() * 1000) {
            lastConditionalCheckTime = System.currentTimeMillis()
            enqueueCheckConditionalContent()
        }

        DebugLog.logger.debug(TAG, "checkConditionalContentIfNeeds() end")
    }

    /**
     * ScanFilters
     * @return ScanFilters
     */
    fun createScanFilters(): List<ScanFilter> {
        // Data and mask are both 23 bytes, the length isIBeacon accepts. ScanFilter.Builder
        // requires the mask to be as long as the data, and the framework compares data bytes only
        // where mask bits are set.
        val iBeaconManufacturerData = byteArrayOf(
            0x02.toByte(),
            0x15.toByte()
            , 0x00.toByte(),
            0x00.toByte()
            , 0x00.toByte(),
            0x00.toByte()
            , 0x00.toByte(),
            0x00.toByte()
            , 0x00.toByte(),
            0x00.toByte()
            , 0x00.toByte(),
            0x00.toByte()
            , 0x00.toByte(),
            0x00.toByte()
            , 0x00.toByte(),
            0x00.toByte()
            , 0x00.toByte(),
            0x00.toByte()
            , 0x00.toByte(),
            0x00.toByte()
            , 0x00.toByte(),
            0x00.toByte()
            , 0x00.toByte()
        )
        val iBeaconManufacturerDataMask = byteArrayOf(
            0x01.toByte(),
            0x01.toByte()
            , 0x00.toByte(),
            0x00.toByte()
            , 0x00.toByte(),
            0x00.toByte()
            , 0x00.toByte(),
            0x00.toByte()
            , 0x00.toByte(),
            0x00.toByte()
            , 0x00.toByte(),
            0x00.toByte()
            , 0x00.toByte(),
            0x00.toByte()
            , 0x00.toByte(),
            0x00.toByte()
            , 0x00.toByte(),
            0x00.toByte()
            , 0x00.toByte(),
            0x00.toByte()
            , 0x00.toByte(),
            0x00.toByte()
            , 0x00.toByte()
        )

        // iBeacon
        val filter = ScanFilter.Builder()
            .setManufacturerData(0x4c, iBeaconManufacturerData, iBeaconManufacturerDataMask)
            .build()

        // One filter, used only on the PendingIntent path of startScan.
        return listOf(filter)

    }

    /**
     * @param scanMode
     * @return ScanSettings
     */
    fun createScanSettings(scanMode: Int? = null): ScanSettings {
        // A null scanMode leaves the builder's default mode in place.
        val builder = ScanSettings.Builder()
        scanMode?.let { builder.setScanMode(it) }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // From API 26, results are batched for about 1000 ms, which is why onBeaconsFound
            // receives a list.
            builder.setReportDelay(1000)
        }
        return builder.build()
    }

    /**
     * 古いキャッシュ削除
     */
    fun deleteBeaconCacheIfNeeded() {
        DebugLog.logger.debug(TAG, "deleteBeaconCacheIfNeeds() start")

        // Runs at most every 30,000 ms. For example, with the last run at 100,000 ms, a call at
        // 120,000 skips and a call at 131,000 runs.
        if (System.currentTimeMillis() - lastDeleteBeaconCacheTime >= 30 * 1000) {
            // 30秒毎に検出リストを更新
            lastDeleteBeaconCacheTime = System.currentTimeMillis()

            val df: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPANESE)
            // ビーコンキャッシュ
            val caches = BeaconCacheDao.getInstance().getAllBeacons()
            val exitedBeacons = ArrayList<Long>()
            for (cache in caches) {

                // キャッシュがタイムアウトになっているものがあれば消す
                var elapsedMs: Long = System.currentTimeMillis() - (cache.getLastDetected() ?: 0L)

                // A row with no last-detected time counts from epoch 0, so its elapsed time is the
                // current epoch time and it expires on the first pass.
                if (elapsedMs > AppConstants.getBeaconCacheExpiryMs()) {
                    // 超過しているので圏外判定処理
                  val date: String = df.format(Date(cache.getLastDetected() ?: 0L))
                  DebugLog.logger.debug(TAG, "EXIT id:" + cache.getId() +  "(uuid: " + cache.getUuid() + ") " + (elapsedMs / 1000) + "秒経過 (最終検出：" + date + ")")
                    // The beacon id is collected, not the cache row id, because onExit looks rows
                    // up by beacon id.
                    exitedBeacons.add(cache.getBeaconId())
                }
            }
            // Called even with an empty list; onExit then only reads settings and logs.
            this.onExit(exitedBeacons)
        }
        DebugLog.logger.debug(TAG, "deleteBeaconCacheIfNeeds() end")
    }

    /**
     * ワイルドカードビーコン古い検出情報削除
     */
    fun deleteWildcardDetectedBeaconInfoIfNeeded() {
        DebugLog.logger.debug(TAG, "deleteWildcardDetectedBeaconInfoIfNeeds() start")

        if (System.currentTimeMillis() - lastDeleteWildcardTime >= 30 * 1000) {
            // 30秒毎に検出リストを更新
            lastDeleteWildcardTime = System.currentTimeMillis()

            val df: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPANESE)
            // ビーコンキャッシュ
            val listWildcardInfo = GeoDao.getInstance().getWildcardDetectedBeacons()
            for (wildcardInfo in listWildcardInfo) {
                // Wildcard entries with no last-detected time are only logged and never removed
                // here. Removal has its own 30,000 ms throttle, separate from the cache cleanup.
                if (wildcardInfo.getLastDetectedAt() != null) {
                    DebugLog.logger.debug(TAG, "beacon_id: " + wildcardInfo.getId() + "  最終検出：" + df.format(wildcardInfo.getLastDetectedAt()!!) + " wildCardId:" + wildcardInfo.getWildcardId() + " " + wildcardInfo.getAddress() + " " + wildcardInfo.getMajor() + "/" + wildcardInfo.getMinor())
                    // ワイルドカードビーコンがタイムアウトになっているものがあれば消す
                    val elapsedMs: Long = System.currentTimeMillis() - wildcardInfo.getLastDetectedAt()!!.time
                    if (elapsedMs > AppConstants.getWildcardExpiryMs()) {
                        // 超過しているが、ビーコンキャッシュが存在する場合は維持する
                        val beaconCache = BeaconCacheDao.getInstance().findByBeaconId(wildcardInfo.getId())
                        // An expired wildcard beacon is kept while its cache entry exists, so
                        // onExit can still resolve it. It is removed on a later pass after the
                        // EXIT.
                        if (beaconCache == null) {
                            // ビーコンキャッシュが存在しない場合のみ解放処理
                            DebugLog.logger.debug(TAG, "ワイルドカード検出ビーコン削除 id:" + wildcardInfo.getId() + " " + (elapsedMs / 1000) + "秒経過 (最終検出：" + df.format(wildcardInfo.getLastDetectedAt()!!) + ")")
                            GeoDao.getInstance().deleteTargetBeacon(wildcardInfo.getId())
                        }
                    }
                } else {
                    DebugLog.logger.debug(TAG, "beacon_id: " + wildcardInfo.getId() + "  lastDetected=null  wildCardId:" + wildcardInfo.getWildcardId() + " " + wildcardInfo.getAddress() + " " + wildcardInfo.getMajor() + "/" + wildcardInfo.getMinor())
                }
            }
        }
        DebugLog.logger.debug(TAG, "deleteWildcardDetectedBeaconInfoIfNeeds() end")
    }

    /**
     * 条件コンテンツ判定
     */
    fun enqueueCheckConditionalContent() {
        // Sends the last position and its age in whole seconds, as an Int, to
        // ConditionalContentWorker. Under ExistingWorkPolicy.KEEP, a request made while one with
        // the same unique name is pending or running is dropped, so a burst of ENTERs leads to one
        // check. The observer is registered through the main looper because
        // LiveData.observeForever must be called on the main thread.
        DebugLog.logger.debug(TAG, "enqueueCheckConditionalContent() start")
        val userStatus = UserStatusDao.getInstance().getUserStatus()
        val workManager = WorkManager.getInstance(context)

        val conditionalContentWorkRequestBuilder = OneTimeWorkRequest.Builder(ConditionalContentWorker::class.java).setConstraints(AppConstants.getConstraints())
        val data = Data.Builder().putAll(mapOf(
            ConditionalContentKey.LATITUDE.getKey() to userStatus.getLastLat(),
            ConditionalContentKey.LONGITUDE.getKey() to userStatus.getLastLon(),
            ConditionalContentKey.TIMELAG.getKey() to ((System.currentTimeMillis() - userStatus.getLocationTime()) / 1000).toInt()
        )).build()

        val workRequest = conditionalContentWorkRequestBuilder.setInputData(data).build()
        workManager.enqueueUniqueWork("jp.valnerio.worker.api.apikey.ConditionalContentWorker", ExistingWorkPolicy.KEEP, workRequest)

        Handler(Looper.getMainLooper()).post {
            observeConditionalContent(workManager, workRequest)
        }

        DebugLog.logger.debug(TAG, "enqueueCheckConditionalContent() end")
    }

    // 実行ログ用
    private fun observeConditionalContent(workManager: WorkManager, workRequest: OneTimeWorkRequest) {
        workManager.getWorkInfoByIdLiveData(workRequest.id).observeForever { workInfo -> logConditionalContentState(workInfo) }
    }


    /**
     * getWorkInfoByIdLiveData can emit null when no work exists for the id; such values are
     * ignored.
     */
    private fun logConditionalContentState(workInfo: WorkInfo?) {
        workInfo ?: return
        DebugLog.logger.debug(TAG, "enqueueCheckConditionalContent() ConditionalContentWorker state -> " + workInfo.getState())
    }


    /**
     * Events waiting for the content send limit check. enqueueContentSendLimitAndPushNotify adds
     * to it and handleWaitingBeaconContentInfos drains and clears it, both while holding
     * waitingLock.
     */
    private var waitingBeaconInfos: MutableList<WaitingBeaconInfo> = ArrayList()
    private val waitingLock = Any()

    // コンテンツ送信上限チェックを実施しPushを送信するメソッド
    fun enqueueContentSendLimitAndPushNotify(event: BeaconEvent, contents: List<ContentInfo>, beaconId: Long, rssi: Int, groups: List<BeaconGroup>, userGroups: List<BeaconContentEntry>, attributes: Map<String, String>) {
        // The event data is queued in memory because the worker request carries no input data; the
        // worker only has to finish. When the request ends in SUCCEEDED or FAILED, every queued
        // entry is drained, including entries added while it ran. Under KEEP, a request made while
        // another is pending or running is not enqueued, and its entry waits for the drain that
        // follows the existing one.
        DebugLog.logger.debug(TAG, "enqueueContentSendLimitAndPushNotify() start")
        // ワーカー側でタイミングよく使用されるBeaconInfoを内部にキューイングする
        synchronized(waitingLock) {
            waitingBeaconInfos.add(WaitingBeaconInfo(beaconId, event, rssi, contents, groups, userGroups, attributes))
        }

        val workManager = WorkManager.getInstance(context)
        val contentSendLimitBuilder = OneTimeWorkRequest.Builder(ContentSendLimitWorker::class.java).setConstraints(AppConstants.getConstraints())
        val workRequest = contentSendLimitBuilder.build()

        workManager.enqueueUniqueWork("jp.valnerio.worker.api.ContentSendLimitWorker", ExistingWorkPolicy.KEEP, workRequest)

        Handler(Looper.getMainLooper()).post {
            observeContentSendLimit(workManager, workRequest, this)
        }

        DebugLog.logger.debug(TAG, "enqueueContentSendLimitAndPushNotify() end")
    }

    // 実行ログ用
    private fun observeContentSendLimit(workManager: WorkManager, workRequest: OneTimeWorkRequest, beaconManager: BeaconManager) {
        workManager.getWorkInfoByIdLiveData(workRequest.id).observeForever { workInfo ->
            onContentSendLimitState(beaconManager, workInfo)
        }
    }

    /**
     * Both SUCCEEDED and FAILED drain the queue, so a failed worker still leads to delivery,
     * filtered by hasExceededLimit. ENQUEUED, RUNNING and the other states only log.
     */
    private fun onContentSendLimitState(beaconManager: BeaconManager, workInfo: WorkInfo?) {
        workInfo ?: return
        DebugLog.logger.debug(TAG, "enqueueContentSendLimit() ContentSendLimitWorker state -> ${workInfo.state}")
        if (workInfo.state == WorkInfo.State.SUCCEEDED || workInfo.state == WorkInfo.State.FAILED ) {
            if (workInfo.state == WorkInfo.State.FAILED) {
                DebugLog.logger.debug(TAG, "enqueueContentSendLimit() Reason -> " + workInfo.outputData.getString(FailureKey.FAILURE_REASON.getKey()))
            }
            // 完了した場合のみ実行
            beaconManager.handleWaitingBeaconContentInfos()
        }

    }

    /**
     * PIで設定したPendingIntentのScanを実行する為の情報を返却
     */
    fun createScanPendingIntent(): PendingIntent {
        // The system adds scan results to the delivered intent, so on API 31 and later the
        // PendingIntent is declared mutable; FLAG_UPDATE_CURRENT keeps one PendingIntent for this
        // component and action.
        val intent = Intent(context, BleScanBroadcastReceiver::class.java)
        intent.action = BleScanBroadcastReceiver.ACTION_PROCESS_UPDATES
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12 以降なら FLAG_MUTABLE を使う
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        } else {
            // それ以前は FLAG_UPDATE_CURRENT のみ
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        // Request code 0 with the same component and action always yields an equal PendingIntent.
        // That is what lets stopScan cancel the scan started with the one built for startScan.
        return PendingIntent.getBroadcast(context, 0, intent, flags)
    }

    /**
     * For each queued entry this keeps only the contents still under their limit and shows a
     * notification for each kept one when the manager is initialized and the channel is enabled.
     * It then narrows groups and entries to the kept contents and calls the listener. When reached
     * from onContentSendLimitState it runs on the main thread, where LiveData delivers observer
     * calls.
     */
    fun handleWaitingBeaconContentInfos() {
        DebugLog.logger.debug(TAG, "handleWaitingBeaconContentInfos")
        val userStatus = UserStatusDao.getInstance().getUserStatus()

        // Listener callbacks and notifications below run while waitingLock is held. Any other
        // thread calling enqueueContentSendLimitAndPushNotify in the meantime blocks until the
        // whole queue is drained and cleared.
        synchronized(waitingLock) {
            DebugLog.logger.debug(TAG, "waitingBeaconContentInfos.size: ${waitingBeaconInfos.size}")
            for (waitingBeaconInfo in waitingBeaconInfos) {
                DebugLog.logger.debug(TAG, "beaconId: ${waitingBeaconInfo.getBeaconId()}")
                val filteredContents = mutableListOf<ContentInfo>()
                for (contentInfo in waitingBeaconInfo.getContents()) {
                    DebugLog.logger.debug(TAG, "contentId: ${contentInfo.getId()}")
                    // Contents are checked one by one in order. For example, three contents with
                    // the second over its limit yield a list of the first and third.
                    if (!GeoDao.getInstance().hasExceededLimit(contentInfo.getId())) {
                        DebugLog.logger.debug(TAG, "上限超えてないのでPush処理実行 contentId: ${contentInfo.getId()}")
                        filteredContents.add(contentInfo)

                        // Pushを表示
                        if (bbManager.initialized && JsonFields.isNotificationEnabled(context, pushNotifier.channelId)) {
                            pushNotifier.registerBeaconContentNotification(waitingBeaconInfo.getBeaconId(), contentInfo)
                        }
                    } else {
                        DebugLog.logger.debug(TAG, "上限超えてるのでPushしない contentId: ${contentInfo.getId()}")
                    }
                }

                // filterContentGroups takes the result of filterUserGroups, so entries must be
                // narrowed before groups.
                val contentGroups = waitingBeaconInfo.getGroups().map { JsonFields.toGroupInfo(it) }

                val entrys = waitingBeaconInfo.getUserGroups().map { JsonFields.toUserGroupInfo(it) }

                // 上限超えされていないね　前提の情報に加工
                val selectedContentEntrys = JsonFields.filterUserGroups(entrys, filteredContents)
                val selectedContentGroups = JsonFields.filterContentGroups(contentGroups, selectedContentEntrys, filteredContents)


                // A maskBeaconId of 1 hides the beacon id (sent as 0), and a maskRssi of 1 hides
                // the RSSI (sent as 0). The values stay unmasked inside the queue.
                val callbackBeaconId = if (userStatus.getMaskBeaconId() == 1) 0L else waitingBeaconInfo.getBeaconId()
                val callbackRssi = if (userStatus.getMaskRssi() == 1) 0 else waitingBeaconInfo.getRssi()

                // ENTER passes rssi and attributes; EXIT passes neither. With no listener set, the
                // entry is still consumed and its notifications are still shown.
                if (waitingBeaconInfo.getEvent() == BeaconEvent.ENTER) {
                    bbManager.listener?.sendEnter(callbackBeaconId, callbackRssi, selectedContentGroups, selectedContentEntrys, filteredContents, waitingBeaconInfo.getAttributes())
                } else if (waitingBeaconInfo.getEvent() == BeaconEvent.EXIT) {
                    bbManager.listener?.sendExit(callbackBeaconId, selectedContentGroups, selectedContentEntrys, filteredContents)
                }
            }
            // The queue is cleared inside the same lock as the loop, so an entry added by another
            // thread can't arrive between the loop and the clear and then be lost.
            waitingBeaconInfos.clear()
        }

        // 非同期ログ送信が無効な場合、即時送信でログを送信する
        val config = SdkConfigDao.getInstance().getSdkConfig()
        if (!config.getDisableRealtimeSendLogs()) {
            DebugLog.logger.debug(TAG, "handleWaitingBeaconContentInfosからのenqueueSendLogs")
            bbManager.enqueueSendLogs()
        }
    }



    /**
     * Beacon属性HashMap作成処理
     * @return HashMap
     */
    private fun createBeaconAttributes(beacon: DetectedBeacon, attributeParams: String): HashMap<String, String> {
        // Builds one map key per comma-separated name in attributeParams. latitude, longitude and
        // altitude come from the beacon's own fields as text; every other name is looked up in the
        // attributes JSON and gets "" when missing or when there is no JSON. For example,
        // "latitude,floor" with {"floor":"3"} maps floor to "3". Names are not trimmed, so "
        // floor" is a different key. Any exception is printed and the map is returned as filled so
        // far, which is empty when the JSON can't be parsed.
        DebugLog.logger.debug(TAG, "createBeaconAttributesHashMap() start")
        val attributes = HashMap<String, String>()
        val attributeList = attributeParams.split(",")

        DebugLog.logger.debug(TAG, "getBeaconAttributes attributeParams:" + attributeParams + " attributesJson:" + beacon.getAttributesJson())

        try {
            var jsonObject: JSONObject? = null

            if(beacon.getAttributesJson() != null && beacon.getAttributesJson()!!.isNotEmpty()) {
                jsonObject = JSONObject(beacon.getAttributesJson())
            }

            for (param in attributeList) {
                if (param == "altitude") {
                    attributes["altitude"] = beacon.getAltitude().toString()
                    DebugLog.logger.debug(TAG, "  put altitude:" + attributes["altitude"])
                } else if (param == "longitude") {
                    attributes["longitude"] = beacon.getLongitude().toString()
                    DebugLog.logger.debug(TAG, "  put longitude:" + attributes["longitude"])
                } else if (param == "latitude") {
                    attributes["latitude"] = beacon.getLatitude().toString()
                    DebugLog.logger.debug(TAG, "  put latitude:" + attributes["latitude"])
                } else {
                    // JSONObject.getString coerces numbers and booleans to text, so non-string
                    // attribute values are still returned.
                    val attribute = if (jsonObject != null && jsonObject.has(param)) {
                        jsonObject.getString(param)
                    } else {
                        ""
                    }
                    attributes[param] = attribute
                    DebugLog.logger.debug(TAG, "  put $param:" + attribute)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        DebugLog.logger.debug(TAG, "createBeaconAttributesHashMap() end")
        return attributes
    }

    // ワイルドカードビーコン情報取得キューイング（内部用）
    private fun enqueueGetWildcardBeaconInfo(cachedBeacon: Beacon?, rssi: Int, txPower: Int, wildcardBeaconId: Long) {
        // Sends the fields of the cached sighting to WildcardBeaconWorker. With
        // ExistingWorkPolicy.APPEND, each request is chained behind any queued one under the same
        // name, so inquiries run in arrival order, and a request whose predecessor failed is
        // marked failed too. The rssi, txPower and wildcardBeaconId arguments are not sent to the
        // worker; the observer holds them for onWildcardBeaconState.
        DebugLog.logger.debug(TAG, "enqueueGetWildcardBeaconInfo() start")
        FileLogger.helper.writeLog(context, "enqueueGetWildcardBeaconInfo")

        if (cachedBeacon == null) {
            DebugLog.logger.debug(TAG, "enqueueGetWildcardBeaconInfo() cachedBeacon is null.")
        } else {
            val workManager = WorkManager.getInstance(context)

            val workRequestBuilder = OneTimeWorkRequest.Builder(WildcardBeaconWorker::class.java).setConstraints(AppConstants.getConstraints())

            // Accuracy and distance are widened to Double and timeLag is narrowed to Int so that
            // Data can store them.
            val data = Data.Builder().putAll(mapOf(
                WildcardBeaconKey.UUID.getKey() to cachedBeacon.getUuid(),
                WildcardBeaconKey.MAJOR.getKey() to cachedBeacon.getMajor(),
                WildcardBeaconKey.MINOR.getKey() to cachedBeacon.getMinor(),
                WildcardBeaconKey.RSSI.getKey() to cachedBeacon.getRssi(),
                WildcardBeaconKey.LATITUDE.getKey() to cachedBeacon.getLatitude(),
                WildcardBeaconKey.LONGITUDE.getKey() to cachedBeacon.getLongitude(),
                WildcardBeaconKey.ALTITUDE.getKey() to cachedBeacon.getAltitude(),
                WildcardBeaconKey.ADDRESS.getKey() to cachedBeacon.getAddress(),
                WildcardBeaconKey.ACCURACY_HORIZONTAL.getKey() to cachedBeacon.getAccuracy().toDouble(),
                WildcardBeaconKey.ACCURACY_ALTITUDE.getKey() to cachedBeacon.getVerticalAccuracy().toDouble(),
                WildcardBeaconKey.TIMELAG.getKey() to cachedBeacon.getTimelag().toInt(),
                WildcardBeaconKey.DETECTED_DISTANCE.getKey() to cachedBeacon.getDetectedDistance().toDouble()
            )).build()

            val workRequest = workRequestBuilder.setInputData(data).build()
            workManager.enqueueUniqueWork("jp.valnerio.worker.api.apikey.WildcardBeaconWorker", ExistingWorkPolicy.APPEND, workRequest)

            Handler(Looper.getMainLooper()).post {
                observeWildcardBeaconInfo(workManager, workRequest, this, cachedBeacon, rssi, txPower, wildcardBeaconId) }
        }

        DebugLog.logger.debug(TAG, "enqueueGetWildcardBeaconInfo() end")
    }



    private fun observeWildcardBeaconInfo(workManager: WorkManager, workRequest: OneTimeWorkRequest, beaconManager: BeaconManager, cachedBeacon: Beacon, rssi: Int, txPower: Int, wildcardBeaconId: Long) {
        workManager.getWorkInfoByIdLiveData(workRequest.id).observeForever { workInfo -> onWildcardBeaconState(beaconManager, cachedBeacon, rssi, txPower, wildcardBeaconId, workInfo) }
    }

    /**
     * SUCCEEDED with a positive beacon id in the output continues in onWildcardBeaconInfoResponse.
     * A missing id reads as -1 and, like 0, is logged as an unknown ENTER from the cached row.
     * Every state other than SUCCEEDED writes the failure-reason line to the file log.
     */
    private fun onWildcardBeaconState(beaconManager: BeaconManager, cachedBeacon: Beacon, rssi: Int, txPower: Int, wildcardBeaconId: Long, workInfo: WorkInfo?) {
        workInfo ?: return

        DebugLog.logger.debug(TAG, "enqueueGetWildcardBeaconInfo() WildcardBeaconWorker state -> ${workInfo.state}")
        FileLogger.helper.writeLog(context, "WildcardBeaconWorker state -> ${workInfo.state}")

        if (workInfo.state == WorkInfo.State.SUCCEEDED) {
            val beaconId: Long = workInfo.outputData.getLong(WildcardBeaconResultKey.SUCCESS_BEACON_ID.getKey(), -1)
            if (beaconId > 0) {
                // APIからビーコン情報が返却された場合
                FileLogger.helper.writeLog(context, "サーバーからビーコン情報が返却された beaconId:$beaconId")
                beaconManager.onWildcardBeaconInfoResponse(beaconId, cachedBeacon, rssi, txPower, wildcardBeaconId)
            } else {
                // APIから不明ビーコンとして返却された場合
                FileLogger.helper.writeLog(context, "不明ビーコンとしてEnterログ記録")

                DebugLog.logger.info(TAG, "不明ビーコンとしてEnterログ記録 ${cachedBeacon.getUuid()} ${cachedBeacon.getMajor()}/${cachedBeacon.getMinor()} ${cachedBeacon.getAddress()}")
                // Values come from the cached row, and the distance is recomputed from the rssi
                // and txPower captured at detection.
                SQLiteManager.getInstance().insertBeaconLogWithUuid(
                    BeaconTargetType.NOT_TARGET_BEACON, BeaconEvent.ENTER, (cachedBeacon.getLastDetected() ?: System.currentTimeMillis())/1000,
                    cachedBeacon.getUuid() ?: "", cachedBeacon.getMajor() ?: 0, cachedBeacon.getMinor() ?: 0, cachedBeacon.getAddress() ?: "",
                    cachedBeacon.getLatitude() ?: 0.0, cachedBeacon.getLongitude() ?: 0.0, cachedBeacon.getAltitude() ?: 0.0, cachedBeacon.getAccuracy(), cachedBeacon.getVerticalAccuracy(), cachedBeacon.getTimelag(), rssi, JsonFields.calculateDistance(rssi, txPower).toFloat())
            }
        } else {
            FileLogger.helper.writeLog(context, "WildcardBeaconWorker FAILED Reason -> ${workInfo.outputData.getString(WildcardBeaconResultKey.FAILURE_REASON.getKey())}")
        }
    }

    /**
     * One queued event for the send-limit step. It holds the beacon id and rssi unmasked; masking
     * is applied only when the listener is called.
     */
    private class WaitingBeaconInfo(
        private val beaconId: Long,
        private val event: BeaconEvent,
        private val rssi: Int,
        private val contents: List<ContentInfo>,
        private val groups: List<BeaconGroup>,
        private val usergroups: List<BeaconContentEntry>,
        private val attributes: Map<String, String>,
    ) {
        fun getBeaconId() = beaconId

        fun getEvent() = event

        fun getRssi() = rssi

        fun getContents() = contents

        fun getGroups() = groups

        fun getUserGroups() = usergroups

        fun getAttributes() = attributes
    }

    companion object {
        @Volatile
        private var instance: BeaconManager? = null

        /**
         * 自身のインスタンス
         */
        fun getInstance(context: Context): BeaconManager {
            // Double-checked locking: the @Volatile field lets the fast path see a fully built
            // instance, and the synchronized block keeps two threads from constructing one each.
            // The context from the first call is kept; later context arguments are ignored.
            return instance
                ?: synchronized(this) {
                    instance ?: BeaconManager(context).also { instance = it }
                }
        }
    }
}
