/*
 * Routes clicks from a ConfirmDialog's buttons to its callback, choosing the event code by which
 * button was pressed, then clears the dialog.
 */
package unnamed;

import android.content.DialogInterface;

class DialogButtonListener implements DialogInterface.OnClickListener {
    final ConfirmDialog owner;

    DialogButtonListener(ConfirmDialog confirmDialog) {
        this.owner = confirmDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CoreEventListener callback = owner.callback == null ? null : (CoreEventListener) owner.callback.get();
        try {
            // -1, -2 and -3 are DialogInterface's positive, negative and neutral button constants.
            if (which == -1) {
                if (callback != null && owner.positiveButtonId != 0) {
                    callback.onEvent(owner.positiveButtonId, 0, 0, owner.callbackData);
                }
            } else if (which == -2) {
                if (callback != null && owner.negativeButtonId != 0) {
                    callback.onEvent(owner.negativeButtonId, 0, 0, owner.callbackData);
                }
            } else if (which == -3) {
                if (callback != null && owner.neutralButtonId != 0) {
                    callback.onEvent(owner.neutralButtonId, 0, 0, owner.callbackData);
                }
            }
        } catch (Exception e) {
            // Exceptions from the callback are only printed, so clear() below still runs.
            e.printStackTrace();
        }
        owner.clear();
    }
}
