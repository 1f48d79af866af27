/*
 * Stand-in for the pull-to-refresh library's list (see PullToRefreshBase). The head and foot
 * loading layouts are the ones shown while refreshing.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public LoadingLayout getHeadLoadingLayout() {
        return getHeadLayout();
    }

    public LoadingLayout getFootLoadingLayout() {
        return getFootLayout();
    }
}
