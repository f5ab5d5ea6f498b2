// Stand-in for MultipleStatusView (com.classic.common:multiple-status-view): a FrameLayout that
// shows either its own content (the children from the layout) or a loading, empty or error view.
package com.classic.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MultipleStatusView extends FrameLayout {

    public static final int STATUS_CONTENT = 0x00;
    public static final int STATUS_LOADING = 0x01;
    public static final int STATUS_EMPTY = 0x02;
    public static final int STATUS_ERROR = 0x03;

    private View mLoadingView;
    private View mEmptyView;
    private View mErrorView;
    private final List<View> mContentViews = new ArrayList<>();
    private int mViewStatus = STATUS_CONTENT;

    public MultipleStatusView(Context context) {
        this(context, null);
    }

    public MultipleStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            mContentViews.add(getChildAt(i));
        }
        showContent();
    }

    public int getViewStatus() {
        return mViewStatus;
    }

    public final void showLoading() {
        if (mLoadingView == null) {
            // This stub builds a plain ProgressBar, and the empty and error views below are plain
            // TextViews, while the library inflates its own status layouts, which layout
            // attributes can replace.
            mLoadingView = addStatusView(new ProgressBar(getContext()));
        }
        show(STATUS_LOADING, mLoadingView);
    }

    public final void showEmpty() {
        if (mEmptyView == null) {
            mEmptyView = addStatusView(statusText("暂无数据"));
        }
        show(STATUS_EMPTY, mEmptyView);
    }

    public final void showError() {
        if (mErrorView == null) {
            mErrorView = addStatusView(statusText("加载失败，点击重试"));
        }
        show(STATUS_ERROR, mErrorView);
    }

    public final void showContent() {
        show(STATUS_CONTENT, null);
    }

    private TextView statusText(String text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    /** Status views take no clicks, so a click on them reaches this view's own listener. */
    private View addStatusView(View view) {
        view.setClickable(false);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return view;
    }

    private void show(int status, View statusView) {
        mViewStatus = status;
        for (View content : mContentViews) {
            content.setVisibility(status == STATUS_CONTENT ? View.VISIBLE : View.GONE);
        }
        for (View view : new View[]{mLoadingView, mEmptyView, mErrorView}) {
            if (view != null) {
                view.setVisibility(view == statusView ? View.VISIBLE : View.GONE);
            }
        }
    }
}
