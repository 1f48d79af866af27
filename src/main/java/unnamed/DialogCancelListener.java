/*
 * Sends a ConfirmDialog's cancel code to its callback when the dialog is cancelled by back or an
 * outside touch, then clears the dialog so later events send nothing. ConfirmDialog registers it
 * only when backCancelable is true.
 */
package unnamed;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
    final ConfirmDialog owner;

    DialogCancelListener(ConfirmDialog confirmDialog) {
        this.owner = confirmDialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        CoreEventListener callback = owner.callback == null ? null : (CoreEventListener) owner.callback.get();
        try {
            if (callback != null && owner.cancelButtonId != 0) {
                callback.onEvent(owner.cancelButtonId, 0, 0, owner.callbackData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        owner.clear();
    }
}
