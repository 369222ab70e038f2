/*
 * Receives an accepted signature as a bitmap, with its typed name and extra bundle.
 */
package dev.ralvilin.plugin.signature;

import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * Callback
 */
public interface OnAcceptSignatureListeners {

    void onAccept(Bitmap signatureBitmap, String signatureName, Bundle bundle);

}
