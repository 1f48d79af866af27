/*
 * Reports a cancelled ShareDialog to its ShareCallback, when one is set, as onShareCancelled with
 * the dialog's content and extra.
 */
package unnamed;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {

	final ShareDialog owner;
	CancelListener(ShareDialog owner)
	{
		this.owner = owner;
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		if(owner.listener != null)
			owner.listener.onShareCancelled(owner.content, owner.extra);
	}

}
