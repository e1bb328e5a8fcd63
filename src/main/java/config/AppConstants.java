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

    public static final class Companion extends AppConstants {
        private Companion() {
        }
    }

    public static final class holder extends AppConstants {
        private holder() {
        }
    }

    public static final class keys extends AppConstants {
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
