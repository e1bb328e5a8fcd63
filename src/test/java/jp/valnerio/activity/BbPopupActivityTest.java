package jp.valnerio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dialog.MessageDialog;
import style.PopupStyle;

/** The popup screen as BeaconNotificationManager.launchPopup starts it. */
@RunWith(RobolectricTestRunner.class)
public class BbPopupActivityTest {

    @Test
    public void showsTitleAndMessageAndClosesOnTheNegativeAnswer() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BbPopupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(BbPopupActivity.Companion.DialogKey.DIALOG_TITLE.getKey(), "Coupon");
        intent.putExtra(BbPopupActivity.Companion.DialogKey.DIALOG_MESSAGE.getKey(), "10% off today");
        intent.putExtra(BbPopupActivity.Companion.DialogKey.DIALOG_STYLE.getKey(), PopupStyle.POPUP);
        BbPopupActivity activity = Robolectric.buildActivity(BbPopupActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        MessageDialog dialog = (MessageDialog) activity.getSupportFragmentManager().findFragmentByTag("POPUP");
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        assertEquals("Coupon", ((TextView) alert.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("10% off today", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void finishesWithoutExtras() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BbPopupActivity.class);
        assertTrue(Robolectric.buildActivity(BbPopupActivity.class, intent).setup().get().isFinishing());
    }
}
