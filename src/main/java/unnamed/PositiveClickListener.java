/*
 * Runs the builder's left-button listener, if set, read at click time, and then always dismisses
 * the ConfirmDialog2.
 */
package unnamed;

import android.view.View;

class PositiveClickListener implements View.OnClickListener {

	final ConfirmDialog2 dialog;
	final ConfirmDialog2.Builder builder;
	PositiveClickListener(ConfirmDialog2 dialog, ConfirmDialog2.Builder builder)
	{
		this.dialog = dialog;
		this.builder = builder;
	}
	
	@Override
	public void onClick(View v) { 
		if(builder.leftListener != null)
		{
			builder.leftListener.onClick(v);
		}
		dialog.dismiss();
	}

}
