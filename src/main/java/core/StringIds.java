package core;

import sdk.R;

/** String ids of the SDK's screens. */
public final class StringIds {
    public static final int errorPageFile = R.string.error_page_file;
    public static final int sslErrorTitle = R.string.ssl_error_title;

    private StringIds() {
    }
}
