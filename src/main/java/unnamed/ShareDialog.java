/*
 * A bottom-anchored dialog with one view per share target. A click builds that platform's ShareSDK
 * parameters from a ShareContent and starts the share. Results arrive through PlatformCallback and
 * plain cancels through CancelListener; both read this dialog's activity, channel, content, extra
 * and listener fields and report to the optional ShareCallback. A click shows the activity's
 * progress, starts at most one share, logs a statistic for non-banner channels and dismisses the
 * dialog. PlatformCallback closes the progress later, or it is closed at once when the platform is
 * missing.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import fentario.h5.ui.BaseActivity;

public class ShareDialog extends Dialog implements View.OnClickListener {

	public static interface ShareCallback
	{
		/**
		 * Each method receives the dialog's content and the object passed to setExtra.
		 */
		public void onShareSucceeded(ShareContent content, Object extra);
		public void onShareCancelled(ShareContent content, Object extra);
		public void onShareFailed(ShareContent content, Object extra);
	}
	
	public static enum ShareChannel
	{
		FAVOURITE,
		PALY_GAME,
		BANNER
	}
	
	/**
	 * Built either from explicit fields, which leaves shareItem and imagePath null, or from a
	 * GameInfo; non-banner channels read shareItem.getGameId() for statistics.
	 */
	public static class ShareContent
	{
		public String imageUrl;
		public String imagePath;
		public String title;
		public String url;
		public String text;
		public String summary;
		GameInfo shareItem;
		
		public ShareContent(String title, String text, String url, String imageurl)
		{
			this.imageUrl = imageurl;
			this.url = url;
			this.title = title;
			this.text = text;
		}
		
		public ShareContent(GameInfo item, String text)
		{
			// Every "__" in the avatar is replaced by "0" before the photo domain is prefixed, so
			// "x__.jpg" becomes domain + "x0.jpg"; the cached file path uses the unreplaced
			// avatar.
			imageUrl = ServerConfig.getPhotoDomain() + item.getAvatar().replace("__", "0");
			url = ServerConfig.getGamePlayDomain() + item.getPlayLink();
			imagePath = ImageDisplayHelper.getCachedFilePath(item.getAvatar());
			this.title = item.getName();
			this.text = text;
			shareItem = item;
		}
	}
	
	private PlatformActionListener platformListener;
	BaseActivity activity;
	ShareChannel channel;
	ShareCallback listener;
	ShareContent content;
	Object extra;
	
	/**
	 * Sets up the views, PlatformCallback and CancelListener before the public constructor assigns
	 * channel, content and activity, so those fields are still null here.
	 */
	private ShareDialog(Context context, int theme)
	{
		super(context, theme);
		this.platformListener = new PlatformCallback(this);
		this.setContentView(R.layout.dialog_share_layout);
		this.bindViews(this.findViewById(R.id.root));
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
		this.setOnCancelListener(new CancelListener(this));
	}
	
	public ShareDialog(BaseActivity activity, ShareContent content, ShareChannel channel)
	{
		this(activity, R.style.dialog_full_screen);
		this.channel = channel;
		this.content = content;
		this.activity = activity;
		// Null or empty text falls back to the slogan string, written into the caller's
		// ShareContent object.
		if(TimeUtils.isNullOrEmpty(this.content.text))
			this.content.text = activity.getText(R.string.pk_slogan).toString();
		activity.setRefreshOnResume(true);
		// Gravity on the window attributes anchors the dialog to the bottom of the screen.
		getWindow().getAttributes().gravity = Gravity.BOTTOM;
	}
	
	/**
	 * All five target views route to onClick, which tells them apart by view id.
	 */
	private void bindViews(View root)
	{
		((TextView)root.findViewById(R.id.wechat)).setOnClickListener(this);
		((TextView)root.findViewById(R.id.moments)).setOnClickListener(this);
		((TextView)root.findViewById(R.id.qzone)).setOnClickListener(this);
		((TextView)root.findViewById(R.id.weibo)).setOnClickListener(this);
		((TextView)root.findViewById(R.id.qq)).setOnClickListener(this);
	}
	
	public void setExtra(Object tag)
	{
		this.extra = tag;
	}
	
	public void setShareListener(ShareCallback callback)
	{
		this.listener = callback;
	}

	@Override
	public void onClick(View v) {
		Platform p = null;
		int id = v.getId();
		String platformName = "";
		activity.showProgress(activity.getText(R.string.prepare_share).toString());
		String tag = content.url;
		// Appends source and an open channel parameter, using & when a ? appears after the first
		// character; each branch then appends its target name. Example: "p?id=7" becomes
		// "p?id=7&source=<tag>&channel=", then "...&channel=qq".
		if(tag != null)
		{
			if(tag.lastIndexOf("?") > 0)
				tag += "&source=" + AppConfigs.getSourceTag()+"&channel=";
			else tag += "?source=" + AppConfigs.getSourceTag()+"&channel=";
		}
		if(id == R.id.wechat)
		{
			p = ShareSDK.getPlatform(Wechat.NAME);
			if(p != null)
			{
				platformName = Wechat.NAME;
				Wechat.ShareParams params = new Wechat.ShareParams();
				// Shared as a web page whose link is tag plus the target name.
				params.setShareType(Platform.SHARE_WEBPAGE);
				params.setUrl(tag+"wechat");
				params.setImageUrl(content.imageUrl);
				params.text = content.text;
				params.title = content.title;
				params.setSite("GameSite");
				params.setSiteUrl("http://www.gamesite.example");
				p.setPlatformActionListener(platformListener);
				p.share(params);
			}
		}
		else if(id == R.id.moments)
		{
			p = ShareSDK.getPlatform(WechatMoments.NAME);
			if(p != null )
			{
				platformName = WechatMoments.NAME;
				WechatMoments.ShareParams params = new WechatMoments.ShareParams();
				params.setShareType(Platform.SHARE_WEBPAGE);
				params.setUrl(tag+"moments");
				params.setImageUrl(content.imageUrl);
				params.text = content.text;
				params.title = content.text;
				params.setSite(getContext().getResources().getText(R.string.app_name).toString());
				params.setSiteUrl("http://www.gamesite.example");
				p.setPlatformActionListener(platformListener);
				p.share(params);
			}
		}
		else if(id == R.id.qzone)
		{
			p = ShareSDK.getPlatform(QZone.NAME);
			if(p != null)
			{
				platformName = QZone.NAME;
				QZone.ShareParams params = new QZone.ShareParams();
				params.setTitle(content.title);
				params.setTitleUrl(tag+"qzone");
				params.setImageUrl(content.imageUrl);
				params.setText(content.text);
				params.setSite(getContext().getResources().getText(R.string.app_name).toString());
				params.setSiteUrl("http://www.gamesite.example");
				p.setPlatformActionListener(platformListener);
				p.share(params);
			}
		}
		else if(id == R.id.weibo)
		{
			p = ShareSDK.getPlatform(SinaWeibo.NAME);
			if(p != null)
			{
				platformName = SinaWeibo.NAME;
				SinaWeibo.ShareParams params = new SinaWeibo.ShareParams();
				// This target gets the link inside the share text instead of a separate url field,
				// so tag is extended in place.
				tag += "weibo";
				params.setText(content.text + " " + tag);
				// Non-banner shares send the locally cached image file; banner shares send the
				// image url.
				if(channel != ShareChannel.BANNER)
					params.setImagePath(content.imagePath);
				else params.setImageUrl(content.imageUrl);
				params.setSite(getContext().getResources().getText(R.string.app_name).toString());
				params.setSiteUrl("http://www.gamesite.example");
				p.setPlatformActionListener(platformListener);
				p.share(params);
			}
		}
		else if(id == R.id.qq)
		{
			p = ShareSDK.getPlatform(QQ.NAME);
			if(p != null)
			{
				platformName = QQ.NAME;
				QQ.ShareParams params = new QQ.ShareParams();
				params.setImageUrl(content.imageUrl);
				params.setTitle(content.title);
				params.setText(content.text);
				params.setTitleUrl(tag+"qq");
				params.setSite(getContext().getResources().getText(R.string.app_name).toString());
				params.setSiteUrl("http://www.gamesite.example");
				p.setPlatformActionListener(platformListener);
				p.share(params);
			} 
		}
		// A target with no platform starts no share, so nothing else would end the progress.
		if(p == null)
		{
			activity.dismissProgress();
			// The missing platform is reported as a failure, because no PlatformCallback event
			// will follow.
			if(listener != null)
				listener.onShareFailed(content, extra);
		}
		// Statistic code 18 for FAVOURITE and 31 for PALY_GAME; BANNER logs nothing here, and
		// platformName stays empty when no platform was found.
		int what = channel == ShareChannel.FAVOURITE ? 18 : 31;
		if(channel != ShareChannel.BANNER)
			StatLogs.logNonLogin(new StatRecord(what).putString("t", platformName).putString("g", content.shareItem.getGameId())); 
		// The dialog closes on every click, whether or not a share started.
		dismiss();
	}
}
