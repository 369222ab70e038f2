package dev.ralvilin.common;

import android.content.Context;

/**
 * Holds the application context for code that has no context of its own (services, receivers,
 * HTTP code). Controller.onCreate calls init before anything reads it.
 */
public class Contextor {

    private static Contextor instance;

    /**
     * The first caller creates the holder; its context stays null until init runs.
     */
    public static Contextor getInstance() {
        if (instance == null) {
            instance = new Contextor();
        }
        return instance;
    }

    private Context mContext;

    private Contextor() {

    }

    /**
     * Pass the application context: the holder is static and lives as long as the process.
     */
    public void init(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

}
