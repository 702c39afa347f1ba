package com.fenlatec.rice.voice.text.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks and requests the runtime permissions the app needs: microphone, contacts, SMS and phone
 * state.
 */
public abstract class BasePermissionActivity extends AppCompatActivity {

    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.SEND_SMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_SMS,
            Manifest.permission.READ_PHONE_STATE
    };

    public abstract View getCachedView(int id);

    public boolean hasMissingPermissions() {
        return !getMissingPermissionList().isEmpty();
    }

    /**
     * Asks only for the permissions not yet granted; the answer comes to onRequestPermissionsResult.
     */
    public void requestMissingPermissions() {
        List<String> missing = getMissingPermissionList();
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 1);
    }

    private List<String> getMissingPermissionList() {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }
}
