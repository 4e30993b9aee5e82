/*
 * Keeps the item count from the last load and a loading flag between scroll events, so one
 * instance serves one list. Each growth of the list permits one more onLoadMore call.
 */
package com.selvivio.directory.app.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore once each time a list under a LinearLayoutManager scrolls to within
 * VISIBLE_THRESHOLD items of its end; the next call waits until the list has grown.
 */
public abstract class RecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Other layout managers are ignored, so onLoadMore never fires for them.
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();

        // A shrinking list, as after a refresh, resets paging; an emptied list waits for new items
        // before it allows a load.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0;
            previousTotalItemCount = totalItemCount;
            loading = totalItemCount == 0;
        }
        // Example: after a load at 20 items, loading stays true until the count passes 20, say 40,
        // which becomes the new baseline.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        // With 40 items, a call fires once the last visible position reaches 35 while scrolling
        // down.
        if (!loading && dy > 0 && lastVisibleItem + VISIBLE_THRESHOLD >= totalItemCount) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
            loading = true;
        }
    }

    /**
     * page is 1 on the first call and rises by one each time.
     */
    public abstract void onLoadMore(int page, int totalItemsCount);
}
