/*
 * Base Application that builds the app's modules in the main process, tracks two readiness bits
 * and passes lifecycle events to its modules and to subclass hooks. onCreate stores the static
 * instance first, then builds the subclass's entry class by reflection and registers crash
 * reporting. In the main process only, it then creates the network monitor, two modules and the
 * login dispatcher before calling onStartup. Logout, kill and terminate each run the dispatcher
 * and module steps around the matching subclass hook. Ready listeners are held until both flag
 * bits have arrived, then run once and removed.
 */
package fentario.h5;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashSet;
import java.util.Set;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

import unnamed.AccountLoginManager;
import unnamed.AppConfigs;
import unnamed.AppInitializer;
import unnamed.AppModule;
import unnamed.CoreAppEventListener;
import unnamed.CoreAppMessageListener;
import unnamed.CoreAppSettingsListener;
import unnamed.CoreAppTask;
import unnamed.CoreEventListener;
import unnamed.CoreUtil;
import unnamed.DispatchListener;
import unnamed.GameManager;
import unnamed.Lifecycle;
import unnamed.Logger2;
import unnamed.MessageSender;
import unnamed.NetworkMonitor;
import unnamed.PushTokenUploader;
import unnamed.ReadyListener;
import unnamed.RequestManager;
import unnamed.ServerConfig;

/**
 *  公共的app base
 *  定义 modules 和 lifecycle
 *  定义通用的函数, 等子类实现
 */
public abstract class CoreApp extends Application {
	private NetworkMonitor networkMonitor;
	private GameManager mainModule;
	private PushTokenUploader storeModule;
	/**
	 * Listeners waiting for both readiness bits; the set is created in onCreate, so
	 * addReadyListener works only after onCreate has run.
	 */
	private Set readyListeners = null;
	private AppModule[] modules = null;
	private AccountLoginManager dispatcher = null;
	/**
	 * Bit set of handlers reported ready, using bits 1 and 2; the app counts as ready once both
	 * low bits are set.
	 */
	private byte readyFlags = 0;
	private CrashManagerListener crashManagerListener = new CoreAppTask(this);
	
	private CoreEventListener messageSink = new CoreAppMessageListener(this);
	
	private DispatchListener dispatchListener = new CoreAppEventListener(this);
	
	AccountLoginManager.LoginListener platformListener = new CoreAppSettingsListener(this);
	public static  CoreApp instance;
	protected abstract Class getEntryClass();
	public abstract void setForeground(boolean flag);
	protected abstract void onStartup();

	public static CoreApp getInstance() {
		return instance;
	}

	public static void addReadyListener(ReadyListener readyListener) {
		instance.readyListeners.add(readyListener);	
	}
	
	protected abstract void onExit(int type);
	public abstract void onAppPause();
	protected abstract void onShutdown();
	protected abstract void onBeforeKill();
	public abstract void onAppResume();
	/**
	 * 通过消息通道发送类型为2的消息
	 * @param message
	 */
	public static void showMessage(String message) {
		new MessageSender(instance.messageSink, 2).send(message, 0, 0);
	}
	
	public final void broadcastState(byte flag) {
		// Sends the flag as a type 1 message through the same sink that showMessage uses; onCreate
		// sends 1 before anything else is built.
		new MessageSender(messageSink, 1).send(flag);
	}
	
	public void loginWithPlatform(Platform acc,int time) {
		dispatcher.login(acc,time, platformListener);
	}
	
	public void loginWithDevice() {
		dispatcher.login(platformListener);
	}
	
	public static void markHandlerReady(CoreApp application, byte flag) {
		application.onHandlerReady(flag);
	}
	
	public static AppModule[] getModules(CoreApp application) {
		return application.modules;
	}
	
	public static AccountLoginManager getAppDispatcher(CoreApp core) {
		return core.dispatcher;
	}
	
