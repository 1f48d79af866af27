/*
 * A centred confirmation dialog with a title, an optional subtitle, up to two buttons and an
 * optional check box, set up through a fluent Builder. The setters only record values; create()
 * passes the builder to the constructor, which applies each value once. Text and style changes
 * made to the builder after create() are not shown, but the click listeners read the builder's
 * listener fields at click time. Button clicks go to PositiveClickListener and
 * NegativeClickListener, which run the builder's listener and then dismiss.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

public class ConfirmDialog2 extends Dialog 
{

	/**
	 * Pairs a button background drawable with a text colour resource; the constructor resolves the
	 * colour through Resources.getColor, so textColor is a colour resource id, not an ARGB value.
	 */
	public static enum ButtonStyle
	{
		RED(R.drawable.btn_red_selector, android.R.color.white),
		GREY(R.drawable.btn_grey_selector, R.color.text_normal),
		GREEN(R.drawable.btn_green_selector, android.R.color.white); 
		
		int backgroundRes;
		int textColor;
		ButtonStyle(int bgRes, int textColor)
		{
			this.backgroundRes = bgRes;
			this.textColor = textColor;
		}
	}
	
	public static class Builder 
	{
		Context context;  
		String title; 
		String subTitle;
		
		String leftText;
		String rightText;
		
		ButtonStyle leftStyle;
		ButtonStyle rightStyle;
		
		String checkBoxText;
		View.OnClickListener leftListener; 
		View.OnClickListener rightListener; 
		CompoundButton.OnCheckedChangeListener checkedChangeListener;
		
		/**
		 * Defaults to true, so a touch outside the dialog cancels it unless
		 * setCanceledOnTouchOutside(false) is called.
		 */
		boolean canceledOnTouchOutside = true;
 
		public Builder(Context context)
		{
			this.context = context; 
		}
		
		/**
		 * Like the other text setters, this resolves the string right away with the builder's
		 * context; passing 0 stores null.
		 */
		public Builder setTitle (int resId)
		{
			this.title = getStringOrNull(this.context, resId); 
			return this;
		}
		
		public Builder setSubTitle(int resId)
		{
			this.subTitle = getStringOrNull(this.context, resId);
			return this;
		}
		
		public Builder setLeftText(int resId)
		{
			this.leftText = getStringOrNull(this.context, resId); 
			return this;
		}
		
		public Builder setRightText(int resId)
		{
			this.rightText = getStringOrNull(this.context, resId); 
			return this;
		}
		
		public Builder setCheckBoxText(int resId)
		{
			this.checkBoxText = getStringOrNull(this.context, resId);
			return this;
		}
		
		public Builder setLeftListener(View.OnClickListener listener)
		{
			this.leftListener = listener;
			return this;
		}
		
		public Builder setCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener)
		{
			this.checkedChangeListener = listener;
			return this;
		}
		
		public Builder setRightListener(View.OnClickListener listener)
		{
			this.rightListener = listener;
			return this;
		}
		
		public Builder setLeftStyle(ButtonStyle style)
		{
			this.leftStyle = style;
			return this;
		}
		
		public Builder setRightStyle(ButtonStyle style)
		{
			this.rightStyle = style;
			return this;
		}
		
		public Builder setCanceledOnTouchOutside(boolean cancel)
		{
			this.canceledOnTouchOutside = cancel;
			return this;
		}
		
		/**
		 * Each call builds a new dialog from the builder's current values, and that dialog's click
		 * listeners keep a reference to this builder.
		 */
		public ConfirmDialog2 create()
		{
			return new ConfirmDialog2(context, this);
		}
	}
	
	
	protected ConfirmDialog2(Context context,Builder builder) 
	{
		super(context, R.style.dialog_full_screen);
		// Window gravity is set here, before the dialog is shown, so it appears centred inside the
		// full-screen theme.
		this.getWindow().getAttributes().gravity = Gravity.CENTER;
		this.setContentView(R.layout.dialog_comfirm);
		
		TextView title = (TextView)this.findViewById(R.id.title);
		TextView subTitle = (TextView)this.findViewById(R.id.sub_title);
		
		Button leftBtn = (Button)this.findViewById(R.id.left_btn);
		Button rightBtn = (Button)this.findViewById(R.id.right_btn);
		
		CheckBox checkBox = (CheckBox)findViewById(R.id.check_box);

		// A null style leaves the button looking as the layout defines it.
		if(builder.leftStyle != null)
		{
			leftBtn.setBackgroundResource(builder.leftStyle.backgroundRes);
			leftBtn.setTextColor(context.getResources().getColor(builder.leftStyle.textColor));
		}
		
		if(builder.rightStyle != null)
		{
			rightBtn.setBackgroundResource(builder.rightStyle.backgroundRes);
			rightBtn.setTextColor(context.getResources().getColor(builder.rightStyle.textColor));
		}
		
		// The title is always applied; a null title from resource id 0 leaves the text view empty.
		title.setText(builder.title);
		
		// The subtitle and the check box are only made visible when their text is set.
		if(builder.subTitle != null)
		{
			subTitle.setVisibility(View.VISIBLE);
			subTitle.setText(builder.subTitle);
		}
		
		// A button without text is set to GONE and gets no click listener, so a one-button dialog
		// needs only one text setter.
		if(builder.leftText == null)
			leftBtn.setVisibility(View.GONE);
		else 
		{
			leftBtn.setText(builder.leftText);
			// The left button gets PositiveClickListener, which runs leftListener; the right
			// button gets NegativeClickListener, which runs rightListener.
			leftBtn.setOnClickListener(new PositiveClickListener(this, builder));
		}
		
		
		if(builder.rightText == null)
			rightBtn.setVisibility(View.GONE);
		else
		{
			rightBtn.setText(builder.rightText);
			rightBtn.setOnClickListener(new NegativeClickListener(this, builder));
		}
		
		// The check-change listener is attached only when check box text is set, so a listener set
		// without text never fires.
		if(builder.checkBoxText != null)
		{
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setText(builder.checkBoxText);
			checkBox.setOnCheckedChangeListener(builder.checkedChangeListener);
		}
 
		// The back key always cancels; whether an outside touch cancels follows the builder flag.
		setCancelable(true); 
		this.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
		  
	}
	
	/**
	 * Treats 0 as no resource and returns null, which the constructor reads as hide or leave
	 * unset; any other id must exist, or getString throws.
	 */
	private static String getStringOrNull(Context context, int id)
	{
		if(id == 0)
			return null;
		return context.getString(id);
	}

}
