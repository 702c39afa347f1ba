/*
 * Turns four components on or off as a group: ComposeSmsActivity, HeadlessService, MmsReceiver and
 * SmsReceiver, none of which does any work when invoked. enable and disable apply the same state
 * to all four through PackageManager. isEnabled checks only the activity and treats it as standing
 * for the whole group.
 */
package com.fenlatec.rice.voice.text.defaultsms;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class DefaultEnabler {
    /**
     * DONT_KILL_APP keeps the running app process alive while a component's enabled state changes.
     */
    private final static int DONT_KILL_FLAG = PackageManager.DONT_KILL_APP;

    public static void enable( Context context ) {
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting( new ComponentName( context, ComposeSmsActivity.class ), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, DONT_KILL_FLAG );
        pm.setComponentEnabledSetting( new ComponentName( context, HeadlessService.class ), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, DONT_KILL_FLAG );
        pm.setComponentEnabledSetting( new ComponentName( context, MmsReceiver.class ), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, DONT_KILL_FLAG );
        pm.setComponentEnabledSetting( new ComponentName( context, SmsReceiver.class ), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, DONT_KILL_FLAG );
    }

    public static void disable( Context context ) {
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting( new ComponentName( context, ComposeSmsActivity.class ), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, DONT_KILL_FLAG );
        pm.setComponentEnabledSetting( new ComponentName( context, HeadlessService.class ), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, DONT_KILL_FLAG );
        pm.setComponentEnabledSetting( new ComponentName( context, MmsReceiver.class ), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, DONT_KILL_FLAG );
        pm.setComponentEnabledSetting( new ComponentName( context, SmsReceiver.class ), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, DONT_KILL_FLAG );
    }

    public static boolean isEnabled( Context context ) {
        // Below KitKat the method reports false even if the components were enabled.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
            PackageManager pm = context.getPackageManager();
            try {
                // Only the explicitly enabled state counts; a component still in its manifest
                // default state reports false here.
                return PackageManager.COMPONENT_ENABLED_STATE_ENABLED == pm.getComponentEnabledSetting( new ComponentName( context,  ComposeSmsActivity.class ) );
            } catch( Exception e){
                return false;
            }
        } else {
            return false;
        }
    }


}
