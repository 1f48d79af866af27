/*
 * Shows a standard AlertDialog and reports the user's choice to a CoreEventListener as an event
 * code, passing the stored data object along. The listener is held weakly, and each button maps to
 * its own code set at construction; a code of 0 means that choice sends no event. After the first
 * click or cancel, the shared listeners clear the reference and the data, so an instance reports
 * at most one choice.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.lang.ref.WeakReference;

public class ConfirmDialog {
    /**
     * Held weakly so the dialog alone does not keep the listener alive; get() may return null once
     * it has been collected.
     */
    WeakReference callback;
    int positiveButtonId = 0;
    int negativeButtonId = 0;
    int neutralButtonId = 0;
    int cancelButtonId = 0;
    Object callbackData = null;
    /**
     * One listener serves all three buttons and tells them apart by the button constant it
     * receives.
     */
    private DialogInterface.OnClickListener clickListener = new DialogButtonListener(this);
    private DialogInterface.OnCancelListener cancelListener = new DialogCancelListener(this);

    public ConfirmDialog(CoreEventListener callback, int okId, int cancelId, int neutralId, int dismissId,
            Object navigationInfo) {
        this.callback = new WeakReference(callback);
        this.positiveButtonId = okId;
        this.negativeButtonId = cancelId;
        this.neutralButtonId = neutralId;
        this.cancelButtonId = dismissId;
        this.callbackData = navigationInfo;
    }

    /**
     * Drops the listener and data once a choice is handled; any later click finds a null reference
     * and sends nothing.
     */
    final void clear() {
        if (this.callback != null) {
            this.callback.clear();
            this.callback = null;
        }
        this.callbackData = null;
    }

    public void showDialog(Context context, String title, String message, String okMessage, String cancelMessage,
            String notSureMessage, boolean backCancelable) {
        CharSequence okMsg = okMessage;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        // Null and empty messages both leave the dialog without a message body.
        if (message != null && !message.equals("")) {
            builder.setMessage(message);
        } else {
            builder.setMessage(null);
        }
        CharSequence charSequence = okMsg;
        // A null label falls back to the confirm string resource; the negative button below does
        // the same with the cancel string.
        if (okMessage == null) {
            charSequence = context.getText(R.string.confirm);
        }
        builder.setPositiveButton(charSequence, this.clickListener);
        // The neutral button appears only when its label is non-null, and unlike the other two it
        // has no default label.
        if (notSureMessage != null) {
            builder.setNeutralButton(notSureMessage, this.clickListener);
        }
        charSequence = cancelMessage;
        if (cancelMessage == null) {
            charSequence = context.getText(R.string.cancel);
        }
        builder.setNegativeButton(charSequence, this.clickListener);
        // When cancelable, back and outside touches cancel the dialog and send the cancel code;
        // otherwise neither closes it and no cancel listener is set.
        if (backCancelable) {
            builder.setOnCancelListener(this.cancelListener);
        } else {
            builder.setCancelable(backCancelable);
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(backCancelable);
        dialog.show();
    }

    /**
     * Same steps as showDialog, but with only the positive button.
     */
    public void showSimpleDialog(Context context, String title, String message, String okMessage, boolean backCancelable) {
        CharSequence okMsg = okMessage;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        if (message != null && !message.equals("")) {
            builder.setMessage(message);
        } else {
            builder.setMessage(null);
        }
        CharSequence charSequence = okMsg;
        if (okMessage == null) {
            charSequence = context.getText(R.string.confirm);
        }
        builder.setPositiveButton(charSequence, this.clickListener);
        if (backCancelable) {
            builder.setOnCancelListener(this.cancelListener);
        } else {
            builder.setCancelable(backCancelable);
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(backCancelable);
        dialog.show();
    }
}
