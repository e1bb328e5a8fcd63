package core;

import sdk.R;

/** Layout ids of the SDK's screens. */
public final class LayoutIds {
    public static final int richPushActivity = R.layout.activity_rich_push;

    private LayoutIds() {
    }
}
