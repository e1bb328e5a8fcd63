package core;

import sdk.R;

/** View ids of the rich-push screen. */
public final class ViewIds {
    public static final int richPushWebView = R.id.wb_bb_rich_push;
    public static final int closeButton = R.id.btn_close;
    public static final int retryButton = R.id.btn_retry;

    private ViewIds() {
    }
}
