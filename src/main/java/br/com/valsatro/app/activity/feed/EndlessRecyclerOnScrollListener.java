/*
 * Calls onLoadMore with increasing page numbers when a RecyclerView scrolls near the end of its
 * items, with separate rules for normal and reversed lists. State carries over between scroll
 * events: loading blocks further requests until the item count grows past previousTotal. setInit
 * resets the counters for a new list. Subclasses supply onLoadMore.
 */
package br.com.valsatro.app.activity.feed;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener{
    protected int visibleItemCount;
    protected int totalItemCount;
    /**
     * Item count recorded when the last load finished; loading stays true until the count goes
     * above it.
     */
    protected int previousTotal = 0;
    protected boolean loading = true;
    protected int visibleThreshold = 5;
    protected int firstVisibleItem;
    protected int currentPage = 0;

    protected LinearLayoutManager layoutManager;
    protected boolean reversed;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager, boolean reversed) {
        this.layoutManager = layoutManager;
        this.reversed = reversed;
        this.visibleThreshold = 5;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);

        visibleItemCount = view.getChildCount();
        totalItemCount = layoutManager.getItemCount();
        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        // A load counts as done once the item count rises above the recorded total; if a page adds
        // no items, loading stays true and no further page is requested.
        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }
        // While the last item is visible, no page is requested, whatever the other counts are.
        if (layoutManager.findLastVisibleItemPosition() == totalItemCount - 1) {
            // End of list
        } else {
            if (!reversed) {
                // Example: 20 items, 6 visible, first visible at 9: 20 - 6 = 14 <= 9 + 5 = 14, so
                // page 1 is requested.
                if (!loading && totalItemCount - visibleItemCount
                        <= (firstVisibleItem + visibleThreshold)) {
                    // End has been reached
                    onLoadMore(++currentPage);
                    loading = true;
                }
            } else {
                // Because && binds tighter than ||, this also fires whenever all items fit on
                // screen, even while a load is pending.
                if (!loading && firstVisibleItem == 0 && totalItemCount - visibleItemCount <= previousTotal + visibleThreshold || totalItemCount == visibleItemCount) {
                    // End has been reached
                    onLoadMore(++currentPage);
                    loading = true;
                }
            }
        }
    }

    public abstract void onLoadMore(int page);

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public EndlessRecyclerOnScrollListener setInit (){
        this.previousTotal = 0;
        this.loading = true;
        this.visibleThreshold = 5;
        this.currentPage = 0;

        return this;
    }

    /**
     * These constructors leave reversed false; a GridLayoutManager is a LinearLayoutManager, so it
     * fits the field.
     */
    public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public EndlessRecyclerOnScrollListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }
}
