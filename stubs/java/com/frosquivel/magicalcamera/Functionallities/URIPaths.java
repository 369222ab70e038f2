// Stand-in for com.frosquivel.magicalcamera.Functionallities.URIPaths.
package com.frosquivel.magicalcamera.Functionallities;

import com.frosquivel.magicalcamera.Objects.URIPathsObject;

public class URIPaths {

    private final URIPathsObject uriPathsObject = new URIPathsObject();

    public URIPathsObject getUriPathsObject() {
        return uriPathsObject;
    }
}
