/*
 * Gives every screen a single progress dialog that any thread may show or dismiss, because the
 * work is posted to the UI thread. It also gives a network hook that only fires while the screen
 * is in front. The network listener and session tracking are registered in onResume and removed in
 * onPause, so the two always pair up. Subclasses override onStatusChanged to react to the network;
 * by default it does nothing.
 */
package fentario.h5.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.MenuItem;

import fentario.h5.PKApp;

import unnamed.ActivityDialogTask;
import unnamed.BackKeyListener;
import unnamed.DismissProgressTask;
import unnamed.DispatchListener;
import unnamed.NetworkUtils;

/**
 * Base of the app's screens: a progress dialog that may be shown and dismissed from any thread,
 * page statistics, and onStatusChanged when the network changes while the screen is in front.
 */
public class BaseActivity extends Activity
{
    /**
     * Holds the dialog that showProgressOn showed last. A new dialog dismisses the old one first,
     * so at most one is showing.
     */
    public Dialog progressDialog;
    private boolean refreshOnResume;
    private DispatchListener networkListener = new DispatchListener()
    {
        @Override
        public void onDispatch(Object sender, int id, Object... args)
        {
            // An event with no arguments counts as offline. An event whose first argument is any
            // network type other than NOTHING counts as online.
            final boolean connected = args.length > 0 && args[0] != NetworkUtils.NetworkType.NOTHING;
            // The dispatch may arrive on any thread, and subclasses touch views in
            // onStatusChanged, so the call is moved to the UI thread.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    onStatusChanged(connected);
                }
            });
        }
    };

    public static void showProgressOn(BaseActivity activity, String message, int priority, boolean cancelable,
        boolean dismissOnTouchOutside)
    {
        // No dialog is made for a screen that is already finishing.
        if (activity.isFinishing())
        {
            return;
        }
        if (activity.progressDialog != null && activity.progressDialog.isShowing())
        {
            activity.progressDialog.dismiss();
        }
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(dismissOnTouchOutside);
        if (cancelable)
        {
            // Only a cancelable dialog gets the back-key handler.
            dialog.setOnKeyListener(new BackKeyListener(activity));
        }
        activity.progressDialog = dialog;
        dialog.show();
    }

    public void showProgress(String message)
    {
        showProgress(message, true);
    }

    public void showProgress(String message, boolean cancelable)
    {
        // The dialog work is posted to the UI thread, so this method may be called from any
        // thread.
        runOnUiThread(new ActivityDialogTask(this, message, 0, cancelable, false));
    }

    public void dismissProgress()
    {
        runOnUiThread(new DismissProgressTask(this));
    }

    /**
     * Set while another app (a share target) is in front, so the progress left for it goes when
     * this screen comes back.
     */
    public void setRefreshOnResume(boolean refresh)
    {
        refreshOnResume = refresh;
    }

    protected void onStatusChanged(boolean isConnected)
    {
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (refreshOnResume)
        {
            // The flag is cleared before dismissing, so the leftover progress goes away only on
            // the first resume after the flag was set.
            refreshOnResume = false;
            dismissProgress();
        }
        // The same id 196609 must be used here and in onPause, or the listener stays registered
        // after the screen leaves the front.
        PKApp.getCurrent().getNetworkMonitor().addListener(196609, networkListener);
        PKApp.getCurrent().getSessionTracker().onActivityResumed(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        PKApp.getCurrent().getNetworkMonitor().removeListener(196609, networkListener);
        PKApp.getCurrent().getSessionTracker().onActivityPaused(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // This is the action bar's up arrow on screens that enable home-as-up; it just closes the
        // screen.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
