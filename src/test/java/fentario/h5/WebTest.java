package fentario.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import fentario.h5.ui.AboutActivity;
import fentario.h5.ui.MainActivity;
import fentario.h5.ui.PKUrlHandler;
import fentario.h5.ui.PlayActivity;
import fentario.h5.ui.WebviewActivity;
import fentario.h5.ui.WelcomeActivity;
import unnamed.R;

/**
 * Every test runs with SignedInApp as the application; the register test checks its user id
 * against the server's registrations.
 */
@Config(application = SignedInApp.class)
public class WebTest extends AppTest {
    private static WebView webView(WebviewActivity web) {
        return (WebView) web.findViewById(R.id.page_webview_webview);
    }

    /** The in-app browser opened on a page, as a link from the app opens it. */
    private static WebviewActivity open(String url) {
        // setup() takes the activity through create, start and resume, so its WebView and clients
        // exist when the test reads them.
        return Robolectric.buildActivity(WebviewActivity.class, new Intent(app(), WebviewActivity.class).setData(Uri.parse(url))).setup().get();
    }

    @Test
    public void aFilePageOpensWithItsTitleAndItsPkPlayLinkOpensTheGame() throws Exception {
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.my_tab_about).performClick();
        AboutActivity about = next(AboutActivity.class);
        about.findViewById(R.id.about_privacy).performClick();
        WebviewActivity web = next(WebviewActivity.class);
        idle();
        WebView view = webView(web);
        assertEquals("file:///android_asset/privacy.htm", shadowOf(view).getLastLoadedUrl());
        assertEquals("Privacy policy", web.getActionBar().getTitle().toString());

        WebViewClient client = shadowOf(view).getWebViewClient();
        // The error is fed in by hand; the client must replace the page, through
        // loadDataWithBaseURL, with HTML that names the error code.
        client.onReceivedError(view, -2, "no host", "http://127.0.0.1:18080/play/none.html");
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("error -2"));

        String game = new JSONObject().put("gameId", "1001").put("name", "Star Jumper").toString();
        // The game JSON is encoded so it stays one value of g; true means the client handled the
        // link itself instead of letting the WebView navigate.
        assertTrue(client.shouldOverrideUrlLoading(view, "pk://play?g=" + Uri.encode(game) + "&id=3001"));
        // The game is started for a result, so it is read from the for-result queue; the link's id
        // 3001 must arrive as EXTRA_GAME_ACTIVITY_ID.
        Intent play = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("3001", play.getStringExtra("EXTRA_GAME_ACTIVITY_ID"));
    }

    @Test
    public void aPkShareLinkSharesAndTellsTheResultOrThatWeChatIsMissing() throws Exception {
        launch(MainActivity.class);
        String content = new JSONObject().put("title", "Space Race").put("content", "Join us")
                .put("url", "http://127.0.0.1:18080/play/1003/index.html").put("imageUrl", "").toString();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("pk://share?c=" + Uri.encode(content)));
        PKUrlHandler handler = Robolectric.buildActivity(PKUrlHandler.class, link).setup().get();
        // The handler stays open while its share dialog is up and must finish once the share
        // succeeds.
        assertFalse(handler.isFinishing());
        // Wechat is installed and answers CONFIRM unless a test changes it, so share() keeps the
        // params and reports onComplete; the test then waits for the toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.wechat).performClick();
        waitUntil(() -> "Shared".equals(toast()));
        assertEquals("Join us", ShareSDK.getPlatform(Wechat.NAME).getLastShare().text);
        assertTrue(handler.isFinishing());

        // ShareSDK keeps one Platform per name, so the new handler below gets this same object,
        // and its share reports onError.
        ShareSDK.getPlatform(Wechat.NAME).setInstalled(false);
        Robolectric.buildActivity(PKUrlHandler.class, link).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.wechat).performClick();
        waitUntil(() -> "WeChat is not installed".equals(toast()));
    }

    @Test
    public void aPkRegisterLinkInAPageRegistersAndReloadsThePage() throws Exception {
        launch(MainActivity.class);
        WebviewActivity web = open("http://127.0.0.1:18080/play/1003/index.html");
        WebView view = webView(web);
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, "http://127.0.0.1:18080/play/1003/index.html", null);
        client.shouldOverrideUrlLoading(view, "pk://register?id=2001");
        // One reload marks the end of the registration; after it, the toast and the server's
        // record "2001/<user id>" are checked.
        waitUntil(() -> shadowOf(view).getReloadInvocations() == 1);
        assertEquals("Registered for the activity", toast());
        assertTrue(server.registrations.contains("2001/" + SignedInApp.user.userId));
    }

    @Test
    public void aPkLoginLinkInAPageSignsInAndReloadsThePage() throws Exception {
        launch(MainActivity.class);
        WebviewActivity web = open("http://127.0.0.1:18080/play/1001/index.html");
        WebView view = webView(web);
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, "http://127.0.0.1:18080/play/1001/index.html", null);
        client.shouldOverrideUrlLoading(view, "pk://login");
        ShadowActivity.IntentForResult login = shadowOf(web).getNextStartedActivityForResult();
        // The sign-in screen is started for a result with m=2; the default 0 makes a missing extra
        // fail.
        assertEquals(2, login.intent.getIntExtra("m", 0));
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, login.intent).setup().get();
        welcome.findViewById(R.id.welcome_wechat).performClick();
        waitUntil(welcome::isFinishing);
        // receiveResult hands WelcomeActivity's result code to the browser as the reply to that
        // intent, and the browser must then reload the page once.
        shadowOf(web).receiveResult(login.intent, shadowOf(welcome).getResultCode(), null);
        assertEquals(1, shadowOf(view).getReloadInvocations());
    }

    @Test
    public void aPagePromptClosedByATouchOutsideIsCancelled() throws Exception {
        launch(MainActivity.class);
        WebviewActivity web = open("http://127.0.0.1:18080/play/1003/index.html");
        WebView view = webView(web);
        // JsPromptResult has no public constructor, so Robolectric builds one; its shadow records
        // whether cancel() was called.
        JsPromptResult result = Shadow.newInstanceOf(JsPromptResult.class);
        shadowOf(view).getWebChromeClient().onJsPrompt(view, "http://127.0.0.1:18080/play/1003/index.html", "Your name?", "", result);
        Dialog prompt = ShadowDialog.getLatestDialog();
        long t = SystemClock.uptimeMillis();
        // Dialog.onTouchEvent cancels on an ACTION_OUTSIDE touch only if the dialog is cancelable
        // and set to close on outside touches, so this checks how the app built the prompt; that
        // cancel must also cancel the page's result.
        prompt.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        idle();
        assertFalse(prompt.isShowing());
        assertTrue(shadowOf(result).wasCancelled());
    }

    @Test
    public void anUnknownPkLinkOpensNothing() throws Exception {
        launch(MainActivity.class);
        PKUrlHandler handler = Robolectric.buildActivity(PKUrlHandler.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("pk://unknown?id=1"))).setup().get();
        // An unknown host finishes the handler at once without starting any activity.
        assertTrue(handler.isFinishing());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
