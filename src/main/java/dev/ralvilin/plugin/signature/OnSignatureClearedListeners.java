/*
 * Declares a no-argument callback for when a signature is cleared.
 */
package dev.ralvilin.plugin.signature;

/**
 * Callback
 */
public interface OnSignatureClearedListeners {
    void OnSignatureCleared();
}
