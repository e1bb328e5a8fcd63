/*
 * Selects beacon and geofence content for an enter or exit event and turns the chosen content into
 * Android notifications, then shows that content when the notification is tapped. The get…Contents
 * methods walk each beacon group and its entries. They keep records whose event code, publish
 * period, send settings, popup interval and battery threshold all pass, and turn each into a
 * ContentInfo. registerBeaconContentNotification posts a notification whose tap intent carries the
 * content, logs a PUSH entry and stores the show time in shared preferences, which later
 * popup-interval checks read. When the tap's extras come back, showLocalContent checks the creator
 * package, opens a browser, web view or popup, and logs a VIEW entry. showContentFromJson posts a
 * notification with a downloaded picture and a cropped square icon on a background task.
 */
package notification

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import androidx.core.app.NotificationCompat
import app.content.ContentInfo
import app.content.PendingIntentInfo
import app.database.BbSettingsDao
import app.database.GeoDao
import app.database.HolidayDao
import app.database.SQLiteManager
import app.database.UserStatusDao
import app.http.DebugLog
import app.http.JsonFields
import preference.PreferenceProvider
import jp.valnerio.activity.BbPopupActivity
import jp.valnerio.activity.BbRichPushActivity
import config.AppConstants
import entity.BeaconGroup
import entity.ContentInfo as ContentRecord
import entity.DetectedBeacon
import entity.GeofenceInfo
import enums.BeaconEvent
import enums.ContentSource
import enums.ExtraKey
import style.PopupStyle
import delegate.StringPreference
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import kotlin.math.roundToInt

/**
 * Built only through getInstance, so the context passed on the first call is kept for every later
 * caller.
 */
class BeaconNotificationManager private constructor(private val context: Context) {

    // Android標準の通知機構
    private val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    // 各種設定値を保管する
    private val preferences: SharedPreferences = PreferenceProvider.getPreferences(context)

    /**
     * channelId is delegated to this preference-backed store, so both notification builders read
     * the stored id. createNotificationChannel assigns the id here after creating the channel.
     */
    private val channelIdStore =
        StringPreference(preferences, "jp.valnerio.logic.channel.notification.channel.id", AppConstants.notificationChannelId)
    var channelId: String by channelIdStore

    // 通知用情報
    var iconResId: Int = 0
    /**
     * Passed to builder.color unchanged. A value of 0 is not replaced by any fallback, unlike
     * iconResId, where 0 means the app icon is used.
     */
    var accentColor: Int = 0
    /**
     * Applied as the notification sub text only when non-empty.
     */
    var subText: String = ""


