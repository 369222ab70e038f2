// Stand-in for Firebase Instance ID (com.google.firebase.iid.FirebaseInstanceId). The token is made
// on the device at first use and kept in memory until it is deleted.
package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        // This never returns null, unlike the real getToken, which gives null until a token is
        // ready.
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }

    /** Deletes the token; the next getToken makes a new one. With no server, this cannot fail. */
    public synchronized void deleteToken(String authorizedEntity, String scope) throws IOException {
        token = null;
    }

    public synchronized void deleteInstanceId() throws IOException {
        token = null;
    }
}
