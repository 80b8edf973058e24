package com.ixvonor.diamond.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorredor.moa.R;

/**
 * Pull-down refresh around one content view (the layout's child). Pulling the content down while it
 * shows its top moves it down; releasing past the header height refreshes: the content stays moved
 * by that height and OnRefreshListener.onRefresh runs, until refreshComplete() moves it back.
 * autoRefresh() starts a refresh without a pull. A text line above the content shows the state.
 */
public class RefreshLayout extends FrameLayout {

    public enum State {
        RESET, PULL, REFRESHING
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final float FRICTION = 2.0f;

    private OnRefreshListener listener;
    private State state = State.RESET;
    private final TextView defaultHeader;
    private final int headerHeight;
    private final int touchSlop;
    private float downY;
    private boolean dragging;

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        defaultHeader = new TextView(context);
        defaultHeader.setGravity(Gravity.CENTER);
        defaultHeader.setVisibility(View.INVISIBLE);
        addView(defaultHeader, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP));
    }

    public void setRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Starts a refresh as if the user had pulled and released. */
    public void autoRefresh() {
        if (state == State.REFRESHING) {
            return;
        }
        startRefresh();
    }

    /** Ends a refresh (or a pull) and moves the content back. */
    public void refreshComplete() {
        update(0, State.RESET);
    }

    private void startRefresh() {
        update(headerHeight, State.REFRESHING);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    /** The last child, unless that is the text line (no content inflated). */
    private View getContent() {
        View child = getChildAt(getChildCount() - 1);
        return child != defaultHeader ? child : null;
    }

    private boolean canPull() {
        View content = getContent();
        return content != null && state != State.REFRESHING && !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downY = ev.getY();
            dragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (!dragging && ev.getY() - downY > touchSlop && canPull()) {
                dragging = true;
            }
            break;
        default:
            break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downY = ev.getY();
            return canPull();
        case MotionEvent.ACTION_MOVE:
            if (state == State.REFRESHING) {
                return false;
            }
            update(Math.max(0, (ev.getY() - downY) / FRICTION), State.PULL);
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            dragging = false;
            View content = getContent();
            if (state == State.PULL && content != null && content.getTranslationY() >= headerHeight) {
                startRefresh();
            } else if (state != State.REFRESHING) {
                refreshComplete();
            }
            return true;
        default:
            return false;
        }
    }

    /** Moves the content to y and shows the state in the text line. */
    private void update(float y, State newState) {
        state = newState;
        View content = getContent();
        if (content != null) {
            content.setTranslationY(y);
        }
        defaultHeader.setVisibility(y > 0 ? View.VISIBLE : View.INVISIBLE);
        if (state == State.REFRESHING) {
            defaultHeader.setText(R.string.pull_to_refresh_refreshing_label);
        } else {
            defaultHeader.setText(y >= headerHeight ? R.string.pull_to_refresh_release_label
                    : R.string.pull_to_refresh_pull_label);
        }
    }
}
