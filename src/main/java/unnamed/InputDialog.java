/*
 * Builds and shows a single-line text input AlertDialog whose OK and cancel outcomes are sent as
 * event codes to a weakly held CoreEventListener. The codes, input type, initial text and extra
 * are fixed at construction. show() creates the EditText and stores it so InputClickListener can
 * read the text. After the first press or cancel, release() drops the callback, the EditText and
 * the extra, so later presses send nothing.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.WindowManager;
import android.widget.EditText;

import java.lang.ref.WeakReference;

public class InputDialog
{
	/**
	 * An event code of 0 suppresses the event for that button.
	 */
	int positiveWhat = 0;
	int negativeWhat = 0;
	/**
	 * TYPE_NULL means the EditText keeps its default input type.
	 */
	private int inputType = InputType.TYPE_NULL;
	private CharSequence initialText;
	EditText editText = null;
	Object extra = null;
	private InputClickListener clickListener = new InputClickListener(this);
	/**
	 * Weak, so an open dialog does not keep the listener reachable; release() clears it and sets
	 * it to null.
	 */
	WeakReference callbackRef;
	
	public InputDialog(CoreEventListener listener, int positiveWhat,int negativeWhat, int inputType, CharSequence value, Object extra)
	{
		this.callbackRef = new WeakReference(listener);
		this.positiveWhat = positiveWhat;
		this.negativeWhat = negativeWhat;
		this.inputType = inputType;
		this.initialText = value;
		this.extra = extra;
	}
	
	public InputDialog(CoreEventListener listener, int positiveWhat, int negativeWhat, int inputType, Object extra)
	{
		// The initial text defaults to an empty string, which show() still applies.
		this(listener, positiveWhat, negativeWhat, inputType, "", extra);
	}
	
	public InputDialog(CoreEventListener listener, int positiveWhat, int negativeWhat, Object extra)
	{
		this(listener, positiveWhat, negativeWhat, InputType.TYPE_NULL, extra);
	}
	
	final void release()
	{
		if(callbackRef != null)
		{
			callbackRef.clear();
			callbackRef = null;
		}
		editText = null;
		extra = null;
	}
	
	/**
	 * maxLength caps the text through a LengthFilter; a null okText or cancelText falls back to
	 * the confirm and cancel strings.
	 */
	public EditText show(Activity activity, String caption, String okText, String cancelText, int maxLength)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(caption);
		editText = new EditText(activity);
		editText.setSingleLine();
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
		if(initialText != null)
		{
			editText.setText(initialText);
			// Places the cursor after the initial text.
			editText.setSelection(editText.getText().length());
		}
		if(inputType != InputType.TYPE_NULL)
			editText.setInputType(inputType);
		builder.setView(editText);
		builder.setPositiveButton(okText == null ? activity.getText(R.string.confirm) : okText, clickListener);
		builder.setNegativeButton(cancelText == null ? activity.getText(R.string.cancel) : cancelText, clickListener);
		builder.setCancelable(false);
		AlertDialog dialog = builder.create(); 
		dialog.setOwnerActivity(activity);
		// The back key cannot close the dialog, but a touch outside can. That path is reported as
		// the cancel button.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnCancelListener(clickListener);
		dialog.show(); 
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard appear for the EditText inside the
		// dialog.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		return editText;
	}
}
