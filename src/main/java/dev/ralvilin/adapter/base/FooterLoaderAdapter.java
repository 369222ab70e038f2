/*
 * Paging list adapter: subclasses supply the item rows and their ids, while this class adds one
 * footer row after the items and shows its spinner according to a flag the caller sets.
 */
package dev.ralvilin.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import dev.ralvilin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter whose list ends with a footer row. The footer's spinner shows while
 * showLoading(true) is on, that is while the next page is loading; subclasses make and bind the
 * item rows.
 */
public abstract class FooterLoaderAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only the footer gets its own type; every other row is an item built by createItemViewHolder.
     */
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_FOOTER = 2;

    private LayoutInflater layoutInflater;
    private List<T> items = new ArrayList<>();
    private boolean showLoader = false;
    /**
     * Kept for the caller's paging logic; nothing in this class reads it.
     */
    private boolean hasMoreData = true;

    public FooterLoaderAdapter(Context context) {
        this.layoutInflater = LayoutInflater.from(context);
    }

    public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup viewGroup);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position);

    public abstract long getItemById(int position);

    /**
     * Keeps the list itself, not a copy.
     */
    public void setItems(List<T> items) {
        this.items = items;
    }

    /**
     * Only stores the flag. The footer reads it when it is next bound, so the caller must notify
     * the adapter for the change to appear.
     */
    public void showLoading(boolean showLoader) {
        this.showLoader = showLoader;
    }

    public boolean isHasMoreData() {
        return hasMoreData;
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }

    /**
     * The footer is the last row and is only there when the list has items.
     */
    private boolean isFooter(int position) {
        // Example: with 3 items getItemCount is 4, so rows 0 to 2 are items and row 3 is the
        // footer.
        return position != 0 && position == getItemCount() - 1;
    }

    @Override
    public int getItemCount() {
        // No items means no rows at all, footer included, so an empty or null list shows nothing.
        if (items == null || items.size() == 0) {
            return 0;
        }
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isFooter(position) ? VIEW_TYPE_FOOTER : VIEW_TYPE_ITEM;
    }

    @Override
    public long getItemId(int position) {
        // The footer has no stable id. Item ids come from the subclass for the same position,
        // which is also the item's index in the list.
        return isFooter(position) ? RecyclerView.NO_ID : getItemById(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_FOOTER) {
            return new FooterViewHolder(layoutInflater.inflate(R.layout.adapter_footer_loader, parent, false));
        }
        return createItemViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders only toggle the spinner; item binding goes to the subclass with the
        // position unchanged.
        if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).progressBar.setVisibility(showLoader ? View.VISIBLE : View.GONE);
            return;
        }
        onBindItemViewHolder(holder, position);
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder {

        ProgressBar progressBar;

        public FooterViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.footerProgressBar);
        }
    }
}
