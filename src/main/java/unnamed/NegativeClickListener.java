/*
 * Runs the builder's right-button listener, if set, read at click time, and then always dismisses
 * the ConfirmDialog2.
 */
package unnamed;

import android.view.View;

class NegativeClickListener implements View.OnClickListener {
	final ConfirmDialog2 dialog;
	final ConfirmDialog2.Builder builder;
	NegativeClickListener(ConfirmDialog2 dialog, ConfirmDialog2.Builder builder)
	{
		this.dialog = dialog;
		this.builder = builder;
	}
	
	@Override
	public void onClick(View v) { 
		if(builder.rightListener != null)
		{
			builder.rightListener.onClick(v);
		}
		dialog.dismiss();
	}

}
