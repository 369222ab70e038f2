/*
 * Wraps one SharedPreferences file behind a static shared instance plus typed getters and setters.
 * The init method fixes the file name and builds the instance. If init was never called,
 * getInstance falls back to a default name and the context from Contextor. Every setter and
 * remover commits at once, so each call writes synchronously.
 */
package dev.ralvilin.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import dev.ralvilin.common.Contextor;

/**
 * Utility to perform some operations of the SharedPreferences.
 */

public class SharedPreferenceUtils {

    /**
     * This value is the default for the int, long and float getters, so a stored -1 reads the same
     * as a missing key.
     */
    public static final int NOT_SET_NUMBER_VALUE = -1;

    static private SharedPreferenceUtils mInstance = null;
    static private String prefName = null;

    /**
     * Calling init again replaces the shared instance, so later getInstance calls read the new
     * file.
     */
    static public void init(Context ctx, String name) {
        prefName = name;
        mInstance = new SharedPreferenceUtils(ctx, prefName);
    }

    /**
     * Call init first if a custom file name is needed, because the first call here fixes the
     * instance.
     */
    static public SharedPreferenceUtils getInstance() {
        if (null == mInstance) {
            if (null == prefName) prefName = "dev.ralvilin";
            mInstance = new SharedPreferenceUtils(Contextor.getInstance().getContext(), prefName);
        }
        return mInstance;
    }


    private SharedPreferences prefs;

    public SharedPreferenceUtils(Context ctx, String pName){
        prefs = ctx.getSharedPreferences(pName, Context.MODE_PRIVATE);
    }

    public void setStringPreferences(String key, String value){

        // Each call uses its own editor, so every single value is written by its own commit.
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString(key, value);
        prefEditor.commit();
    }

    /**
     * A missing key yields an empty string instead of the null default.
     */
    public String getStringPreferences(String key){
        if(prefs.contains(key)){
            return prefs.getString(key, null);
        }else{
            return "";
        }
    }

    /**
     * The boxed parameter is unboxed by putInt, so a null value throws NullPointerException. The
     * same holds for the boolean, float and long setters.
     */
    public void setIntPreferences(String key, Integer value){

        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putInt(key, value);
        prefEditor.commit();
    }

    public int getIntPreferences(String key){
        return prefs.getInt(key, NOT_SET_NUMBER_VALUE);
    }

    public void setBooleanPreferences(String key, Boolean value){

        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putBoolean(key, value);
        prefEditor.commit();
    }

    public boolean getBooleanPreferences(String key){

        return prefs.getBoolean(key, false);
    }

    public void setFloatPreferences(String key, Float value){

        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putFloat(key, value);
        prefEditor.commit();
    }

    public float getFloatPreferences(String key){
        // Here the int -1 widens to -1.0f.
        return prefs.getFloat(key, NOT_SET_NUMBER_VALUE);
    }

    public void setLongPreferences(String key, Long value){

        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putLong(key, value);
        prefEditor.commit();
    }

    public long getLongPreferences(String key){
        return prefs.getLong(key, NOT_SET_NUMBER_VALUE);
    }

    /**
     * Only keys in this instance's file are cleared.
     */
    public void removeAllPreferences(){
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.clear();
        prefEditor.commit();
    }

    public void removePreferencesByKey(String key){
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.remove(key);
        prefEditor.commit();
    }
}
