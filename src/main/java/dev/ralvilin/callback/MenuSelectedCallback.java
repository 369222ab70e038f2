/*
 * Single-method callback that a caller runs when a menu is selected.
 */
package dev.ralvilin.callback;

public interface MenuSelectedCallback {

    void onSelected();
}
