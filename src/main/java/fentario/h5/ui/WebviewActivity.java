package fentario.h5.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.Random;

import fentario.h5.PKApp;

import unnamed.AppConfigs;
import unnamed.R;
import unnamed.MessageSender;
import unnamed.CoreAppSetup;
import unnamed.CoreEventListener;
import unnamed.CoreUtil;
import unnamed.CustomWebChromeClient;
import unnamed.DispatchListener;
import unnamed.GameManager;
import unnamed.WebviewCallback;
import unnamed.WebviewDialogCallback;
import unnamed.WebviewEventListener;

public class WebviewActivity extends BaseActivity implements CustomWebChromeClient.Callback
{
    /**
     * Empty by default; loadPendingUrl reloads only after a caller has set it to a non-empty
     * value.
     */
    private String pendingUrl = "";
    private Uri pageUri;
    private boolean loading = false;
    /**
     * The WebView's default user agent, captured once so each rebuild starts from it instead of
     * appending to the previous result.
     */
    private String userAgent;
    private Random random = new Random();
    private CoreEventListener loaderCallback = new WebviewCallback(this);
    private DispatchListener eventListener = new WebviewEventListener(this);

    public static String setPendingUrl(WebviewActivity activity, String url)
    {
        activity.pendingUrl = url;
        return url;
    }

