// Stand-in for com.frosquivel.magicalcamera.Objects.MagicalCameraObject: the camera helpers for one
// activity.
package com.frosquivel.magicalcamera.Objects;

import android.app.Activity;

import com.frosquivel.magicalcamera.Functionallities.ActionPicture;
import com.frosquivel.magicalcamera.Functionallities.PrivateInformation;
import com.frosquivel.magicalcamera.Functionallities.SaveEasyPhoto;
import com.frosquivel.magicalcamera.Functionallities.URIPaths;

public class MagicalCameraObject {

    private final URIPaths uriPaths = new URIPaths();
    private final PrivateInformation privateInformation = new PrivateInformation();
    private final SaveEasyPhoto saveEasyPhoto = new SaveEasyPhoto();
    private final ActionPicture actionPicture;

    /** resizePhoto: the size photos are read back at, in percent of the picture taken. */
    public MagicalCameraObject(Activity activity, int resizePhoto) {
        actionPicture = new ActionPicture(activity, uriPaths);
        actionPicture.getActionPictureObject().setResizePhoto(resizePhoto);
    }

    public URIPaths getUriPaths() {
        return uriPaths;
    }

    public PrivateInformation getPrivateInformation() {
        return privateInformation;
    }

    public ActionPicture getActionPicture() {
        return actionPicture;
    }

    public SaveEasyPhoto getSaveEasyPhoto() {
        return saveEasyPhoto;
    }
}
