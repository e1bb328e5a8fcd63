package config;

/**
 * The SDK's constants: server URLs under one base-URL setting, intervals, preference names and
 * keys, dialog and extra keys, messages. Every member is static. The files reach them under
 * several names (AppConstants.Companion, .holder, .keys, .KEYS, .AppConstantsHolder): each is a
 * nested class that extends this one, so every static member answers under each name; the
 * field Companion serves the callers that hold the companion as a value.
 */
public class AppConstants {
    public static final Companion Companion = new Companion();

    protected AppConstants() {
    }

    /** Asset holding the styles of the terms ("terms") and rich-push ("richPush") screens. */
    public static final String styleAssetFile = "bb_ui_style.json";

    /** MessageDialog's title and PopupStyle extras (BbPopupActivity.Companion.DialogKey). */
    public static String getDialogTitleKey() {
        return "key.bb.dialog.title";
    }

    public static String getDialogStyleKey() {
        return keys.dialogTypeKey;
    }

    public static String getDefaultAddress() {
        return unknownAddress;
    }

    public static String getNoAddress() {
        return unknownAddress;
    }

    public static final class Companion extends AppConstants {
        private Companion() {
        }
    }

    public static final class holder extends AppConstants {
        private holder() {
        }
    }

    public static final class keys extends AppConstants {
        /** The terms page that BbTermsActivity opens with "?key=<api key>", on the base URL's server. */
        public static String baseUrl = "http://127.0.0.1:8080/terms";
        /** Basic-auth user and password that BbTermsActivity answers the terms page's server with. */
        public static String username = "bbuser";
        public static String password = "bbpassword";
        /** MessageDialog's message and PopupStyle extras (BbPopupActivity.Companion.DialogKey). */
        public static final String messageExtraKey = "key.bb.dialog.message";
        public static final String dialogTypeKey = "key.bb.dialog.style";

        private keys() {
        }
    }

    public static final class KEYS extends AppConstants {
        private KEYS() {
        }
    }

    public static final class AppConstantsHolder extends AppConstants {
        private AppConstantsHolder() {
        }
    }
}