	/**
	 * Readiness builds up by OR, so a repeated report is harmless: reporting 1 then 2 gives 0|1=1
	 * (1&3 is not 3, nothing runs), then 1|2=3, which runs every listener once and empties the
	 * set. A listener added later stays in the set until another call, with readyFlags still 3,
	 * runs it. The method is synchronized so concurrent reports cannot lose a bit.
	 */
	private synchronized void onHandlerReady(byte statusCode) {
		readyFlags |= statusCode;
		Logger2.logInfo("[CoreApp]", "Handler ready: " + statusCode);
		// 两个handler都就绪后通知所有监听者
		if ((readyFlags & 3) == 3) {
			Logger2.logInfo("ShellApp", "doReportHandlerReady() notify OnSystemReady");
			for(ReadyListener listen : (Set<ReadyListener>)readyListeners) {
				listen.onReady();
			}
			readyListeners.clear();
		}
	}
	
	/**
	 * Runs in this order: account, dispatcher, base modules, then the subclass onExit, so subclass
	 * modules exit last. The ShareSDK account is removed only when a login platform is configured.
	 */
	private void logoutWithCode(int code) {
		if (AppConfigs.hasAccountLogin()) {
			Platform platfom = ShareSDK.getPlatform(AppConfigs.getAccountLogin());
			platfom.removeAccount();
		}
		dispatcher.logout(code);
		for (int i = 0; i < modules.length; i++) {
			modules[i].onExit(code);
		}
		onExit(code);
		
	}
	/**
	 * 通过 package info获取当前版本号
	 */
	public static final String getVersionName() {
		// Returned unchanged when the package lookup throws or gives null.
		String versionName = "1.0.1";
		try {
			PackageManager pckMan = instance.getPackageManager();
			PackageInfo packageInfo = pckMan.getPackageInfo(instance.getPackageName(),
					PackageManager.GET_META_DATA);
			if (packageInfo != null) {
				versionName = packageInfo.versionName;
			}
		} catch (PackageManager.NameNotFoundException ex) {

		}
		return versionName;
	}
	
	/**
	 * Picks the IMEI, else the Wi-Fi MAC, else a digit string built from build properties. It
	 * returns CoreUtil.md5Hex of a fixed prefix joined to that value, so callers get that result
	 * rather than the raw id.
	 */
	public static final String getDeviceIdentifier() {
		String tmpIdentifier = null;
		TelephonyManager telephonyManager = (TelephonyManager) instance.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = telephonyManager == null ? null : telephonyManager.getDeviceId();
		
		if (CoreUtil.isNullOrEmpty(imei)) {
			WifiManager wifiManager = (WifiManager) instance.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
			tmpIdentifier = wifiInfo == null ? null : wifiInfo.getMacAddress();
		} else {
			tmpIdentifier = imei;
		}

		// 没有IMEI和MAC时由设备信息长度拼出标识
		if (CoreUtil.isNullOrEmpty(tmpIdentifier)) {
			// Each build field adds its length mod 10 as one digit: a BOARD of length 7 adds 7, a
			// MODEL of length 12 adds 2. With 13 fields the result is the two-character start plus
			// 13 digits, 15 characters in all.
			StringBuffer sb = new StringBuffer("35");
			
			sb.append(Build.BOARD.length() % 10);
			sb.append(Build.BRAND.length() % 10);
			sb.append(Build.CPU_ABI.length() % 10);
			sb.append(Build.DEVICE.length() % 10);
			sb.append(Build.DISPLAY.length() % 10);
			sb.append(Build.HOST.length() % 10);
			sb.append(Build.ID.length() % 10);
			sb.append(Build.MANUFACTURER.length() % 10);
			sb.append(Build.MODEL.length() % 10);
			sb.append(Build.PRODUCT.length() % 10);
			sb.append(Build.TAGS.length() % 10);
			sb.append(Build.TYPE.length() % 10);
			sb.append(Build.USER.length() % 10);

			tmpIdentifier = sb.toString();
		}

		return CoreUtil.md5Hex("Acme_" + tmpIdentifier);
	}
	
