/*
 * Receives a MessageDialog's answer; the dialog passes itself, so one host can serve several
 * dialogs.
 */
package callback

import dialog.MessageDialog

/** Implemented by the activity that hosts a MessageDialog; the dialog reports its answer here. */
interface DialogCallback {
    fun onDialogNegative(dialog: MessageDialog)

    fun onDialogPositive(dialog: MessageDialog)
}
