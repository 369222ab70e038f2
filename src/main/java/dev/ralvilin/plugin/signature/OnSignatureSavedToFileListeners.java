/*
 * Declares a callback that receives the absolute path string of a saved signature.
 */
package dev.ralvilin.plugin.signature;

/**
 * Callback
 */
public interface OnSignatureSavedToFileListeners {
    void onSaved(String absolutePath);
}
