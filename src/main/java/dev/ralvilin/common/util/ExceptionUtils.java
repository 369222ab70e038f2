/*
 * Builds exception messages that add, after the exception's toString, one entry for each stack
 * frame whose class belongs to the app. initial must run first: it scans the app's dex file for
 * class names containing the package name and caches them in appClasses. Until then, or if that
 * scan fails early, getErrorMessage returns only toString.
 */
package dev.ralvilin.common.util;

import android.content.Context;
import android.text.TextUtils;

import dalvik.system.DexFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class ExceptionUtils {

    private static String packageName;
    /**
     * Stays null until loadAllAppClasses finishes; a null value makes getErrorMessage skip the
     * frame search.
     */
    private static String[] appClasses;

    public static void initial(Context context, String packageName) {
        try {
            
            ExceptionUtils.packageName = packageName;
            loadAllAppClasses(context, packageName);
        } catch (Exception oExp) {
            oExp.printStackTrace();
        }
    }

    // Get all classes in app to array
    private static void loadAllAppClasses(Context context, String packageName) {
        List<String> classes = new ArrayList<String>();
        DexFile dex;
        try {
            // An empty package name returns before the assignment below, leaving appClasses as it
            // was, which is null on the first call.
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            String packageCodePath = context.getPackageCodePath();
            dex = new DexFile(packageCodePath);
            Enumeration<String> entries = dex.entries();
            while (entries.hasMoreElements()) {
                String entry = entries.nextElement();
                // A substring test, so any class whose name contains the package string anywhere
                // is kept.
                if (entry.contains(packageName)) {
                    classes.add(entry);
                }
            }
            dex.close();
        } catch (IOException oExp) {
            oExp.printStackTrace();
        }
        // Runs after an IOException too, so any names collected before the failure are still
        // cached.
        appClasses = classes.toArray(new String[classes.size()]);
    }

    // Check if a class belong to list classes of app ?
    private static boolean containClass(String[] classes, String className) throws Exception{
        // A linear scan with exact name equality, so a null or empty list or class name always
        // gives false.
        if (classes != null && classes.length > 0 && !TextUtils.isEmpty(className)) {
            boolean result = false;
            for (String classInApp : classes) {
                if (className.equals(classInApp)) {
                    result = true;
                    break;
                }
            }
            return result;
        }
        return false;
    }

    // Get exception message
    public static String getErrorMessage(Exception e) {
        String mess = e.toString();
        try {
            if (e.getStackTrace() != null && e.getStackTrace().length > 0) {
                if (appClasses != null) {
                    for (int i = 0; i < e.getStackTrace().length; i++) {
                        if (containClass(appClasses, e.getStackTrace()[i].getClassName())) {
                            mess += "\r\n" + " ( " + e.getStackTrace()[i].getClassName() + ":" + e.getStackTrace()[i].getLineNumber() + ")";
                        }
                    }
                }
            }
        } catch (Exception oExp) {
            oExp.printStackTrace();
        }
        return mess;
    }

}
