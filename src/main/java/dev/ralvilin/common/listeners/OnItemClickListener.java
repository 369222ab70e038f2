package dev.ralvilin.common.listeners;

/**
 * Click on a list row, given by its adapter position.
 */
public interface OnItemClickListener {
    /**
     * position is the adapter position of the clicked row, counted from 0.
     */
    void onClick(int position);
}
