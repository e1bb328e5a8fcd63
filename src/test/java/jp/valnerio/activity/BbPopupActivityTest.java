/*
 * Drives the popup activity through the SDK's own notification-tap path and through direct
 * intents, checking the dialog it shows and when it finishes. startedBySdk clears the SDK's stored
 * state, builds the extras a tapped notification carries, hands them to BbManager and returns the
 * intent of the activity it started. Each test then builds that intent into a live activity with
 * Robolectric. It idles the main looper so the dialog fragment is attached before looking it up by
 * its "POPUP" tag. BbRichPushActivityTest reuses startedBySdk with a non-empty rich URL to reach
 * its own screen.
 */
package jp.valnerio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import app.content.ContentInfo;
import app.content.PendingIntentInfo;
import app.database.DbTestReset;
import enums.ExtraKey;
import jp.valnerio.sdk.BbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dialog.MessageDialog;

/** The popup screen as the SDK opens it for a tapped content notification. */
@RunWith(RobolectricTestRunner.class)
public class BbPopupActivityTest {

    /**
     * The screen the SDK starts when the app hands it a tapped notification's extras: a content
     * with the given JSON fields; BeaconNotificationManager opens the rich URL or else the popup.
     */
    static Intent startedBySdk(String contentFields) throws Exception {
        // the SDK's singletons outlive a test's application: start from none
        DbTestReset.newProcess();
        Application app = RuntimeEnvironment.getApplication();
        Bundle extras = new Bundle();
        extras.putParcelable(ExtraKey.NOTIFICATION_CREATOR.getKey(), PendingIntentInfo.create(app));
        extras.putLong(ExtraKey.BEACON_ID.getKey(), 1L);
        // The caller's fields are spliced in after a comma, so contentFields must be
        // comma-separated JSON members with no leading or trailing comma. content_id is fixed at
        // 9001, the plain, image and thumbnail fields are empty, and the caller must set
        // content_rich_url_android itself.
        extras.putParcelable(ExtraKey.CONTENT.getKey(), ContentInfo.fromJson("{\"content\":{\"content_id\":9001,\"content_url_android\":\"\","
                + "\"content_img_url_android\":\"\",\"content_thumbnail_rect_android\":\"\"," + contentFields + "}}"));
        BbManager.Companion.getInstance(app).onReceiveNotificationIntentExtras(extras);
        // getNextStartedActivity takes the recorded start off the shadow's queue, so each call
        // returns only the activity this tap started.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void showsTitleAndMessageAndClosesOnTheNegativeAnswer() throws Exception {
        Intent intent = startedBySdk("\"content_rich_url_android\":\"\",\"content_title\":\"Coupon\",\"content_msg\":\"10% off today\"");
        BbPopupActivity activity = Robolectric.buildActivity(BbPopupActivity.class, intent).setup().get();
        // The dialog fragment is committed through the main looper; without this idle,
        // findFragmentByTag below would return null.
        shadowOf(Looper.getMainLooper()).idle();

        MessageDialog dialog = (MessageDialog) activity.getSupportFragmentManager().findFragmentByTag("POPUP");
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        assertEquals("Coupon", ((TextView) alert.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("10% off today", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // The negative button is the close answer; its click is handled on the looper, so the
        // looper is idled again before checking that the activity is finishing.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void isAPopupWhoeverStartsIt() {
        // Started directly with only a title extra, not through the SDK, the activity still shows
        // the same popup dialog with its positive button hidden.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BbPopupActivity.class).putExtra("key.bb.dialog.title", "Notice");
        BbPopupActivity activity = Robolectric.buildActivity(BbPopupActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = (AlertDialog) ((MessageDialog) activity.getSupportFragmentManager().findFragmentByTag("POPUP")).getDialog();
        assertEquals(View.GONE, alert.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
    }

    @Test
    public void finishesWithoutExtras() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BbPopupActivity.class);
        // With no extras at all, setup already leaves the activity finishing, so there is no
        // dialog to look up.
        assertTrue(Robolectric.buildActivity(BbPopupActivity.class, intent).setup().get().isFinishing());
    }
}
