/*
 * RecyclerView that turns raw scroll deltas into debounced onScrollUp and onScrollDown callbacks.
 * The fields scrollDirection, lastDirectionChangeTime and triggered form a small state machine. A
 * turn records the time and re-arms the callback, which then fires at most once when scrolling
 * continues the same way more than 500 ms later. While the first item is visible, every scroll
 * event reports up. A LinearLayoutManager is required.
 */
package br.com.valsatro.app.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;

public class ObservableRecyclerView extends RecyclerView {

    private OnScrolledListener mOnScrolledListener;

    public ObservableRecyclerView(Context context) {
        super(context);
    }

    public ObservableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);

        // Any layout manager that is not a LinearLayoutManager makes this cast throw
        // ClassCastException.
        LinearLayoutManager ll = (LinearLayoutManager) getLayoutManager();

        int positionFirst = ll.findFirstVisibleItemPosition();

        if (mOnScrolledListener != null) {

            // At the top, up is reported on every event and the state marks it as fired. A later
            // downward scroll is then treated as a fresh turn.
            if (positionFirst == 0) {
                mOnScrolledListener.onScrollUp();
                triggered = true;
                scrollDirection = State.UP;
            } else {

                long now = new Date().getTime();

                // Example: a turn down at t=0 followed by down events at 200 and 600 ms fires
                // onScrollDown once, at 600 ms.
                if (dy > 0) {

                    // down
                    if (scrollDirection == State.UP) {
                        lastDirectionChangeTime = now;
                        triggered = false;
                    } else {
                        if (!triggered && now - lastDirectionChangeTime > triggerDelayMs) {
                            mOnScrolledListener.onScrollDown();
                            triggered = true;
                        }
                    }

                    scrollDirection = State.DOWN;

                } else {

                    // up
                    if (dy < -50 && scrollDirection == State.DOWN) {
                        lastDirectionChangeTime = now;
                        triggered = false;
                    } else {
                        if (!triggered && now - lastDirectionChangeTime > triggerDelayMs) {
                            mOnScrolledListener.onScrollUp();
                            triggered = true;
                        }
                    }

                    scrollDirection = State.UP;
                }
            }
        }
    }

    public void setOnScrolledListener(OnScrolledListener mOnScrolledListener) {
        this.mOnScrolledListener = mOnScrolledListener;
    }

    enum State {
        UP,
        DOWN
    }

    /**
     * The lastDirectionChangeTime starts at 0, so the delay check passes immediately until the
     * first recorded turn.
     */
    State scrollDirection = State.DOWN;
    long lastDirectionChangeTime;
    long triggerDelayMs = 500; // in ms

    private boolean triggered = false;

    public interface OnScrolledListener {
        public void onScrollUp();

        public void onScrollDown();
    }
}
