/*
 * Handles taps on banner carousel pages. An untagged page is the leading accelerator page; while
 * the core library is neither present nor downloading, it opens a download prompt. A tagged page
 * logs statistic 8 with its text. It then either opens its action URL at once or, when
 * isBeforeExpiry holds and no user id is set, leaves that to GameTabView through event 65537 and
 * message 2003.
 */
package unnamed;

import android.net.Uri;
import android.view.View;

import fentario.h5.CoreApp;
import fentario.h5.PKApp;
import fentario.h5.ui.PKUrlHandler;

class BannerClickListener implements View.OnClickListener {
	final GameTabView gameTab;

	BannerClickListener(GameTabView gameTab) {
		this.gameTab = gameTab;
	}

	@Override
	public void onClick(View view) {
		Banner tag = (Banner) view.getTag();
		if (tag == null) {
			BrowserCoreManager m = PKApp.getCurrent().getBrowserCoreManager();
			if (!m.hasCoreLibrary() && !m.isDownloading()) {
              	ConfirmDialog2 dlg = new ConfirmDialog2.Builder(gameTab.activity)
						.setTitle(R.string.dowload_accelerator_hit)
						.setLeftText(R.string.next_time)
						.setRightText(R.string.get_accelerator)
						.setLeftStyle(ConfirmDialog2.ButtonStyle.GREY)
						.setRightStyle(ConfirmDialog2.ButtonStyle.GREEN)
						.setRightListener(new AcceleratorDialogListener(this, m))
						.create();
              	dlg.show();
			}
			return;
		}
		String url = tag.getActionUrl();
		StatLogs.logNonLogin(new StatRecord(8).putString("p", tag.getText()));
		if (PKApp.isBeforeExpiry() && CoreAppSetup.getUserId() == 0) {
			CoreApp.getInstance().getDispatcher().addListener(65537, gameTab.eventHandler);
			new MessageSender(gameTab, 2002).send(null);
			// Message 2004 fires after 20 s and only dismisses the progress dialog, unless message
			// 2003 has already cancelled it.
			new MessageSender(gameTab, 2004).sendDelayed(null, 20000L);
		} else if (url != null && url.length() > 0) {
			PKUrlHandler.handleUrl(gameTab.activity, Uri.parse(url), 0);
		}
	}
}
