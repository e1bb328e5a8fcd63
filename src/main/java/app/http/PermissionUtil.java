/*
 * Reports location access as a PermissionStatus, choosing the check by API level. From 29, both
 * background and fine location are needed for ALWAYS, and fine alone gives USING_APP. From 23 to
 * 28, fine location alone decides between ALWAYS and NOT, and below 23 the result is always
 * ALWAYS. Each individual check goes through checkPermission, which asks ContextCompat and logs
 * the outcome through DebugLog.
 */
package app.http;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import enums.PermissionStatus;

/**
 * 権限のチェック
 */
public final class PermissionUtil {
    /**
     * The only instance, because the constructor is private; callers reach the checks through it.
     */
    public static final PermissionChecker helper = new PermissionChecker();
    private static final String tag = "PermissionUtil";

    public static final class PermissionChecker {
        /**
         * 存在する権限チェック
         *
         * @param context コンテキスト
         * @return 位置情報の権限状態を返す
         */
        public final PermissionStatus getLocationPermission(Context context) {
            PermissionStatus locationState;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                //API29以上
                boolean hasBackground = this.checkPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                boolean hasFine = this.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
                // Background granted without fine location still falls through to NOT.
                if (hasBackground && hasFine) {
                    locationState = PermissionStatus.ALWAYS;
                } else if (hasFine) {
                    locationState = PermissionStatus.USING_APP;
                } else {
                    locationState = PermissionStatus.NOT;
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //API23以上
                boolean hasFine = this.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
                // Before API 29 there is no separate background permission, so fine location maps
                // straight to ALWAYS.
                locationState = hasFine ? PermissionStatus.ALWAYS : PermissionStatus.NOT;
            } else {
                //23未満
                locationState = PermissionStatus.ALWAYS;
            }
            return locationState;
        }

        /**
         * 権限チェック
         *
         * @param permission 値
         * @return 権限が存在すればtrue,なければfalseを返す
         */
        private boolean checkPermission(Context context, String permission) {
            DebugLog.logger.debug(PermissionUtil.tag, "checkLocationPermission");

            // Below API 23 permissions are granted at install time, so the check reports true
            // without asking.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 許可状態を確認する。すでに持っていればPERMISSION_GRANTED、まだ許可求めてなかったり許可されてなかったりするとPERMISSION_DENIEDを返す
                int permissionState = ContextCompat.checkSelfPermission(context, permission);
                // Anything other than PERMISSION_GRANTED, including a permission never requested,
                // counts as missing.
                if (permissionState != PackageManager.PERMISSION_GRANTED) {
                    DebugLog.logger.debug(PermissionUtil.tag, "権限なし(" + permission + ")");
                    return false;
                } else {
                    DebugLog.logger.debug(PermissionUtil.tag, "権限あり(" + permission + ")");
                }
            }
            return true;
        }

        private PermissionChecker() {
        }
    }
}
