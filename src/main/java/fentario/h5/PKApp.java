/*
 * Concrete application that adds its own two lifecycle modules, an upgrade presenter and a session
 * tracker, on top of the base ones, and forwards every base hook to them. onStartup, which the
 * base calls only in the main process, sets the static current reference and registers a ready
 * callback. It also starts image loading and ShareSDK before building the modules.
 */
package fentario.h5;

import android.content.Intent;

import cn.sharesdk.framework.ShareSDK;

import fentario.h5.ui.WelcomeActivity;

import unnamed.AppModule;
import unnamed.BrowserCoreManager;
import unnamed.CoreAppSetup;
import unnamed.ImageDisplayHelper;
import unnamed.PKAppTask;
import unnamed.ReadyListener;
import unnamed.SessionTracker;
import unnamed.UpgradePresenter;

/**
 * 当前app的base
 * 拥有两个main modules
 */
public class PKApp extends CoreApp {

	/**
	 * Separate from the base class's private modules array; every hook here loops over these two
	 * only. browserCoreManager is created alongside them but gets no lifecycle calls.
	 */
	private AppModule[] modules = null;
	private UpgradePresenter upgradePresenter = null;
	private SessionTracker sessionTracker = null;
	private BrowserCoreManager browserCoreManager = null;
	private static PKApp current = null;
	// 监听app加载是否完毕
	private ReadyListener readyCallback = new PKAppTask(this);
	
	/**
	 * Evaluated once at class load against a fixed cutoff in epoch milliseconds, so it does not
	 * change while the process runs.
	 */
	private final static boolean beforeExpiry  = System.currentTimeMillis() <= 1417046399000L;
	/**
	 * 启动时的时间是否不晚于固定的截止时间
	 * @return
	 */
	public final static boolean isBeforeExpiry() {
		return beforeExpiry;
	}

	public static UpgradePresenter getUpgradePresenterOf(PKApp app) {
		return app.upgradePresenter;
	}
	
	public static PKApp getCurrent() {
		return current;
	}
	@Override
	protected Class getEntryClass() {
		// The base class builds this class by reflection, passing the app Context, during
		// onCreate.
		return CoreAppSetup.class;
	}
	
	@Override
	protected void onShutdown() {
		for (int i = 0; i < modules.length; i++) {
			modules[i].onDestroy();
		}
		current = null;
	}
	
	@Override
	protected void onExit(int code) {
		for (int i = 0; i < modules.length; i++) {
			modules[i].onExit(code);
		}
		// Code 2 comes from logoutForWelcome. The welcome screen starts with extra r=2, and
		// NEW_TASK is needed because the start comes from an Application context, not an Activity.
		if (code == 2) {
			Intent starter = new Intent(this, WelcomeActivity.class);
			starter.putExtra("r", 2);
			starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(starter);
		}
	}


	@Override
	public void onAppPause() {
		for (int i = 0; i < modules.length; i++) {
			modules[i].onPause();
		}
		
	}

	@Override
	public void onAppResume() {
		for (int i = 0; i < modules.length; i++) {
			modules[i].onResume();
		}
	}
	@Override
	public void setForeground(boolean flag) {
		for (int i = 0; i < modules.length; i++) {
			modules[i].setForeground(flag);
		}
	}
	
	
	@Override
	protected void onBeforeKill() {
		for (int i = 0; i < modules.length; i++) {
			modules[i].onKill();
		}
	}

	@Override
	protected void onStartup() {
		current = this;
		// addReadyListener relies on the base listener set, which onCreate creates before it calls
		// onStartup.
		addReadyListener(readyCallback);
		ImageDisplayHelper.initImageLoader(this);
		ShareSDK.initSDK(this);
		upgradePresenter = new UpgradePresenter();
		sessionTracker = new SessionTracker();
		browserCoreManager = new BrowserCoreManager();
		modules = new AppModule[] {upgradePresenter, sessionTracker};
		for (int i = 0; i < modules.length; i++) {
			modules[i].onCreate();
		}
	}
	
	/**
	 * Called when a session starts while the device sign-in has not given a user yet: signs in
	 * again, so the page shown gets its user.
	 */
	public void reloadCurrentPage() {
		loginWithDevice();
	}

	public SessionTracker getSessionTracker() {
		return sessionTracker;
	}

	public BrowserCoreManager getBrowserCoreManager() {
		return browserCoreManager;
	}
	public UpgradePresenter getUpgradePresenter() {
		return upgradePresenter;
	}

}
