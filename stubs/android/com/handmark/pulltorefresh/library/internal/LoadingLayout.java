/*
 * Stand-in for the pull-to-refresh library's loading layout (the header or footer row that shows
 * "pull", "release" and "refreshing" texts and the last update time).
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LoadingLayout extends LinearLayout {
    private final TextView label;
    private final TextView lastUpdated;
    private CharSequence pullLabel = "", refreshingLabel = "", releaseLabel = "";

    public LoadingLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        label = new TextView(context);
        lastUpdated = new TextView(context);
        addView(label);
        addView(lastUpdated);
    }

    public void setLastUpdatedLabel(CharSequence text) {
        lastUpdated.setText(text);
        lastUpdated.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setPullLabel(CharSequence text) {
        pullLabel = text;
    }

    public void setRefreshingLabel(CharSequence text) {
        refreshingLabel = text;
    }

    public void setReleaseLabel(CharSequence text) {
        // The release text is kept but never shown here; the library shows it once a pull goes far
        // enough to refresh on release.
        releaseLabel = text;
    }

    /** Shows the refreshing text. */
    public void refreshing() {
        label.setText(refreshingLabel);
    }

    /** Back to the pull state, ready for the next pull. */
    public void reset() {
        label.setText(pullLabel);
    }
}
