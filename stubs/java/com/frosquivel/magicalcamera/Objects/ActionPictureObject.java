// Stand-in for com.frosquivel.magicalcamera.Objects.ActionPictureObject: the photo last read back,
// its resize setting, and a capture intent kept for a fragment to start.
package com.frosquivel.magicalcamera.Objects;

import android.content.Intent;
import android.graphics.Bitmap;

public class ActionPictureObject {

    private Intent intentFragment;
    private Bitmap myPhoto;
    private int resizePhoto;

    public Intent getIntentFragment() {
        return intentFragment;
    }

    public void setIntentFragment(Intent intentFragment) {
        this.intentFragment = intentFragment;
    }

    public Bitmap getMyPhoto() {
        return myPhoto;
    }

    public void setMyPhoto(Bitmap myPhoto) {
        this.myPhoto = myPhoto;
    }

    /** In percent of the picture taken; see PictureUtils.resizePhoto. */
    public int getResizePhoto() {
        return resizePhoto;
    }

    public void setResizePhoto(int resizePhoto) {
        this.resizePhoto = resizePhoto;
    }
}
