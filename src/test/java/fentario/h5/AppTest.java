/*
 * Base for the app's Robolectric tests: one PKServer per test class, mounted external storage, and
 * after each test a reflective reset of the app's static singletons, queues and listeners. Helpers
 * act as a user would, from the splash launch to list taps and drags, and poll the main looper
 * while background threads finish, since Robolectric runs main-thread work only when idled.
 */
package fentario.h5;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import fentario.h5.ui.MainActivity;
import fentario.h5.ui.PlayActivity;
import fentario.h5.ui.SplashActivity;
import pkserver.PKServer;
import unnamed.R;

/**
 * Runs each test as a new install of the app, started by Robolectric from the manifest, against
 * the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Started once per test class and reset after every test rather than restarted.
     */
    protected static PKServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = PKServer.start();
    }

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The next test is a new process: the app's static state goes, as the server's does. */
    @After
    public void newProcess() throws Exception {
        // Background work must end first, or a request finishing late could write into statics
        // after they are reset.
        settle();
        List<?> requests = (List<?>) get("unnamed.TaskRegistry", "requests");
        server.reset();
        set("fentario.h5.ui.TutorialActivity", "savedTutorialVersion", -1);
        set("unnamed.ToastUtils", "toast", null);
        set("unnamed.CacheDirectories", "instance", null);
        set("unnamed.ServerConfig", "instance", null);
        set("unnamed.DownloadManager", "instance", null);
        set("unnamed.AchievementUploadRequest", "uploading", false);
        set("unnamed.RequestManager", "token", "");
        set("unnamed.RequestManager", "tokenTime", 0L);
        set("unnamed.RequestManager", "requesting", false);
        ((List<?>) get("unnamed.RequestManager", "pending")).clear();
        requests.clear();
        ((Map<?, ?>) get("cn.sharesdk.framework.ShareSDK", "platforms")).clear();
        Class<?> factory = Class.forName("unnamed.TaskFactoryImpl");
        Method create = factory.getDeclaredMethod("createTask", Class.forName("unnamed.ResultCallback"), String.class, boolean.class);
        // Each StatLogs uploader is rebuilt from its file name and flag, sharing the existing
        // taskFactory, so no log state from the last test carries over.
        for (String[] log : new String[][] {{"nonLoginLog", "non_login_stat.log", "false"}, {"appListLog", "applist.log", "true"}}) {
            java.lang.reflect.Constructor<?> c = Class.forName("unnamed.LogUploader").getConstructors()[0];
            Object taskFactory = get("unnamed.StatLogs", "taskFactory");
            set("unnamed.StatLogs", log[0], c.newInstance(log[1], Boolean.parseBoolean(log[2]), taskFactory));
        }
        Class.forName("unnamed.AbstractCoreManager").getMethod("clearListeners").invoke(null);
        // cancelAll is package-private in MessageSender, hence the reflective lookup and
        // setAccessible; it unposts every delivery still waiting on the main looper.
        Method cancelAll = Class.forName("unnamed.MessageSender").getDeclaredMethod("cancelAll");
        cancelAll.setAccessible(true);
        cancelAll.invoke(null);
        // Destroying the image loader leaves it unconfigured, so the next test's app start must
        // set it up again.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
    }

    /** Waits until the app's requests and downloads have ended. */
    protected static void settle() throws Exception {
        List<?> requests = (List<?>) get("unnamed.TaskRegistry", "requests");
        ThreadPoolExecutor http = (ThreadPoolExecutor) get("unnamed.RequestManager", "executor");
        ThreadPoolExecutor downloads = (ThreadPoolExecutor) get("unnamed.DownloadManager", "executor");
        // Polls up to 500 rounds of main-looper idling and 10 ms sleeps, about five seconds plus
        // idling time, then gives up silently instead of failing.
        for (int i = 0; i < 500 && !(requests.isEmpty() && idle(http) && idle(downloads)); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
    }

    private static boolean idle(ThreadPoolExecutor executor) {
        // A null executor counts as idle, so a manager that never made one doesn't hold up the
        // wait.
        return executor == null || (executor.getActiveCount() == 0 && executor.getQueue().isEmpty());
    }

    /**
     * Lookups go by class and field name on static fields, so a renamed field surfaces as a
     * reflection exception that fails the test.
     */
    private static Field field(String className, String name) throws Exception {
        Field f = Class.forName(className).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Object get(String className, String name) throws Exception {
        return field(className, name).get(null);
    }

    private static void set(String className, String name, Object value) throws Exception {
        field(className, name).set(null, value);
    }

    protected static PKApp app() {
        return (PKApp) RuntimeEnvironment.getApplication();
    }

    /** The text of the toast shown last, "" before any. */
    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? "" : ((TextView) toast.getView()).getText().toString();
    }

    /** Runs what is due on the main thread. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main thread's clock run on, as the device's would. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for work on the app's other threads, running the main thread meanwhile. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Gives up after 20 seconds of wall time, reporting the server's requests so far; each
        // round runs due main-thread work, since callbacks posted from background threads run only
        // when the looper is idled.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out; server saw " + server.requests);
            }
            idle();
            Thread.sleep(10);
        }
        // One last idle lets main-thread work posted just as the condition turned true run before
        // the caller asserts.
        idle();
    }

    /** A finger's drag from the middle of a view, in small moves, dispatched to the activity's window. */
    protected static void drag(Activity activity, View from, float dx, float dy, int moves) {
        int[] at = new int[2];
        from.getLocationInWindow(at);
        // Starts at the view's centre in window coordinates; e.g. a 100×40 view at window (10,
        // 200) starts at (60, 220).
        float x = at[0] + from.getWidth() / 2f, y = at[1] + from.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= moves; i++) {
            // Moves are spaced 20 ms apart and evenly along the drag: dx -600 in 10 moves steps 60
            // px left each time, reaching x - 600 on the last.
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / moves, y + dy * i / moves, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * moves, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle();
    }

    /** The next activity of this type the app started, created and shown; others are passed over. */
    protected static <T extends Activity> T next(Class<T> type) {
        Intent intent;
        do {
            // Each call consumes an intent from Robolectric's started-activity queue, so skipped
            // intents are gone for later calls too.
            intent = shadowOf(app()).getNextStartedActivity();
            if (intent == null) {
                throw new AssertionError("no " + type.getSimpleName() + " was started");
            }
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the game from the first tab's list, as a tap on its cell does. */
    protected static PlayActivity play(MainActivity main, String gameId) throws Exception {
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.game_tab_listview)).getRefreshableView();
        waitUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 3);
        // Games sit two to a row from 1001: "1004" gives index 3, so row 1 after the headers and
        // its right cell; "1001" gives the left cell of row 0.
        int index = Integer.parseInt(gameId) - 1001;
        View row = list.getAdapter().getView(list.getHeaderViewsCount() + index / 2, null, list);
        row.findViewById(index % 2 == 0 ? R.id.game_left : R.id.game_right).performClick();
        return next(PlayActivity.class);
    }

    /** Waits until the game has been downloaded and its page loaded. */
    protected static WebView loaded(PlayActivity play) throws Exception {
        WebView page = (WebView) play.findViewById(R.id.page_play_webview_place_holder);
        waitUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
        return page;
    }

    /** Starts the app from its launcher and returns the screen the splash opens. */
    protected static <T extends Activity> T launch(Class<T> expected) throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Blocks until the app reports it has finished starting, then advances the main clock 4 s
        // so whatever the splash scheduled in that time runs and starts the next screen.
        waitUntil(CoreApp::isSystemReady);
        idleFor(4000);
        return next(expected);
    }
}