	public static boolean isSystemReady() {
		// Same two-bit test as onHandlerReady, read without taking the lock.
		return (instance.readyFlags & 3) == 3;
	}
	
	private void initCrashManager() {
		CrashManager.register(this, AppConfigs.getHockeyKey(), crashManagerListener);
	}
	
	/**
	 * False when the process name cannot be found, because getProcessName then returns null and
	 * TextUtils.equals treats null and the package name as different.
	 */
	private boolean isMainProcess() {
		String packName = getPackageName();
		String appPack = getProcessName(this);
		return TextUtils.equals(appPack, packName);
	}
	
	private static final String getProcessName(Context context) {
		try {
			int pid = android.os.Process.myPid();
			ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Scans the running processes for this pid; any exception, such as a null list, falls
			// through to return null.
			for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
				if (process.pid == pid) {
					return process.processName;
				}
			}
		} catch (Exception ex) {}
		return null;
	}

	public void logout() {
		logoutWithCode(1);
	}

	public void logoutForWelcome() {
		logoutWithCode(2);
	}
	
	public final void killApp() {
		for (int i = 0; i < modules.length; i++) {
			modules[i].onKill();
		}
		dispatcher.reset();
		onBeforeKill();
		// Modules, dispatcher and subclass are told first because the process ends here;
		// System.exit follows killProcess as a second way out.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}
	
	public AccountLoginManager getDispatcher() {
		return dispatcher;
	}
	
	public NetworkMonitor getNetworkMonitor() {
		return networkMonitor;
	}
	
	public GameManager getMainModule() {
		return mainModule;
	}
	
	public PushTokenUploader getStoreModule() {
		return storeModule;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Logger2.logInfo("[CoreApp]", "onCreate " + android.os.Process.myPid());
		// Set before anything else, since static helpers such as addReadyListener, getVersionName
		// and showMessage reach the app through instance.
		instance = this;
		readyListeners = new HashSet();
		Lifecycle.start();
		broadcastState((byte) 1);
		 
		
		try {
			// The entry class needs a public constructor taking a Context; any failure to find or
			// run it prints the trace and ends the process with status -1.
			this.getEntryClass().getConstructor(Context.class).newInstance(this);
		} catch (Exception ex) {
			ex.printStackTrace();
			System.exit(-1);
			return;
		}
		initCrashManager();
		
		// 只在主进程中创建modules
		if (isMainProcess()) {
			networkMonitor = new NetworkMonitor();
			networkMonitor.init(this);
			mainModule = new GameManager();
			storeModule = new PushTokenUploader();
			this.dispatcher = new AccountLoginManager();
			// Only these two are the base's lifecycle modules; a subclass keeps its own modules
			// separately and drives them from its hooks.
			modules = new AppModule[] {mainModule, storeModule};
			for (AppModule m : modules) {
				m.onCreate();
			}
			// The dispatcher is initialised after the modules exist and before onStartup, and
			// dispatchListener is registered under 65537 as given.
			dispatcher.init();
			dispatcher.addListener(65537, dispatchListener);
			onStartup();
			RequestManager.ensureInstance();
			// Server configuration starts last, with an AppInitializer bound to this app.
			ServerConfig.getInstance().start(new AppInitializer(this));

			Logger2.logInfo("[CoreApp]", "Starting up Process.myPid() = " + android.os.Process.myPid());
		}
	}

	@Override
	public final void onTerminate() {
		// The subclass onShutdown runs before the base modules are destroyed, then the dispatcher
		// and network monitor are released.
		Lifecycle.stop();
		onShutdown();
		for (int i = 0; i < modules.length; i++) {
			modules[i].onDestroy();
		}
		dispatcher.release();
		networkMonitor.release(this);
		networkMonitor.shutdown();
		super.onTerminate();
	}
}
