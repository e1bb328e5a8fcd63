/*
 * newInstance stores the caller's bundle as the fragment arguments. onCreateDialog reads title,
 * message and style from those arguments each time the dialog is built, so a recreated dialog
 * shows the same content. The host activity must implement DialogCallback.
 */
package dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import callback.DialogCallback
import config.AppConstants
import sdk.R
import style.PopupStyle

/**
 * Shows the title, message and PopupStyle from its arguments and answers the host activity's
 * DialogCallback. It cannot be cancelled, so every question gets an answer.
 */
class MessageDialog : DialogFragment() {

    companion object COMPANION {
        @JvmStatic
        fun newInstance(bundle: Bundle): MessageDialog {
            val dialog = MessageDialog()
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false
        // Throws IllegalStateException when the fragment was created without newInstance and has
        // no arguments.
        val args = requireArguments()
        // A host activity that does not implement DialogCallback makes this cast throw
        // ClassCastException.
        val callback = requireActivity() as DialogCallback
        val builder = AlertDialog.Builder(requireActivity())
            .setTitle(args.getString(AppConstants.getDialogTitleKey()))
            .setMessage(args.getString(AppConstants.messageExtraKey))
        // POPUP gets a single close button that reports negative. Any other style, including a
        // missing one that reads as null, gets OK and Cancel.
        if (args.getSerializable(AppConstants.dialogTypeKey) == PopupStyle.POPUP) {
            builder.setNegativeButton(R.string.dialog_close) { _, _ -> callback.onDialogNegative(this) }
        } else {
            builder.setPositiveButton(R.string.dialog_ok) { _, _ -> callback.onDialogPositive(this) }
            builder.setNegativeButton(R.string.dialog_cancel) { _, _ -> callback.onDialogNegative(this) }
        }
        return builder.create()
    }
}
