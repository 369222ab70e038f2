// Stand-in for com.frosquivel.magicalcamera.Objects.URIPathsObject: the file the camera writes the
// picture to.
package com.frosquivel.magicalcamera.Objects;

public class URIPathsObject {

    private String realPath;

    public String getRealPath() {
        return realPath;
    }

    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }
}
