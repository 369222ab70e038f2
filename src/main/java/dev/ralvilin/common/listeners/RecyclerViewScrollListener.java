package dev.ralvilin.common.listeners;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Endless scroll: calls onLoadMore once the last visible row is within threshold rows of the end,
 * then waits until the list grows before calling it again.
 */
public abstract class RecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    private int threshold;
    private int previousTotalItemCount = 0;
    /**
     * Starts true so the first fill of the list is counted before any load is asked for.
     */
    private boolean loading = true;

    public RecyclerViewScrollListener(int threshold) {
        this.threshold = threshold;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Needs a LinearLayoutManager; any other manager fails on this cast.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

        // A shorter list means it was cleared or reloaded, so counting starts again.
        if (totalItemCount < previousTotalItemCount) {
            previousTotalItemCount = totalItemCount;
            // An emptied list waits for its first rows; a shorter list that is not empty may ask
            // for more at once.
            loading = totalItemCount == 0;
        }
        // The list grew, so the last request has arrived and a new one may fire.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        // For example, with threshold 5 and 20 rows, this fires once row 15 is visible.
        if (!loading && lastVisibleItemPosition + threshold >= totalItemCount) {
            loading = true;
            onLoadMore();
        }
    }

    public abstract void onLoadMore();

    /**
     * Forgets the counted rows, for a list that is loaded again from the first page.
     */
    public void resetScrollData() {
        previousTotalItemCount = 0;
        loading = true;
    }
}