    /**
     * Runs once per instance. The old channel is removed before this instance posts anything. The
     * channel API exists only from Android 8, hence the version check.
     */
    init {
        DebugLog.logger.debug("BbNotificationManager", "constructor start")
        // Android 8 以上では旧チャンネルを削除する
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            removeOldChannel()
        }
        DebugLog.logger.debug("BbNotificationManager", "constructor end")
    }

    /**
     * ダイアログボックスを表示するActivityを起動する
     *
     * @param title ポップアップダイアログのタイトル
     * @param message ポップアップダイアログのメッセージ
     */
    private fun launchPopup(title: String, message: String) {
        DebugLog.logger.debug("BbNotificationManager", "launchPopup() start")

        // インテントを生成する
        val intent = Intent(this.context, BbPopupActivity::class.java)
        // The context may not be an Activity, and starting an activity from a non-Activity context
        // needs FLAG_ACTIVITY_NEW_TASK.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra(BbPopupActivity.Companion.DialogKey.DIALOG_TITLE.key, title)
        intent.putExtra(BbPopupActivity.Companion.DialogKey.DIALOG_MESSAGE.key, message)
        // Title, message and style reach BbPopupActivity only through these extras, under its own
        // DialogKey names.
        intent.putExtra(BbPopupActivity.Companion.DialogKey.DIALOG_STYLE.key, PopupStyle.POPUP)
        // ダイアログボックス用のActivityを起動する
        context.startActivity(intent)
        DebugLog.logger.debug("BbNotificationManager", "launchPopup() end")
    }

    /**
     * ウェブビューを表示するActivityを起動する
     *
     * @param url 通信先URL
     */
    private fun launchWebView(url: String) {
        DebugLog.logger.debug("BbNotificationManager", "launchWebView() start")

        // インテントを生成する
        val intent = Intent(this.context, BbRichPushActivity::class.java)
        // Same NEW_TASK requirement as launchPopup. The URL has already been passed through
        // resolveUrl by showLocalContent.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // リッチプッシュ表示に必要な情報を保持させる
        intent.putExtra(BbRichPushActivity.Companion.ExtraKey.CONTENT_RICH_URL.key, url)
        // リッチプッシュ表示用Activityを起動する
        context.startActivity(intent)
        DebugLog.logger.debug("BbNotificationManager", "launchWebView() end")
    }

    /**
     * ログ情報を保持する
     *
     * @param type 表示／通知を示す値
     * @param contentId コンテンツID
     * @param beaconId ビーコンID
     * @param beaconGroupId ビーコングループID
     * @param affiliationCode ユーザーグループID
     */
    private fun registerContentLog(
        type: ContentSource, contentId: Long, beaconId: Long,
        beaconGroupId: Long, affiliationCode: Long
    ) {
        DebugLog.logger.debug("BbNotificationManager", "registerContentLog() start")

        // Uses the last stored position fields and time from the user status, so the log records
        // where the user was last seen, not a fresh fix.
        val userStatus = UserStatusDao.getInstance().getUserStatus()
        // locationTime must be in milliseconds. A status updated 90,000 ms ago logs an age of 90
        // seconds.
        val timeLag = (System.currentTimeMillis() - userStatus.locationTime.toLong()) / 1000
        // Battery level is taken at log time, so PUSH and VIEW entries for the same content can
        // carry different levels.
        val level = JsonFields.batteryLevel(context)
        // Time is passed in seconds from JsonFields.nowSeconds, alongside the position fields, the
        // location age in seconds and the battery level.
        SQLiteManager.getInstance().insertContentsLogIfNew(
            type, contentId, beaconId, beaconGroupId, affiliationCode,
            JsonFields.nowSeconds(), userStatus.lastLat, userStatus.lastLon, userStatus.lastAlt,
            userStatus.lastAccuracy, userStatus.lastVerticalAccuracy, timeLag, level
        )

        DebugLog.logger.debug("BbNotificationManager", "registerContentLog() end")
    }


    /**
     * Androidの通知を生成する（画像付き）
     *
     * @param beaconId  ビーコンID
     * @param contentInfo コンテンツ情報
     */
    private fun registerContentNotification(beaconId: Long, contentInfo: ContentInfo) {
        DebugLog.logger.debug("BbNotificationManager", "registerContentNotification() start")

        // The tap target is the app's launcher activity. If the package has no launch intent, or
        // it has no component, the method returns and nothing is posted.
        val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        if (launchIntent == null) {
            Log.d("BbNotificationManager", "lunchIntent is null.")
            DebugLog.logger.debug("BbNotificationManager", "registerContentNotification() end")
            return
        }
        val className = launchIntent.component?.className
        if (className == null) {
            Log.d("BbNotificationManager", "className is null.")
            DebugLog.logger.debug("BbNotificationManager", "registerContentNotification() end")
            return
        }

        // 通知がタップされた時に起動するActivityのクラス名を設定
        val intent = Intent()
        // An explicit class name plus NEW_TASK or CLEAR_TOP reopens the launcher activity. The
        // extras carry the beacon id, the content and the creator info, which showLocalContent
        // reads back and checks.
        intent.setClassName(context.packageName, className)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtra(ExtraKey.BEACON_ID.key, beaconId)
        intent.putExtra(ExtraKey.CONTENT.key, contentInfo)
        intent.putExtra(ExtraKey.NOTIFICATION_CREATOR.key, PendingIntentInfo.create(context))

        // ユニークなIDを生成する
        val notificationId = nextNotificationId()
        // 通知アイコンが未設定の場合は、アプリのアイコンを使用する
        val iconResId =
            if (this.iconResId == 0) context.applicationInfo.icon else this.iconResId

        // 通知を作成する
        val builder = NotificationCompat.Builder(context, channelId)
        // The request code comes from a further call to the time-based generator, separate from
        // notificationId. FLAG_IMMUTABLE keeps the extras fixed as set here.
        builder.setContentIntent(
            PendingIntent.getActivity(
                context, nextNotificationId(), intent,
                PendingIntent.FLAG_IMMUTABLE
            )
        )
        builder.setContentTitle(contentInfo.title)
        builder.setSmallIcon(iconResId)
        builder.color = this.accentColor
        builder.setTicker(contentInfo.title)
        builder.setContentText(contentInfo.message)
        builder.setWhen(System.currentTimeMillis())
        // 優先度は「高」にしておく
        builder.priority = NotificationCompat.PRIORITY_HIGH
        // サウンド、バイブレーション、ライト ON
        builder.setDefaults(Notification.DEFAULT_ALL)
        // Tapping removes the notification from the shade.
        builder.setAutoCancel(true)
        // SubTextが設定されている場合は適用する
        if (subText.isNotEmpty()) {
            builder.setSubText(subText)
        }
        // 画像処理
        val images = downloadImage(
            resolveUrl(contentInfo.imageUrl), contentInfo.thumbnailRect
        )
        // The big-picture style is attached only when the full image downloaded and decoded.
        // Otherwise a plain text notification is posted.
        if (images.first != null) {
            val bigPictureStyle = NotificationCompat.BigPictureStyle(builder)
            bigPictureStyle.bigPicture(images.first as Bitmap)
            bigPictureStyle.setBigContentTitle(contentInfo.title)
            bigPictureStyle.setSummaryText(contentInfo.message)
        }
        if (images.second != null) {
            // The second element is the square crop from downloadImage, at least 64 dp on each
            // side, shown as the large icon.
            builder.setLargeIcon(images.second)
        }
        // 通知を生成する
        val notification = builder.build()

        // 通知を表示する
        this.notificationManager.notify(notificationId, notification)

        DebugLog.logger.debug("BbNotificationManager", "registerContentNotification() end")
    }

    /**
     * Androidの通知を生成する
     *
     * @param beaconId  ビーコンID
     * @param contentInfo コンテンツ情報
     */
    private fun registerLocalContentNotification(beaconId: Long, contentInfo: ContentInfo) {
        // Builds the same tap intent and notification as registerContentNotification, without the
        // image step. It does no network I/O, so registerBeaconContentNotification can call it
        // directly on the caller's thread.
        DebugLog.logger.debug("BbNotificationManager", "registerLocalContentNotification() start")

        val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        if (launchIntent == null) {
            Log.d("BbNotificationManager", "lunchIntent is null.")
            DebugLog.logger.debug("BbNotificationManager", "registerContentNotification() end")
            return
        }
        val className = launchIntent.component?.className
        if (className == null) {
            Log.d("BbNotificationManager", "className is null.")
            DebugLog.logger.debug("BbNotificationManager", "registerContentNotification() end")
            return
        }

        // 通知がタップされた時に起動するActivityのクラス名を設定
        val intent = Intent()
        intent.setClassName(context.packageName, className)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtra(ExtraKey.BEACON_ID.key, beaconId)
        intent.putExtra(ExtraKey.CONTENT.key, contentInfo)
        intent.putExtra(ExtraKey.NOTIFICATION_CREATOR.key, PendingIntentInfo.create(context))

        // ユニークなIDを生成する
        val notificationId = nextNotificationId()
        // 通知アイコンが未設定の場合は、アプリのアイコンを使用する
        val iconResId =
            if (this.iconResId == 0) context.applicationInfo.icon else this.iconResId

        // 通知を作成する
        val builder = NotificationCompat.Builder(context, channelId)
        builder.setContentIntent(
            PendingIntent.getActivity(
                context, nextNotificationId(), intent,
                PendingIntent.FLAG_IMMUTABLE
            )
        )
        builder.setContentTitle(contentInfo.title)
        builder.setSmallIcon(iconResId)
        builder.color = this.accentColor
        builder.setTicker(contentInfo.title)
        builder.setContentText(contentInfo.message)
        builder.setWhen(System.currentTimeMillis())
        // 優先度は「高」にしておく
        builder.priority = NotificationCompat.PRIORITY_HIGH
        // サウンド、バイブレーション、ライト ON
        builder.setDefaults(Notification.DEFAULT_ALL)
        builder.setAutoCancel(true)
        // SubTextが設定されている場合は適用する
        if (subText.isNotEmpty()) {
            builder.setSubText(subText)
        }
        // 通知を生成する
        val notification = builder.build()

        // 通知を表示する
        this.notificationManager.notify(notificationId, notification)

        DebugLog.logger.debug("BbNotificationManager", "registerLocalContentNotification() end")
    }

    /**
     * 旧バージョンの通知チャンネルを削除する
     */
    private fun removeOldChannel() {
        // Called only from init under the Android 8 check. getNotificationChannel returns null
        // when the channel is absent, so deletion happens only for a channel that exists.
        DebugLog.logger.debug("BbNotificationManager", "removeOldChannel() start")
        val oldChannel =
            notificationManager.getNotificationChannel(AppConstants.oldNotificationChannelId)
        if (oldChannel != null) {
            DebugLog.logger.debug("BbNotificationManager", "removeOldChannel(): delete channel")
            notificationManager.deleteNotificationChannel(AppConstants.oldNotificationChannelId)
        }
        DebugLog.logger.debug("BbNotificationManager", "removeOldChannel() end")
    }

    /**
     * URLに含まれるバージョン番号のプレースホルダーを置換する
     *
     * @param src 置換前URL
     * @return 置換後URL（失敗時は置換前URL）
     */
    private fun resolveUrl(src: String): String {
        // If decoding or replacement throws, the original src is returned unchanged, with neither
        // step applied.
        var url = src
        try {
            // 置換前URLをデコードする
            val decodedUrl = URLDecoder.decode(url, "UTF-8")
            Log.d("BbNotificationManager", "decodedUrl:$decodedUrl")
            // URLのバージョン番号を置換する
            val bbSettings = BbSettingsDao.getInstance().getBbSettings()
            // URLDecoder also turns '+' into a space, so a literal plus in the stored URL does not
            // survive. For example, "a%2Fb" becomes "a/b" before the placeholder is replaced with
            // the SDK version.
            url = decodedUrl.replace(
                AppConstants.versionPlaceholder, AppConstants.getSdkVersion()
            )
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return url
    }

    /**
     * バッテリー残量から配信可否を判断する
     *
     * @param batteryThreshold バッテリー残量閾値
     * @return 配信可の場合は true
     */
    private fun checkBatteryThreshold(batteryThreshold: Float): Boolean {
        // A negative level means the status is unknown, and it blocks delivery when a threshold is
        // set.
        val level = JsonFields.batteryLevel(context)
        DebugLog.logger.debug(
            "BbNotificationManager", "checkBatteryThreshold " +
                    "batteryThreshold:" + batteryThreshold + " level:" + level
        )
        // Delivery is allowed only at or below a positive threshold. With threshold 30: level 25
        // gives true, level 30 gives true, level 80 gives false, and level -1 gives false. A
        // threshold of 0 or less always gives true.
        return if (batteryThreshold > 0) {
            // 閾値が 0% を超えた場合、ステータスを判断する
            if (level < 0 || level > batteryThreshold) {
                // ステータスが不明の場合は配信不可
                // 電池残量が閾値より多い場合は配信不可
                false
            } else true
        } else true
        // 閾値が 0％以下の場合はステータスに関係なく配信可
    }

    /**
     * ポップアップ表示が可能かどうかを判断する
     *
     * @param contentId コンテンツID
     * @param popupInterval コンテンツ配信間隔 (0: コンテンツ1回のみ, 1: 1日1回, 2: 毎回)
     * @return ポップアップ表示可能な場合は true、不可の場合は false
     */
    private fun isPopupAllowed(contentId: Long, popupInterval: Int): Boolean {
        // The key is "popup_<id>" and holds seconds written by savePopupShown. A missing key reads
        // as 0, meaning never shown.
        val key = String.format(popupKeyFormat, contentId)
        val lastShown = preferences.getInt(key, 0)
        when (popupInterval) {
            // Interval 0 allows the content only if it was never shown. Once savePopupShown has
            // run for this id, it falls through to false.
            0 -> {
                if (lastShown == 0) return true
            }
            // Interval 1 compares calendar dates in the device's default time zone. Seconds become
            // milliseconds through a Long multiply, so the Int never overflows. A never-shown
            // value of 0 maps to the epoch date and so passes.
            1 -> {
                val lastShownDate = Calendar.getInstance()
                lastShownDate.timeInMillis = lastShown * 1000L
                val today = Calendar.getInstance()
                val day = lastShownDate[Calendar.DAY_OF_MONTH] == today[Calendar.DAY_OF_MONTH]
                val month = lastShownDate[Calendar.MONTH] == today[Calendar.MONTH]
                val year = lastShownDate[Calendar.YEAR] == today[Calendar.YEAR]
                return !(day && month && year)
            }
            2 -> {
                return true
            }
        }
        // Reached for any interval other than 0, 1 or 2, and for interval 0 once the content has
        // been shown.
        return false
    }

    /**
     * 次の通知IDを生成する
     *
     * @return 通知ID (現在時刻から生成)
     */
    private fun nextNotificationId(): Int {
        // Current milliseconds modulo Int.MAX_VALUE always fit a non-negative Int. Two calls in
        // the same millisecond give the same value, and notify with an id that is already showing
        // replaces that notification.
        return (System.currentTimeMillis() % Int.MAX_VALUE).toInt()
    }

    /**
     * Web上の画像をダウンロードする
     *
     * @param imageUrl イメージURL
     * @param thumbnailRect サムネイルの矩形（セミコロン区切りの割合指定）
     * @return 元画像とサムネイル画像のビットマップ
     */
    private fun downloadImage(
        imageUrl: String?, thumbnailRect: String?
    ): Pair<Bitmap?, Bitmap?> {
        // Returns (full image, square thumbnail). Both are null for an empty URL, no network, an
        // undecodable body, an I/O failure or a bad thumbnail rect. Network I/O runs on the
        // calling thread.
        DebugLog.logger.debug("BbNotificationManager", "downloadImage() start")
        // imageURLの指定が無い時はnullを返す
        if (imageUrl == null || imageUrl.isEmpty()) {
            DebugLog.logger.debug("BbNotificationManager", "downloadImage() end")
            return Pair<Bitmap?, Bitmap?>(null, null)
        }

        // 通信使用不可状態はnullを返す
        if (!this.isNetworkConnected()) {
            DebugLog.logger.debug("BbNotificationManager", "downloadImage() network is disabled.")
            DebugLog.logger.debug("BbNotificationManager", "downloadImage() end")
            return Pair<Bitmap?, Bitmap?>(null, null)
        }

        // イメージを取得する
        try {
            // 画像をダウンロードする
            val url = URL(imageUrl)
            val conn = url.openConnection() as HttpURLConnection
            conn.doInput = true
            conn.connect()
            // use closes the stream after decoding. decodeStream gives null when the body is not a
            // decodable image.
            val wideImage = conn.inputStream.use { BitmapFactory.decodeStream(it) }

            if (null == wideImage) {
                // 画像が無い場合はnullを返す
                DebugLog.logger.debug("BbNotificationManager", "downloadImage() end")
                return Pair<Bitmap?, Bitmap?>(null, null)
            }
            // サムネイルイメージの作成
            // 通知領域に表示される矩形を指定（割合指定）
            //  サーバ指定が無い場合のデフォルト=左:0.25 上:0 幅:0.5 高さ:1
            var rectLeft = 0.25
            var rectTop = 0.0
            var rectWidth = 0.5
            var rectHeight = 1.0
            // The rect is "left;top;width;height" as fractions of the image. Anything without
            // exactly four parts keeps the defaults. A non-number part throws
            // NumberFormatException, which the IllegalArgumentException handler below catches.
            if (thumbnailRect != null && thumbnailRect.isNotEmpty()) {
                val rectAry = thumbnailRect.split(";")
                if (4 == rectAry.size) {
                    rectLeft = rectAry[0].toDouble()
                    rectTop = rectAry[1].toDouble()
                    rectWidth = rectAry[2].toDouble()
                    rectHeight = rectAry[3].toDouble()
                }
            }
            // 画像サイズとRect値を掛け合わせてサムネイルサイズを算定
            rectLeft *= wideImage.width.toDouble()
            // The fractions become pixels here. With the defaults on a 1000x300 image: left 250,
            // top 0, width 500, height 300.
            rectTop *= wideImage.height.toDouble()
            rectWidth *= wideImage.width.toDouble()
            rectHeight *= wideImage.height.toDouble()
            // サムネイルRectを正方形に補正
            //   短い辺に合わせて中央を切り出す
            if (rectWidth < rectHeight) {
                // Crops the longer side to the shorter one, centred. In the 1000x300 example,
                // height 300 is less than width 500, so left becomes 250 + 100 = 350 and width
                // becomes 300, giving a 300x300 crop at x=350.
                rectTop += (rectHeight - rectWidth) / 2
                rectHeight = rectWidth
            } else if (rectHeight < rectWidth) {
                rectLeft += (rectWidth - rectHeight) / 2
                rectWidth = rectHeight
            }
            // 決定したサイズでサムネイル生成
            val thumbImage = Bitmap.createBitmap(
                wideImage, rectLeft.roundToInt(),
                rectTop.roundToInt(), rectWidth.roundToInt(),
                rectHeight.roundToInt()
            )

            // 固定サイズでのイメージを取得する(dip単位)
            //  イメージ(サムネイル)が小さい場合は64dipにスケーリングする
            val width = (context.resources.displayMetrics.density * 64).roundToInt()
            // 64 dp in pixels, for example 192 at density 3. Thumbnails narrower than that are
            // scaled up to a square, without filtering. Wider ones are kept as cropped and never
            // scaled down.
            val res = if (width > thumbImage.width) {
                Bitmap.createScaledBitmap(thumbImage, width, width, false)
            } else {
                thumbImage
            }
            return Pair(wideImage, res)
        } catch (e: IOException) {
            // 失敗時はnullを返す
            Log.w("BbNotificationManager", "failed to download image.")
            Log.w("BbNotificationManager", e)
            DebugLog.logger.debug("BbNotificationManager", "downloadImage end")
            return Pair<Bitmap?, Bitmap?>(null, null)
        } catch (e: IllegalArgumentException) {
            // A thumbnail rect with a non-number or reaching outside the image gives no images.
            return Pair<Bitmap?, Bitmap?>(null, null)
        }
    }

    /**
     * グループ配下のビーコン要素から条件に一致する eventCode の enter コンテンツを収集する
     * @param groups ビーコングループリスト
     * @param eventCode イベントコード
     */
    private fun collectContents(
        groups: List<BeaconGroup>,
        eventCode: BeaconEvent,
    ): List<ContentInfo> {
        // The holiday flag is read once per call and shared by every record. Group-level
        // conditionalContents are added with user group id 0, then each entry's with its own
        // userGroupId, in group order.
        val list = mutableListOf<ContentInfo>()
        val holidayFlag = HolidayDao.getInstance().isHoliday(JsonFields.todayDate())
        for (group in groups) {
            // グループのエンターコンテンツをリストに追加する
            addMatchingContents(list, group.conditionalContents, eventCode, holidayFlag, group.groupId, 0L)
            // グループ配下のエンターコンテンツをリストに追加する
            for (entry in group.entries) {
                addMatchingContents(list, entry.conditionalContents, eventCode, holidayFlag, group.groupId, entry.userGroupId)
            }
        }
        return list
    }

    /**
     * グループ配下のビーコン要素から条件に一致する eventCode の exit コンテンツを収集する。
     * 仕様は enter と同様。
     * @param groups ビーコングループリスト
     * @param eventCode イベントコード
     */
    private fun collectExitContents(
        groups: List<BeaconGroup>,
        eventCode: BeaconEvent
    ): List<ContentInfo> {
        // Walks groups exactly like collectContents but reads the contents lists instead of
        // conditionalContents. Entries keep their userGroupId and group-level records get 0.
        val list = mutableListOf<ContentInfo>()
        val holidayFlag = HolidayDao.getInstance().isHoliday(JsonFields.todayDate())
        groups.forEach { group ->
            addMatchingContents(list, group.contents, eventCode, holidayFlag, group.groupId, 0L)
            group.entries.forEach { entry ->
                addMatchingContents(list, entry.contents, eventCode, holidayFlag, group.groupId, entry.userGroupId)
            }
        }
        return list
    }

    /**
     * 条件に一致するコンテンツを収集リストに追加する。
     * イベントコード・配信設定・表示間隔・バッテリー残量をまとめて判定する。
     * @param list 収集先リスト
     * @param contentList 評価対象コンテンツリスト (enter / exit)
     * @param eventCode イベントコード
     * @param isHoliday 祝日フラグ
     * @param groupId ビーコングループID
     * @param userGroupId ユーザーグループID
     */
    private fun addMatchingContents(
        list: MutableList<ContentInfo>,
        contentList: List<ContentRecord>,
        eventCode: BeaconEvent,
        isHoliday: Boolean,
        groupId: Long,
        userGroupId: Long
    ) {
        // && short-circuits in this order: event code, publish period and send settings, popup
        // interval, then battery. A failing earlier check skips the later ones. A null
        // popupInterval counts as 0, meaning show once only.
        list += contentList.filter{ it ->
            eventCode.code == it.eventCode &&
                    isContentSendable(it, isHoliday ) &&
                    isPopupAllowed(it.id, it.popupInterval ?: 0) &&
                    checkBatteryThreshold(it.batteryThreshold)
        }.map { JsonFields.toContentInfo(it, groupId, userGroupId) }
    }

    /**
     * セミコロン区切りの文字列に key が含まれるかを返す。
     */
    private fun containsItem(key: String, csv: String): Boolean {
        // Matches whole tokens exactly, without trimming. "a;b" contains "b" but not "bb" or " b".
        // An empty csv splits to a single empty string, so no non-empty key matches.
        return csv.split(";").contains(key)
    }

    /**
     * セミコロン区切りの曜日コード文字列に、指定の Calendar.DAY_OF_WEEK 値が含まれるかを返す。
     */
    private fun containsDay(calendarDow: Int, dayCsv: String): Boolean {
        // The Calendar day-of-week number is first turned into the code string that popupDay lists
        // hold, by JsonFields.dayCode.
        return containsItem(JsonFields.dayCode(calendarDow), dayCsv)
    }

    /**
     * 現在時刻が配信可能な公開期間内にあるかを判定する。
     * pubFrom / pubTo は "yyyy-MM-dd'T'HH:mm:ss'Z'" 形式の UTC 文字列。
     * 空文字は無指定扱い。パース失敗時は配信不可 (false)。
     */
    @SuppressLint("SimpleDateFormat")
    private fun isWithinPublishPeriod(pubFrom: String, pubTo: String): Boolean {
        // Both bounds are inclusive. An empty pubFrom means a lower bound of 0, and an empty pubTo
        // means no upper bound. A parse that yields null is treated like an empty field.
        val curDateUtc = Date().time
        DebugLog.logger.debug("BbNotificationManager", "isMatchPubFromTo  from:$pubFrom  to:$pubTo")
        val GMT_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'"
        val parser = SimpleDateFormat(GMT_FORMAT)
        parser.timeZone = TimeZone.getTimeZone("UTC")
        return try {
            val fromUtc = if (pubFrom.isNotEmpty()) parser.parse(pubFrom)?.time ?: 0L else 0L
            val toUtc = if (pubTo.isNotEmpty()) parser.parse(pubTo)?.time ?: 0L else 0L
            (curDateUtc >= fromUtc && (toUtc == 0L || curDateUtc <= toUtc))
        } catch (e: Exception) {
            // 形式異常は配信不可
            DebugLog.logger.debug("BbNotificationManager", "  parse error ${e}")
            // Any parse failure blocks the content, whatever its send settings say.
            false
        }
    }

    /**
     * コンテンツ配信の可否を判定する。
     * 全 sendSetting のうち、現在の曜日・時刻・祝日・個別日付に合致するものが 1 つでもあれば配信可。
     *
     * @param content 判定対象のコンテンツ
     * @param isHoliday 今日が祝日か
     * @return 配信可なら true、不可なら false
     */
    fun isContentSendable(
        content: ContentRecord,
        isHoliday: Boolean,
    ): Boolean {
        // The publish period is checked before any send setting, so content outside it is never
        // sendable.
        if(!isWithinPublishPeriod(content.pubFrom, content.pubTo)) {return false}
        val sendSettingsList = content.sendSettings
        val size = sendSettingsList.size
        // Content with no send settings is sendable at any time within its publish period.
        if(size == 0) {
            DebugLog.logger.debug("BbNotificationManager", "checkContentSendSetting: no sendSettings")
            return true
        }
        DebugLog.logger.debug("BbNotificationManager", "checkContentSendSetting count:${size}")

        // 現在日時を JST で取得し、比較用値 (曜日 / yyyyMMdd / 0時からの経過分) を算出する
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"))
        val dow = calendar.get(Calendar.DAY_OF_WEEK)
        val nowDateStr = String.format("%04d%02d%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))
        val nowDateHyphenStr = String.format("%04d-%02d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))
        val nowMin = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
        DebugLog.logger.debug("BbNotificationManager", "dow:$dow now_date:$nowDateStr now_date_hyphen:$nowDateHyphenStr now_min:$nowMin")

        for(sendSetting in sendSettingsList) {
            // 判定対象の設定値をログに出力する。
            DebugLog.logger.debug("BbNotificationManager", "popupDay: [${sendSetting.popupDay}]")
            DebugLog.logger.debug("BbNotificationManager", "popupStartTime: [${sendSetting.popupStartTime}]")
            DebugLog.logger.debug("BbNotificationManager", "popupEndTime: [${sendSetting.popupEndTime}]")
            DebugLog.logger.debug("BbNotificationManager", "isNopopNatlholiday: [${sendSetting.nopopHoliday}]")
            DebugLog.logger.debug("BbNotificationManager", "nopopDate: [${sendSetting.nopopDate}]")

            // 評価順: ① popupDay(曜日) → ② 時間帯 → ③ 祝日 → ④ 個別日付
            if (!containsDay(dow, sendSetting.popupDay)) {DebugLog.logger.debug("BbNotificationManager", "isMatchPopupDay -> false"); continue }
            val startMin = JsonFields.timeToMinutes(sendSetting.popupStartTime)
            val endMin = JsonFields.timeToMinutes(sendSetting.popupEndTime)
            // The window is inclusive at both ends. With bounds of 540 and 1080 minutes, nowMin
            // 1080 passes and 1081 does not.
            if (!(startMin <= nowMin && nowMin <= endMin)){DebugLog.logger.debug("BbNotificationManager", "starttime/endtime -> false"); continue }
            // Only nopopHoliday == 1 excludes holidays. Any other value ignores the holiday flag.
            if (sendSetting.nopopHoliday == 1 && isHoliday) {DebugLog.logger.debug("BbNotificationManager", "isHoliday -> true"); continue }
            // nopopDate is a ';'-separated list of yyyy-MM-dd dates, in the Tokyo zone, on which
            // this setting is skipped.
            if (containsItem(nowDateHyphenStr, sendSetting.nopopDate)) {DebugLog.logger.debug("BbNotificationManager", "isMatchNopopDate -> true"); continue }
            return true // 配信可条件を満たしたので true を返す
        }
        return false // 全 sendSetting で合致しなかった場合は false
    }



    /**
     * インターネットの接続状態を調べる
     *
     * @return 接続されている場合は true, 接続されていない場合は false.
     */
    private fun isNetworkConnected(): Boolean {
        // activeNetworkInfo is null when there is no default network, which counts as
        // disconnected.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }

    /**
     * Intentに渡されたURLのブラウザを起動する。
     *
     * @param url 通信先URL
     */
    private fun launchBrowser(url: String) {
        DebugLog.logger.debug("BbNotificationManager", "launchBrowser() start url:" + url)

        // Opens the URL in whatever app handles ACTION_VIEW for it. NEW_TASK is needed for the
        // same reason as in launchPopup.
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        browserIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        this.context.startActivity(browserIntent)
        DebugLog.logger.debug("BbNotificationManager", "launchBrowser() end")
    }

    /**
     * Androidの通知を生成する
     *
     * @param beaconId  ビーコンID
     * @param info コンテンツ情報
     */
    fun registerBeaconContentNotification(beaconId: Long, info: ContentInfo) {
        // Posting, the PUSH log and storing the show time run in this order. The stored time is
        // what makes popup intervals 0 and 1 block repeats in later collect calls.
        DebugLog.logger.debug("BbNotificationManager", "registerBeaconContentNotification() start")
        // 通知領域のローカル通知を呼び出す
        this.registerLocalContentNotification(beaconId, info)
        // 取得ログ格納
        this.registerContentLog(
            ContentSource.PUSH, info.id, beaconId,
            info.groupId, info.userGroupId
        )
        // ポップアップの一度のみ表示判定の為に表示済みか保持しておく
        this.savePopupShown(info.id)
        DebugLog.logger.debug("BbNotificationManager", "registerBeaconContentNotification() end")
    }

    /**
     * JSON文字列からContentInfoインスタンスを生成し、プッシュ通知を出す。
     *
     * @param jsonString JSON文字列
     */
    fun showContentFromJson(jsonString: String) {
        // Unparseable JSON is only logged. No notification, log entry or show time is recorded.
        val contInfo = ContentInfo.fromJson(jsonString)
        if (contInfo == null) {
            DebugLog.logger.debug("BbNotificationManager", "parse faild. jsonString=$jsonString")
            return
        }

        // registerContentNotification downloads images over the network, so it runs on a
        // background task. Beacon id 0 marks content with no beacon, and this path neither logs
        // nor stores a show time.
        object : AsyncTask<Void?, Void?, Void?>() {
            override fun doInBackground(vararg params: Void?): Void? {
                // ビーコン情報が無いので0を送る
                registerContentNotification(0, contInfo)
                return null
            }
        }.execute()
    }

    /**
     * ポップアップの一度のみ表示判定の為に表示済みか保持する
     *
     * @param contentId コンテンツID
     */
    fun savePopupShown(contentId: Long) {
        // Stores the current time in seconds, truncated to Int, under the same key isPopupAllowed
        // reads. apply writes the preference asynchronously.
        val editor: SharedPreferences.Editor = preferences.edit()
        editor.putInt(String.format(popupKeyFormat, contentId), JsonFields.nowSeconds().toInt())
        editor.apply()
    }


    /**
     * タップされたローカル通知から、コンテンツを表示させる
     *
     * @param extras 通知から受け取ったextras
     */
    fun showLocalContent(extras: Bundle) {
        // Extras whose creator package differs from this app are ignored, so only notifications
        // built by this class are acted on.
        DebugLog.logger.debug("BbNotificationManager", "showLocalContent() start")
        // ローカル通知の作成元を検証する。
        val creatorInfo =
            extras.getParcelable<Parcelable>(ExtraKey.NOTIFICATION_CREATOR.key) as? PendingIntentInfo
        if (creatorInfo == null) {
            DebugLog.logger.debug("BbNotificationManager", "creatorInfo is null")
            return
        } else if (creatorInfo.creatorPackageName != context.packageName) {
            DebugLog.logger.debug(
                "BbNotificationManager",
                "notification creator is different application. cratorInfo.packageName="
                        + creatorInfo.creatorPackageName + " context.packageName=" + context.packageName
            )
            return
        }

        // ビーコンIDを、インテントから取得する
        val beaconId = extras.getLong(ExtraKey.BEACON_ID.key)
        // コンテンツを、インテントから取得する
        val contentInfo = extras.getParcelable<Parcelable>(ExtraKey.CONTENT.key) as? ContentInfo

        if (contentInfo == null) {
            DebugLog.logger.debug("BbNotificationManager", "content is null")
            return
        }
        // URL形式の表示の場合は遷移する
        if (contentInfo.url.isNotEmpty()) {
            launchBrowser(resolveUrl(contentInfo.url))
        } else {
            // リッチプッシュURLがある場合はリッチプッシュ表示（Activity起動）
            if (contentInfo.richUrl.isNotEmpty()) {
                launchWebView(resolveUrl(contentInfo.richUrl))
            } else {
                // リッチプッシュ表示が無い場合は、ポップアップを表示する
                launchPopup(contentInfo.title, contentInfo.message)
            }
        }
        // 取得ログ格納
        this.registerContentLog(
            ContentSource.VIEW, contentInfo.id, beaconId,
            contentInfo.groupId, contentInfo.userGroupId
        )
        DebugLog.logger.debug("BbNotificationManager", "showLocalContent() end")
    }

    /**
     * ローカル通知用チャンネルを作成する
     *
     * @param title チャンネル名
     */
    fun createNotificationChannel(title: String?) {
        DebugLog.logger.debug("BbNotificationManager", "createNotificationChannel() start")
        // A null title falls back to a fixed default channel name.
        val channelTitle = title ?: "BeaconBankシステム"
        // Android 8以上でNotificationChannelを生成する
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists updates its name rather than duplicating
            // it. Below Android 8 nothing is created and channelId keeps its stored or default
            // value.
            val channel = NotificationChannel(
                AppConstants.notificationChannelId,
                channelTitle, NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(channel)
            this.channelId = AppConstants.notificationChannelId
        }
        DebugLog.logger.debug("BbNotificationManager", "createNotificationChannel() end")
    }

    /**
     * ジオフェンスエリア内の enter コンテンツを抽出する
     *
     * @param geofenceInfo ジオフェンスエリア情報
     * @param event イベントコード
     * @return 条件に見合った ContentInfo のリスト
     */
    fun getGeofenceContents(
        geofenceInfo: GeofenceInfo,
        event: BeaconEvent
    ): List<ContentInfo> {
        // Event-code filtering is left to the caller's event. The geofence's groups are walked
        // without any contentPopupNg check.
        return collectContents(geofenceInfo.beaconGroups, event)
    }


    /**
     * 対象ビーコンの enter コンテンツを抽出する。contentPopupNg=0 のビーコンのみが対象。
     *
     * @param targetBeaconInfo ビーコン情報
     * @param event イベントコード
     * @return 条件に見合った ContentInfo のリスト
     */
    fun getTargetContents(targetBeaconInfo: DetectedBeacon, event: BeaconEvent): List<ContentInfo> {
        // Any non-zero contentPopupNg suppresses all content for the beacon, before groups are
        // read.
        if(targetBeaconInfo.contentPopupNg != 0){
            DebugLog.logger.debug("BbNotificationManager", "targetBeaconInfo.contentPopupNg")
            return mutableListOf<ContentInfo>()
        }
        return collectContents(targetBeaconInfo.beaconGroups, event)
    }

    /**
     * デフォルトグループに紐づく enter コンテンツ (eventCode=ENTER) を返す。
     * getTargetContents とは異なり contentPopupNg フラグの判定は行わない。
     *
     * @return 条件に見合った ContentInfo のリスト（デフォルトグループなしの場合は空リスト）
     */
    fun getEnterContents(): List<ContentInfo> {
        // Always collects for ENTER from the default group. With no default group, the result is
        // an empty list.
        val contList = emptyList<ContentInfo>()
        val group = GeoDao.getInstance().getDefaultBeaconGroup()
        if (group != null) {
            // デフォルトグループを enter イベントで収集する
            return collectContents(listOf(group), BeaconEvent.ENTER)
        }
        return contList
    }

    /**
     * ジオフェンスエリア内の exit コンテンツを抽出する。
     *
     * @param geofenceInfo ジオフェンスエリア情報
     * @param event イベントコード
     * @return 条件に見合った ContentInfo のリスト
     */
    fun getGeofenceExitContents(
        geofenceInfo: GeofenceInfo,
        event: BeaconEvent
    ): List<ContentInfo> {
        // Same as getGeofenceContents but reads each group's and entry's exit contents lists.
        return collectExitContents(geofenceInfo.beaconGroups, event)
    }


    /**
     * 対象ビーコンの exit コンテンツを抽出する。contentPopupNg=0 のビーコンのみが対象。
     *
     * @param targetBeaconInfo ビーコン情報
     * @param event イベントコード
     * @return 条件に見合った ContentInfo のリスト
     */
    fun getTargetExitContents(
        targetBeaconInfo: DetectedBeacon,
        event: BeaconEvent
    ): List<ContentInfo> {
        // Same suppression as getTargetContents, applied before the exit lists are read.
        if(targetBeaconInfo.contentPopupNg != 0){
            DebugLog.logger.debug("BbNotificationManager", "targetBeaconInfo.contentPopupNg")
            return mutableListOf<ContentInfo>()
        }
        return collectExitContents(targetBeaconInfo.beaconGroups, event)
    }

    /**
     * Exposes the system service so callers can cancel or inspect the notifications posted here.
     */
    fun getNotificationManager(): NotificationManager {
        return notificationManager
    }

    companion object {
        /**
         * Content id 42 gives the key "popup_42", shared by savePopupShown and isPopupAllowed.
         */
        private const val popupKeyFormat = "popup_%d"
        /** BeaconNotificationManager のシングルトン */
        private var instance: BeaconNotificationManager? = null
        fun getInstance(context: Context): BeaconNotificationManager {
            // The unlocked read returns an existing instance. The locked second check keeps two
            // threads from both constructing one. Later context arguments are ignored.
            return instance ?: synchronized(this) {
                instance ?: BeaconNotificationManager(context).also { instance = it }
            }
        }
    }
}
