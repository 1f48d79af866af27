/*
 * Shows a one-page tutorial in a ViewPager. When it is done, it records tutorial version 2 in
 * shared preferences and opens the main or welcome screen. The pager adapter, page listener and
 * click listener are separate classes given this activity, and the static accessors expose the
 * page arrays, the click listener and finishTutorial to them.
 */
package fentario.h5.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import fentario.h5.PKApp;

import unnamed.R;
import android.support.v4.view.PagerAdapter;
import unnamed.SharedPrefs;
import unnamed.StatLogs;
import unnamed.StatRecord;
import unnamed.TutorialClickListener;
import unnamed.TutorialPageChangeListener;
import unnamed.TutorialPagerAdapter;

public class TutorialActivity extends Activity
{
    /**
     * Each array holds one entry, matching the single page.
     */
    private final int[] pageColors =
        {
            16384,
        };
    private final int[] pageContents =
        {
            R.layout.item_tutorial_content_4,
        };
    private final int[] pageTitles =
        {
            R.string.tutorial_title_04,
        };
    private PagerAdapter pagerAdapter = new TutorialPagerAdapter(this);
    private ViewPager.OnPageChangeListener pageListener = new TutorialPageChangeListener(this);
    private View.OnClickListener clickListener = new TutorialClickListener(this);

    /**
     * Cached stored version, where -1 means not yet read. An absent preference also reads back as
     * -1, so the lookup repeats on every call until some version has been saved.
     */
    private static int savedTutorialVersion = -1;

    public static final boolean shouldShowTutorial()
    {
        if (savedTutorialVersion < 0)
        {
            savedTutorialVersion = SharedPrefs.getInt(PKApp.getCurrent(), "LAST_TUTORIAL_VERSION", -1);
        }
        // Any stored version other than 2, including none at all, means the tutorial is shown.
        return savedTutorialVersion != 2;
    }

    public static int[] getPageColors(TutorialActivity activity)
    {
        return activity.pageColors;
    }

    private void enterApp()
    {
        // save tutorial version
        SharedPrefs.put(PKApp.getCurrent(), "LAST_TUTORIAL_VERSION", 2);

        // Before expiry the main screen opens with EXTRA_INT_FROM set to 1; after expiry the
        // welcome screen opens instead.
        if (PKApp.isBeforeExpiry())
        {
            Intent mainActivityIntent = new Intent(this, MainActivity.class);
            mainActivityIntent.putExtra("EXTRA_INT_FROM", 1);
            mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mainActivityIntent);
        }
        else
        {
            Intent mainActivityIntent = new Intent(this, WelcomeActivity.class);
            mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mainActivityIntent);
        }

        finish();
    }

    public static int[] getPageContents(TutorialActivity activity)
    {
        return activity.pageContents;
    }

    public static View.OnClickListener getClickListener(TutorialActivity activity)
    {
        return activity.clickListener;
    }

    public static void finishTutorial(TutorialActivity activity)
    {
        activity.enterApp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme is set before super.onCreate so the window is built full screen without a
        // title bar.
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_tutorial);

        ViewPager viewPager = (ViewPager) findViewById(R.id.page_tutorial_viewpager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageListener);

        StatRecord record = new StatRecord(1);
        StatLogs.logNonLogin(record);
    }
}
