/*
 * Shows the launching intent's extras as a popup-styled MessageDialog, or closes at once when the
 * intent carries no extras. Its DialogCallback methods handle the answers: a negative answer
 * dismisses the dialog and finishes the activity. DialogKey names the bundle keys the dialog
 * reads, and this class itself sets only the style key.
 */
package jp.valnerio.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import callback.DialogCallback;
import dialog.MessageDialog;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import style.PopupStyle;

public final class BbPopupActivity extends AppCompatActivity implements DialogCallback {

  public static final Companion COMPANION = new Companion(null);

  private final void showDialog(Intent intent) {
    Bundle extras = intent.getExtras();
    if (extras == null) {
      finish();
    } else {
      // The style entry is always overwritten with POPUP, so any style the sender put in the
      // extras is replaced.
      extras.putSerializable(Companion.DialogKey.DIALOG_STYLE.getKey(), PopupStyle.POPUP);
      // The extras bundle, now carrying the style, becomes the dialog's arguments, and the tag
      // POPUP names the fragment in the manager.
      MessageDialog.COMPANION.newInstance(extras).show(getSupportFragmentManager(), "POPUP");
    }
  }

  @Override
  public void onDialogNegative(MessageDialog dialog) {
    Intrinsics.checkNotNullParameter(dialog, "dialog");
    dialog.dismiss();
    // Finishing after the dismiss also closes this host screen.
    finish();
  }

  @Override
  public void onDialogPositive(MessageDialog dialog) {
    Intrinsics.checkNotNullParameter(dialog, "dialog");
  }

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    Intent intent = getIntent();
    Intrinsics.checkNotNullExpressionValue(intent, "intent");
    showDialog(intent);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  public static final class Companion {

    /**
     * Bundle keys shared with the dialog: the sender supplies the title and message, and
     * showDialog fills in the style.
     */
    public enum DialogKey {
      DIALOG_TITLE("key.bb.dialog.title"),
      DIALOG_MESSAGE("key.bb.dialog.message"),
      DIALOG_STYLE("key.bb.dialog.style");
      
      private final String key;

      private DialogKey(String key) {
        this.key = key;
      }

      public final String getKey() {
        return this.key;
      }
    }

    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }
}
