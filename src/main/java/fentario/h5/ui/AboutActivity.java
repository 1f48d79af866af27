/*
 * Runs the about page and turns its taps into messages for one shared handler. Feedback text goes
 * out in a FeedbackRequest, and its answer reaches the handler as message 2004. The cache button
 * posts 2001, and a long press on the version opens an input dialog that reports as 2005. The
 * static accessors hand the private handler and input field to other classes.
 */
package fentario.h5.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import fentario.h5.PKApp;

import unnamed.AboutActionListener;
import unnamed.AboutMessageHandler;
import unnamed.BaseRequest;
import unnamed.CoreEventListener;
import unnamed.FeedbackRequest;
import unnamed.InputDialog;
import unnamed.MessageSender;
import unnamed.PrivacyClickListener;
import unnamed.R;
import unnamed.ResultCallback;

/**
 * About the app: the version, feedback to the team, clearing the downloaded games and the privacy
 * page. A long press on the version asks for a test input.
 */
public class AboutActivity extends BaseActivity
{
    /**
     * Every message this screen raises (2001, 2004 and 2005) goes to this one AboutMessageHandler.
     */
    private CoreEventListener callback = new AboutMessageHandler(this);
    private EditText feedbackInput;
    /**
     * Both outcomes post 2004. A success carries the request's result, and a failure carries null,
     * so the failure status is not passed on.
     */
    private ResultCallback feedbackCallback = new ResultCallback()
    {
        @Override
        public void onResult(int requestId, int code, Object result, BaseRequest request)
        {
            new MessageSender(callback, 2004).send(result);
        }

        @Override
        public void onResult(int requestId, int code, int status, BaseRequest request)
        {
            new MessageSender(callback, 2004).send(null);
        }
    };

    public static void submitFeedbackFor(AboutActivity activity)
    {
        // The text is trimmed first, so input of only spaces counts as empty: "   " becomes ""
        // with length 0, and then no progress is shown and nothing is sent.
        String text = activity.feedbackInput.getText().toString().trim();
        if (text.length() > 0)
        {
            activity.showProgress(activity.getString(R.string.feedback_sending));
            new FeedbackRequest(activity.feedbackCallback, text).scheduleAfter(20000);
        }
    }

    public static CoreEventListener getCallback(AboutActivity activity)
    {
        return activity.callback;
    }

    public static TextView getFeedbackInput(AboutActivity activity)
    {
        return activity.feedbackInput;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // This has to come before setContentView, because window features can't be requested once
        // the content is set.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_about);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        feedbackInput = (EditText) findViewById(R.id.about_feedback_input);
        findViewById(R.id.about_feedback_send).setOnClickListener(new AboutActionListener(this));
        findViewById(R.id.about_privacy).setOnClickListener(new PrivacyClickListener(this));
        findViewById(R.id.about_clear_cache).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new MessageSender(callback, 2001).send(null);
            }
        });
        TextView version = (TextView) findViewById(R.id.about_version);
        version.setText(getString(R.string.app_name) + " " + PKApp.getVersionName());
        version.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                // All input typed in the dialog comes back to the shared handler as message 2005.
                new InputDialog(callback, 2005, 0, null).show(AboutActivity.this, getString(R.string.test_input), null, null, 256);
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
    }
}