    /**
     * From KitKat, reload() repeats the current page. Before KitKat, the original pageUri is
     * loaded again, which returns to the starting address rather than the current one.
     */
    private void reloadPage(WebView wv)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            wv.reload();
        }
        else
        {
            wv.loadUrl(pageUri.toString());
        }
    }

    public static void reloadPendingUrl(WebviewActivity activity)
    {
        activity.loadPendingUrl();
    }

    public static boolean setLoading(WebviewActivity activity, boolean loading)
    {
        activity.loading = loading;
        return loading;
    }

    private void applyUserAgent()
    {
        WebView wv = (WebView) findViewById(R.id.page_webview_webview);
        if (wv != null)
        {
            // Example: a base of "B" yields "B PK/<version> PKPI/<device id> PKUID/<user id>
            // TK/<n>", where n is a fresh random value from 0 to 32766 on every call.
            StringBuilder ua = new StringBuilder(String.valueOf(userAgent));
            ua.append(" ");
            ua.append("PK");
            ua.append("/");
            ua.append(PKApp.getVersionName());
            ua.append(" ");
            ua.append("PKPI");
            ua.append("/");
            ua.append(PKApp.getDeviceIdentifier());
            ua.append(" ");
            ua.append("PKUID");
            ua.append("/");
            ua.append(CoreAppSetup.getUserId());
            ua.append(" ");
            ua.append("TK");
            ua.append("/");
            ua.append(random.nextInt(Short.MAX_VALUE));

            WebSettings settings = wv.getSettings();
            settings.setUserAgentString(ua.toString());
        }
    }

    public static void applyUserAgentOf(WebviewActivity activity)
    {
        activity.applyUserAgent();
    }

    public static CoreEventListener getLoaderCallback(WebviewActivity activity)
    {
        return activity.loaderCallback;
    }

    private void loadPendingUrl()
    {
        WebView wv = (WebView) findViewById(R.id.page_webview_webview);
        if (wv != null)
        {
            // The user agent is rebuilt before any reload so it carries the current user id.
            applyUserAgent();

            if (pendingUrl != null
                && pendingUrl.length() > 0)
            {
                reloadPage(wv);
            }
        }
    }

    public class PageClient extends WebViewClient
    {
        public final WebviewActivity activity = WebviewActivity.this;

        private PageClient()
        {
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // Finish and start are told apart only by the message code, 2002 here and 2001 in
            // onPageStarted; the URL travels with the message.
            MessageSender callback = new MessageSender(WebviewActivity.getLoaderCallback(WebviewActivity.this), 2002);
            callback.send(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            MessageSender callback = new MessageSender(WebviewActivity.getLoaderCallback(WebviewActivity.this), 2001);
            callback.send(url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            // Replaces the WebView's error page with the raw HTML template when it can be read and
            // is non-empty; otherwise the default error page stays.
            byte[] errorPageBin = CoreUtil.readRawResource(getResources(), R.raw.pk_error_html);
            if (errorPageBin != null)
            {
                if (errorPageBin.length != 0)
                {
                    try
                    {
                        String htmlString = new String(errorPageBin, "UTF-8");
                        // Fills the template's two placeholders with the app name and the error
                        // code; for example, an error code of -2 makes %ERROR_NUMBER% read "-2".
                        htmlString = htmlString.replace("%PAGE_TITLE%", getString(R.string.app_name));
                        htmlString = htmlString.replace("%ERROR_NUMBER%", String.valueOf(errorCode));
                        // The failing URL serves as both the base URL and the history URL, so the
                        // history entry records the page that failed.
                        view.loadDataWithBaseURL(failingUrl, htmlString, "text/html", "UTF-8", failingUrl);
                    }
                    catch (Throwable ignore)
                    {
                        ignore.printStackTrace();
                    }
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            boolean intercepted = true;
            if (url.startsWith("pk://"))
            {
                Uri uri = Uri.parse(url);
                // Code 100 makes login and play start for a result, which onActivityResult
                // handles. A WebviewDialogCallback goes along as the extra argument.
                PKUrlHandler.handleUrl(WebviewActivity.this, uri, 100, new WebviewDialogCallback(this));
            }
            else
            {
                intercepted = false;
            }
            return intercepted;
        }
    }

    @Override
    public Activity getActivity()
    {
        return this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so a dismissed login leaves the page as it is.
        if (Activity.RESULT_OK != resultCode)
        {
            return;
        }
        switch (requestCode)
        {
            // returning from the login started by a pk:// link
            case 100:
                loadPendingUrl();
                break;
        }
    }

    @Override
    public void onClose()
    {
        finish();
    }

    @SuppressLint(
        {
              "SetJavaScriptEnabled", "NewApi"
    })
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        pageUri = intent.getData();
        // Without data there is nothing to show, so the activity closes before any layout is set.
        if (pageUri == null)
        {
            finish();
            return;
        }
        else
        {
            String strurl = pageUri.toString();
            // Under the pkhero_test source tag, every occurrence of "pkhero" is replaced; for
            // example, ".../pkhero/a" becomes ".../pkhero_test/a".
            if (strurl.contains("pkhero")
                && TextUtils.equals("pkhero_test", AppConfigs.getSourceTag()))
            {
                strurl = strurl.replace("pkhero", "pkhero_test");
                pageUri = Uri.parse(strurl);
            }
        }

        setContentView(R.layout.page_webview);

        WebView wv = (WebView) findViewById(R.id.page_webview_webview);

        WebSettings settings = wv.getSettings();

        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(GameManager.getCacheDir());
        settings.setDomStorageEnabled(true);

        // Captured before applyUserAgent, because applyUserAgent builds on this value.
        userAgent = settings.getUserAgentString();
        applyUserAgent();

        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // Remote debugging of page contents is turned off; this API exists only from KitKat.
            WebView.setWebContentsDebuggingEnabled(false);
        }

        wv.setWebViewClient(new PageClient());
        wv.setWebChromeClient(new CustomWebChromeClient(this));

        getActionBar().setHomeButtonEnabled(true);

        // The page is not loaded here directly; pageUri goes to the loader callback under code
        // 2003.
        MessageSender runner = new MessageSender(loaderCallback, 2003);
        runner.send(pageUri);

        // A non-empty "a_b_t" extra overrides the action bar title.
        String title = getIntent().getStringExtra("a_b_t");
        if (!TextUtils.isEmpty(title)) getActionBar().setTitle(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.page_browser, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        WebView wv = (WebView) findViewById(R.id.page_webview_webview);
        if (wv != null)
        {
            // The WebView is detached by swapping in a blank view, and its clients are cleared,
            // before destroy(), so no later callback reaches this finished activity.
            setContentView(new View(this));

            wv.setWebViewClient(null);
            wv.setWebChromeClient(null);
            wv.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back always closes the screen, even when the page has history it could go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (R.id.page_browser_refresh == id)
        {
            WebView wv = (WebView) findViewById(R.id.page_webview_webview);
            if (wv != null)
            {
                reloadPage(wv);
            }
        }
        else if (R.id.page_browser_stop == id)
        {
            WebView wv = (WebView) findViewById(R.id.page_webview_webview);
            if (wv != null)
            {
                wv.stopLoading();
            }
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem refresh = menu.findItem(R.id.page_browser_refresh);
        // Refresh and stop are never visible together; the loading flag picks one of them.
        refresh.setVisible(!loading);

        MenuItem stop = menu.findItem(R.id.page_browser_stop);
        stop.setVisible(loading);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onProgressChanged(int progress)
    {
        ProgressBar progressBarSmall = (ProgressBar) findViewById(R.id.page_webview_progress);
        ProgressBar progressBarLarge = (ProgressBar) findViewById(R.id.page_webview_loading);
        if (progressBarSmall != null
            && progressBarLarge != null)
        {
            progressBarSmall.setProgress(progress);
            // Two thresholds apply. At 300 both bars show, at 600 only the small bar shows, and
            // from 10000 up the small bar hides too.
            if (progress <= 500)
            {
                if (progressBarLarge.getVisibility() != View.VISIBLE)
                {
                    progressBarLarge.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                if (progressBarLarge.getVisibility() != View.GONE)
                {
                    progressBarLarge.setVisibility(View.GONE);
                }
            }

            if (progress >= 10000)
            {
                if (progressBarSmall.getVisibility() != View.GONE)
                {
                    progressBarSmall.setVisibility(View.GONE);
                }
            }
            else
            {
                if (progressBarSmall.getVisibility() != View.VISIBLE)
                {
                    progressBarSmall.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Registered on start and removed on stop under the same key, so events arrive only while
        // the screen is visible.
        PKApp.getCurrent().getNetworkMonitor().addListener(196609, eventListener);
        // Rebuilt on every start, so a user id that changed while the screen was away appears in
        // the next request.
        applyUserAgent();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        PKApp.getCurrent().getNetworkMonitor().removeListener(196609, eventListener);
    }

    @Override
    public void onTitleChanged(String title)
    {
        // Page titles reported by the chrome client become the activity title.
        this.setTitle(title);
    }
}
