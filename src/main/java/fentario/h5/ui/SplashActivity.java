/*
 * Shows the splash screen and moves on only once two flags are both set: resourcesLoaded, which
 * comes from PKApp being ready, and timerExpired, which is set through the static setTimerExpired
 * hook. onReady and the static proceed hook both call navigateNext, which chooses the tutorial,
 * the main screen or the welcome screen and then finishes. onCreate picks the layout and icon from
 * app config with built-in fallbacks, logs an event for an unactivated install, and starts a
 * device sign-in when no user id is known before expiry. onStart schedules a delayed message to
 * SplashCallback.
 */
package fentario.h5.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;

import fentario.h5.PKApp;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import unnamed.AppConfigs;
import unnamed.R;
import unnamed.MessageSender;
import unnamed.CoreAppSetup;
import unnamed.ReadyListener;
import unnamed.SplashCallback;
import unnamed.StatLogs;
import unnamed.StatRecord;

public class SplashActivity extends Activity implements ReadyListener
{
    /**
     * True once PKApp reports ready, either already at creation or later through onReady.
     */
    private boolean resourcesLoaded;
    private boolean timerExpired;
    private GifImageView gifView;

    public static void proceed(SplashActivity activity)
    {
        activity.navigateNext();
    }

    public static boolean setTimerExpired(SplashActivity activity, boolean timerExpired)
    {
        activity.timerExpired = timerExpired;
        return timerExpired;
    }

    /**
     * Does nothing until both flags are true, so either side can call it in any order. The call
     * that finds both flags set is the one that navigates and finishes.
     */
    private void navigateNext()
    {
        if (resourcesLoaded && timerExpired)
        {
            // The tutorial is shown only before expiry. Otherwise a valid config leads to
            // MainActivity and anything else to WelcomeActivity.
            if (TutorialActivity.shouldShowTutorial()
                && PKApp.isBeforeExpiry())
            {
                Intent tutorialIntent = new Intent(this, TutorialActivity.class);
                startActivity(tutorialIntent);
            }
            else
            {
                if (AppConfigs.isConfigValid())
                {
                    Intent mainActivityIntent = new Intent(this, MainActivity.class);
                    mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mainActivityIntent);
                }
                else
                {
                    Intent mainActivityIntent = new Intent(this, WelcomeActivity.class);
                    mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mainActivityIntent);
                }
            }

            // Finishing removes the splash from the back stack, so Back does not return to it.
            finish();
        }
    }

    @Override
    public void onReady()
    {
        resourcesLoaded = true;
        navigateNext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        int layoutId = R.layout.page_splash_layout;
        // getIdentifier returns 0 for an unknown name, so a missing icon leaves iconId at 0 and a
        // missing layout keeps the default layout. An exception also leaves both defaults in
        // place.
        int iconId = 0;
        try
        {
            PKApp app = PKApp.getCurrent();

            String iconName = AppConfigs.getSplashIcon();
            if (iconName != null
                && iconName.length() > 0)
            {
                iconId = app.getResources().getIdentifier(iconName, "drawable", app.getPackageName());
            }

            String layoutName = AppConfigs.getSplashLayout();
            if (layoutName != null
                && layoutName.length() > 0)
            {
                int layoutFromConfig = app.getResources().getIdentifier(layoutName, "layout", app.getPackageName());
                if (layoutFromConfig > 0)
                {
                    layoutId = layoutFromConfig;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        View mainView = inflater.inflate(layoutId, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            int flags = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            // Sticky immersive mode exists only from KitKat, so it is added only there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            mainView.setSystemUiVisibility(flags);
        }
        setContentView(mainView);

        // If the app is already ready, no listener is registered and navigation waits only on the
        // timer flag.
        resourcesLoaded = PKApp.isSystemReady();
        if (!resourcesLoaded)
        {
            PKApp.addReadyListener(this);
        }

        gifView = (GifImageView) findViewById(R.id.gif);
        if (gifView != null)
        {
            try
            {
                // A missing or unreadable GIF is only logged; the splash still shows without it.
                GifDrawable gifFromResource = new GifDrawable(getResources(), R.drawable.splash_green);
                gifView.setImageDrawable(gifFromResource);
            }
            catch (Resources.NotFoundException ex)
            {
                ex.printStackTrace();
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
        }

        if (iconId > 0)
        {
            ImageView splashIcon = (ImageView) findViewById(R.id.splash_icon);
            splashIcon.setImageResource(iconId);
        }

        if (!CoreAppSetup.isActivated())
        {
            StatLogs.logNonLogin(new StatRecord(57));
        }
        // Before expiry, a user id of 0 records that device login was chosen and then triggers the
        // device sign-in.
        if (PKApp.isBeforeExpiry()
            && CoreAppSetup.getUserId() == 0)
        {
            CoreAppSetup.saveDeviceLogin(true);
            PKApp.getCurrent().loginWithDevice();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Schedules a message 4000 ms ahead for SplashCallback; each onStart schedules another
        // one.
        MessageSender runner = new MessageSender(new SplashCallback(this), 0);
        runner.sendDelayed(null, 4000L);
    }
}
