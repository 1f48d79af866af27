/*
 * Receives ShareSDK results for a ShareDialog's share and turns each one into feedback. It closes
 * the activity's progress, shows a message through PKApp.showMessage, records a statistic and
 * finally notifies the dialog's ShareCallback. The three outcomes use different StatRecord codes,
 * and the BANNER channel gets separate codes without a game id. ShareDialog dismisses itself right
 * after starting a share, so these callbacks depend only on the owner fields set before the click.
 */
package unnamed;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

import fentario.h5.PKApp;

class PlatformCallback implements PlatformActionListener {

	final ShareDialog owner;
	PlatformCallback(ShareDialog owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onCancel(Platform platform, int arg1) {
		Logger2.logInfo("ShareDialog", platform.getName()+" onCancel");
		if(owner.activity != null)
			owner.activity.dismissProgress();
		PKApp.showMessage(PKApp.getCurrent().getText(R.string.share_cancel).toString());
		// Non-banner channels add the game id from content.shareItem under key g.
		if(owner.channel != ShareDialog.ShareChannel.BANNER)
			StatLogs.logNonLogin(new StatRecord(37).putString("t", platform.getName()).putString("g", owner.content.shareItem.getGameId()));
		else
			StatLogs.logNonLogin(new StatRecord(44).putString("t", platform.getName()));
		if(owner.listener != null)
			owner.listener.onShareCancelled(owner.content, owner.extra);
	}

	@Override
	public void onComplete(Platform platform, int arg1, HashMap<String, Object> ret) {
		Logger2.logInfo("ShareDialog", platform.getName()+" onComplete");
		if(owner.activity != null)
			owner.activity.dismissProgress();
		PKApp.showMessage(PKApp.getCurrent().getText(R.string.share_success).toString());
		// A success also records the shared url under key u.
		if(owner.channel != ShareDialog.ShareChannel.BANNER)
			StatLogs.logNonLogin(new StatRecord(36).putString("t", platform.getName()).putString("g", owner.content.shareItem.getGameId()).putString("u", owner.content.url));
		else
			StatLogs.logNonLogin(new StatRecord(43).putString("t", platform.getName()).putString("u", owner.content.url));
		if(owner.listener != null)
			owner.listener.onShareSucceeded(owner.content, owner.extra);
	}

	@Override
	public void onError(Platform platform, int code, Throwable arg2) {
		Logger2.logInfo("ShareDialog", platform.getName()+" onError "+code);
		Logger2.logInfo("ShareDialog", platform.getName()+" onError "+arg2.toString());
		// Error code 9 from either Wechat platform gets its own message; every other error shows
		// the generic failure text.
		if(code == 9 && (platform.getName().equals(Wechat.NAME) || platform.getName().equals(WechatMoments.NAME)))
		{
			PKApp.showMessage(PKApp.getCurrent().getText(R.string.weichat_not_install).toString());
		}
		else 
			PKApp.showMessage(PKApp.getCurrent().getText(R.string.share_failed).toString());
		if(owner.activity != null)
			owner.activity.dismissProgress();
		if(owner.channel != ShareDialog.ShareChannel.BANNER)
			StatLogs.logNonLogin(new StatRecord(38).putString("t", platform.getName()).putString("g", owner.content.shareItem.getGameId()));
		else
			StatLogs.logNonLogin(new StatRecord(45).putString("t", platform.getName()));
		if(owner.listener != null)
			owner.listener.onShareFailed(owner.content, owner.extra);
	}
}
