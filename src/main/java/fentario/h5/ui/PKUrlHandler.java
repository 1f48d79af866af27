/*
 * Routes a link to a screen, chosen first by scheme and then by host. Web schemes (http, https,
 * file) open WebviewActivity. Otherwise the host picks sharing, sign-in, game play or
 * registration, and any other host is only logged. Callers pass a request code that decides
 * whether the launched screen reports back, plus an optional first extra argument that is either a
 * Bundle of extras or a registration callback. As an activity, the class handles its own intent's
 * data with code 0 and then closes, except for share links, which keep it open while the share
 * sheet is up.
 */
package fentario.h5.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

import unnamed.ActionDialogListener;
import unnamed.GameInfo;
import unnamed.RegisterHelper;
import unnamed.ShareDialog;
import unnamed.StatLogs;
import unnamed.StatRecord;

public class PKUrlHandler extends BaseActivity
{
    /**
     * The scheme test runs before any host test, so a web URL whose host is "share" or "login"
     * still opens in the web view. A startForResultCode above 0 starts login and play for a result
     * under that code; 0 or below starts them plainly.
     */
    public static final void handleUrl(BaseActivity activity, Uri uri, final int startForResultCode, Object... params)
    {
        String host = uri.getHost();
        String scheme = uri.getScheme();

        if ("http".equalsIgnoreCase(scheme)
            || "https".equalsIgnoreCase(scheme)
            || "file".equalsIgnoreCase(scheme))
        {
            Intent intent = new Intent(activity, WebviewActivity.class);
            intent.setData(uri);
            // Extras from a caller's Bundle are copied onto the intent; any other kind of first
            // argument is ignored on this branch.
            if (params != null
                && params.length > 0
                && params[0] != null
                && params[0] instanceof Bundle)
            {
                intent.putExtras((Bundle) params[0]);
            }
            activity.startActivity(intent);
        }
        else if ("share".equalsIgnoreCase(host))
        {
            try
            {
                // The "c" parameter carries a JSON object. Missing keys become empty strings
                // through optString, so a partial object still opens a sheet.
                String queryString = uri.getQueryParameter("c");
                JSONObject jsonObject = new JSONObject(queryString);
                String title = jsonObject.optString("title");
                String content = jsonObject.optString("content");
                String url = jsonObject.optString("url");
                String imageUrl = jsonObject.optString("imageUrl");

                ShareDialog.ShareContent shareContent = new ShareDialog.ShareContent(title, content, url, imageUrl);
                ShareDialog shareDialog = new ShareDialog(activity, shareContent, ShareDialog.ShareChannel.BANNER);
                shareDialog.setExtra(activity);
                shareDialog.setShareListener(new ActionDialogListener());
                shareDialog.show();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                // No sheet opened, so the link handler has nothing to wait for.
                if (activity instanceof PKUrlHandler)
                {
                    activity.finish();
                }
            }
        }
        else if ("login".equalsIgnoreCase(host))
        {
            Intent loginIntent = new Intent(activity, WelcomeActivity.class);
            loginIntent.putExtra("m", 2);
            if (startForResultCode > 0)
            {
                activity.startActivityForResult(loginIntent, startForResultCode);
            }
            else
            {
                activity.startActivity(loginIntent);
            }
        }
        else if ("play".equalsIgnoreCase(host))
        {
            try
            {
                String queryString = uri.getQueryParameter("g");
                // Any failure reading "g" or building the game from it lands in the catch below,
                // and then no screen is launched and nothing is logged.
                GameInfo gameInfo = new GameInfo(new JSONObject(queryString));
                String activityId = uri.getQueryParameter("id");
                Intent playIntent = new Intent(activity, PlayActivity.class);
                playIntent.putExtra("EXTRA_GAME_OBJ", gameInfo);
                playIntent.putExtra("EXTRA_GAME_ACTIVITY_ID", activityId);
                if (params != null
                    && params.length > 0
                    && params[0] != null
                    && params[0] instanceof Bundle)
                {
                    playIntent.putExtras((Bundle) params[0]);
                }

                StatRecord record = new StatRecord(12)
                    .putString("g", gameInfo.getGameId())
                    .putInt("h", gameInfo.getPlayCount());
                StatLogs.logNonLogin(record);

                if (startForResultCode > 0)
                {
                    activity.startActivityForResult(playIntent, startForResultCode);
                }
                else
                {
                    activity.startActivity(playIntent);
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        else if ("register".equalsIgnoreCase(host))
        {
            // Uri.getQueryParameter returns null when "id" is absent, and the helper then receives
            // null.
            String activityId = uri.getQueryParameter("id");
            RegisterHelper helper = new RegisterHelper(activityId, activity);
            helper.requestRegister();
            // The callback is attached only after requestRegister has already been called.
            if (params != null
                && params.length > 0
                && params[0] != null
                && params[0] instanceof RegisterHelper.RegisterCallback)
            {
                helper.setCallback((RegisterHelper.RegisterCallback) params[0]);
            }
        }
        else
        {
            Log.e("PKUrlHandler", "unknown url: " + uri.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri uri = intent.getData();
        // A launch with no data skips handling and falls through to finish at once.
        if (uri != null)
        {
            handleUrl(this, uri, 0);
        }
        // A share sheet needs this screen until the share ends; ActionDialogListener finishes it.
        if (uri == null || !"share".equalsIgnoreCase(uri.getHost()))
        {
            finish();
        }
    }
}
