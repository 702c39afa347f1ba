/*
 * Static helpers used across the flow. It checks the network through the process-wide
 * ContextKeeper.context, logs under fixed tags, stores a first-install flag, formats digits and
 * times, and creates analytics trackers. It also registers one VolumeObserver for changes to
 * system settings, plus either global settings (API 17 and up) or secure settings (older devices).
 * Each registration step catches its own exceptions and logs them with logError.
 */
package com.fenlatec.rice.voice.text.flow;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.tuogol.kotlinutils.ContextKeeper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AppUtils {


    /**
     * Only reads AppPrefs.isMonkeyBrains, so the two never differ.
     */
    public static boolean isMonkeyBrainsEnabled() {
        return AppPrefs.isMonkeyBrains();
    }

    //region Network
    public static boolean isNetworkAvailable() {
        // ContextKeeper.context must be set before this runs. The result is false when the service
        // is missing or there is no active network. Otherwise the active network must be both
        // connected and available.
        ConnectivityManager cm = (ConnectivityManager) ContextKeeper.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean result = false;
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            result = activeNetwork != null && activeNetwork.isConnected() && activeNetwork.isAvailable();
        }
        return result;
    }
    //endregion

    //region Logging
    public static void logDebug(String str) {
        // Debug and error lines share one fixed tag, so filtering on that tag shows both.
        Log.d("abcde", str);
    }

    public static void logError(String str) {
        Log.e("abcde", str);
    }
    //endregion

    //region Logging AD
    public static void logAdEvent(String str) {
        Log.d("VT_AD", str);
    }
    //endregion

    //region FirstInstall
    private final static String KEY_FIRST_INSTALL = "isFirstInstall";
    /**
     * Falls back to true, so it counts as a first install until setFirstInstall(ctx, false) is
     * stored.
     */
    public static boolean isFirstInstall(Context ctx){
        return Preferences.getInstance(ctx).getBoolean(KEY_FIRST_INSTALL,true);
    }
    public static void setFirstInstall(Context ctx,boolean isFirst){
        Preferences.getInstance(ctx).setBoolean(KEY_FIRST_INSTALL,isFirst);
    }

    //endregion

    //region Formatting
    public static String keepDigits(String str) {
        // Null or empty input gives "". Otherwise every non-digit character is removed, so "a1-b2
        // 3" becomes "123".
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        return str.replaceAll("[^0-9]", "");
    }

    public static String formatTime(int hour, int minute, Context ctx) {
        // Takes today's date in the default time zone and replaces only the hour, minute and
        // second. Milliseconds are left as they are, which does not matter because the pattern
        // shows minutes at most.
        Calendar datetime = Calendar.getInstance();
        datetime.set(Calendar.HOUR_OF_DAY, hour);
        datetime.set(Calendar.MINUTE, minute);
        datetime.set(Calendar.SECOND, 0);

        SimpleDateFormat sdf;
        Date formatMe = new Date(datetime.getTimeInMillis());
        // Follows the device's 24-hour setting, so 14:05 is shown as "14:05" in 24-hour mode or
        // "02:05 PM" in 12-hour mode. The AM/PM text comes from the default locale.
        if (DateFormat.is24HourFormat(ctx)) {
            sdf = new SimpleDateFormat("HH:mm");
        } else {
            sdf = new SimpleDateFormat("hh:mm a");
        }
        return sdf.format(formatMe);
    }
    //endregion

    //region Analytics
    synchronized public static Tracker getTracker(Context ctx) {
        // Creates a new Tracker on each call instead of caching one. synchronized makes concurrent
        // callers create trackers one after another.
        return GoogleAnalytics.getInstance(ctx).newTracker("UA-XXXXXXXX-X");
    }
    //endregion

    //region Settings
    public static void registerSettingsObserver(Context ctx) {
        try {
            // new Handler() takes the calling thread's Looper, so this must run on a thread that
            // has one. On a thread without one the constructor throws, which is caught and logged,
            // and no observer is registered. The same observer instance is used for every
            // registration, with descendant URIs included.
            VolumeObserver scobs = new VolumeObserver(new Handler(), ctx);
            ctx.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, scobs);
            // Settings.Global exists only from API 17, one level above JELLY_BEAN, so older
            // devices watch Settings.Secure instead.
            if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
                registerGlobalObserver(scobs, ctx);
            } else {
                registerSecureObserver(scobs, ctx);
            }
        } catch (Exception ex) {
            logError("SettingsContentObserver failed " + ex);
        }
    }

    private static void registerSecureObserver(VolumeObserver scobs, Context ctx) {
        try {
            // Has its own catch, so a failure here is logged without undoing the system-settings
            // registration made earlier.
            ctx.getContentResolver().registerContentObserver(Settings.Secure.CONTENT_URI, true, scobs);
        } catch (Exception ex) {
            logError("SettingsContentObserver failed " + ex);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static void registerGlobalObserver(VolumeObserver scobs, Context ctx) {
        try {
            // Reached only on API 17 and up, which is why the TargetApi annotation is safe for
            // this call. A failure is logged and the system-settings observer stays registered.
            ctx.getContentResolver().registerContentObserver(Settings.Global.CONTENT_URI, true, scobs);
        } catch (Exception ex) {
            logError("SettingsContentObserver failed " + ex);
        }
    }
    //endregion
}
