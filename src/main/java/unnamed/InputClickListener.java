/*
 * Turns the input dialog's button presses and cancels into CoreEventListener events carrying the
 * typed text and extra, then releases the dialog's references.
 */
package unnamed;

import android.content.DialogInterface;

class InputClickListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

	final InputDialog owner;
	InputClickListener(InputDialog owner)
	{
		this.owner = owner;
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// The callback is held weakly; if it was collected or already released, no event is sent,
		// but release still runs.
		CoreEventListener callback = owner.callbackRef == null ? null : (CoreEventListener)owner.callbackRef.get();
		try
		{
			if(which == DialogInterface.BUTTON_POSITIVE)
			{
				if(callback != null && owner.positiveWhat != 0)
					callback.onEvent(owner.positiveWhat, 0, 0, new Object[]{owner.editText.getText().toString(), owner.extra});
			}
			else if(which == DialogInterface.BUTTON_NEGATIVE)
			{
				if(callback != null && owner.negativeWhat != 0)
					callback.onEvent(owner.negativeWhat, 0, 0, new Object[]{owner.editText.getText().toString(), owner.extra});
			}
		}
		catch(Exception ex)
		{
			// A callback exception is printed so that release() below still runs.
			ex.printStackTrace();
		}
		owner.release();
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		// A cancel is reported exactly like the negative button.
		onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
	}
}
