package com.drateto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.function.R;

import xlistview.XListViewFooter;
import xlistview.XListViewHeader;

/**
 * A list with a pull-down header that refreshes and a pull-up footer that loads more. The header
 * stands before the first row, so positions that the list reports are one more than the adapter's.
 * Pulling the header past its height and letting go calls the refresh listener; pulling the footer
 * up (or tapping it) calls the load-more listener. The page ends each with stopRefresh and
 * stopLoadMore.
 */
public class XListView extends ListView {

    private static final float OFFSET_RATIO = 1.8f;
    private static final int PULL_LOAD_MORE_DELTA = 50;

    private XListViewHeader header;
    private XListViewFooter footer;
    private TextView headerTime;
    private int headerViewHeight;

    private CompleteListener refreshListener;
    private DismissListener loadMoreListener;
    private boolean enablePullRefresh = false;
    private boolean enablePullLoad = false;
    private boolean refreshing = false;
    private boolean loadingMore = false;
    private boolean footerAdded = false;

    private float lastY = -1;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        header = new XListViewHeader(context);
        headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
        addHeaderView(header, null, false);
        footer = new XListViewFooter(context);
        header.post(new Runnable() {
            @Override
            public void run() {
                View content = header.findViewById(R.id.xlistview_header_content);
                headerViewHeight = content != null && content.getHeight() > 0 ? content.getHeight()
                        : (int) (60 * getResources().getDisplayMetrics().density);
            }
        });
        headerViewHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes in once, after the rows, so that it stays last.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footer, null, false);
        }
        super.setAdapter(adapter);
    }

    /** Turns pull-to-refresh on; the listener's onComplete is called to refresh. */
    public void setPullRefreshEnable(CompleteListener listener) {
        this.refreshListener = listener;
        this.enablePullRefresh = listener != null;
        if (!enablePullRefresh) {
            header.setVisibleHeight(0);
        }
    }

    /** Turns load-more on; the listener's onDismiss is called to load the next rows. */
    public void setPullLoadEnable(DismissListener listener) {
        this.loadMoreListener = listener;
        this.enablePullLoad = listener != null;
        if (!enablePullLoad) {
            footer.hide();
            footer.setOnClickListener(null);
        } else {
            loadingMore = false;
            footer.show();
            footer.setState(0);
            footer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    public void setRefreshTime(String time) {
        if (headerTime != null) {
            headerTime.setText(time);
        }
    }

    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            header.setState(0);
            header.setVisibleHeight(0);
        }
    }

    /** Ends the refresh and shows time as the last refresh time. */
    public void stopRefresh(String time) {
        stopRefresh();
        setRefreshTime(time);
    }

    public void stopLoadMore() {
        if (loadingMore) {
            loadingMore = false;
            footer.setState(0);
        }
    }

    /** Ends both a refresh and a load-more that may be running. */
    public void stopLoading() {
        stopRefresh();
        stopLoadMore();
    }

    private void startLoadMore() {
        if (loadingMore || loadMoreListener == null) {
            return;
        }
        loadingMore = true;
        footer.setState(2);
        loadMoreListener.onDismiss();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE: {
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (enablePullRefresh && !refreshing && getFirstVisiblePosition() == 0
                        && (header.getVisibleHeight() > 0 || deltaY > 0)) {
                    header.setVisibleHeight((int) (header.getVisibleHeight() + deltaY / OFFSET_RATIO));
                    header.setState(header.getVisibleHeight() > headerViewHeight ? 1 : 0);
                    setSelection(0);
                    return true;
                }
                if (enablePullLoad && !loadingMore && getLastVisiblePosition() == getCount() - 1
                        && (footer.getBottomMargin() > 0 || deltaY < 0)) {
                    int margin = (int) (footer.getBottomMargin() - deltaY / OFFSET_RATIO);
                    footer.setBottomMargin(Math.max(0, margin));
                    footer.setState(margin > PULL_LOAD_MORE_DELTA ? 1 : 0);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (getFirstVisiblePosition() == 0 && header.getVisibleHeight() > 0) {
                    if (enablePullRefresh && !refreshing && header.getVisibleHeight() > headerViewHeight
                            && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        refreshing = true;
                        header.setState(2);
                        header.setVisibleHeight(headerViewHeight);
                        if (refreshListener != null) {
                            refreshListener.onComplete();
                        }
                    } else if (!refreshing) {
                        header.setVisibleHeight(0);
                    }
                }
                if (footer.getBottomMargin() > 0) {
                    if (enablePullLoad && footer.getBottomMargin() > PULL_LOAD_MORE_DELTA
                            && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        startLoadMore();
                    }
                    footer.setBottomMargin(0);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
