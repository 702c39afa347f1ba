/*
 * Routes each launch: on the first install it clears the first-install flag and seeds
 * DictionaryRepository with default entries, then starts PermissionsActivity if
 * hasMissingPermissions reports any missing, or MainActivity otherwise. The launching intent's
 * action and extras are copied onto the new intent, and this activity finishes so it does not stay
 * on the back stack.
 */
package com.fenlatec.rice.voice.text.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenlatec.rice.voice.text.dictionary.DictionaryRepository;
import com.fenlatec.rice.voice.text.flow.AppUtils;

import java.util.HashMap;

public final class InitActivity extends BasePermissionActivity {
    private HashMap<Integer, View> viewCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = this;

        if (AppUtils.isFirstInstall(context)) {
            // The flag is cleared before seeding, so later launches skip insertDefaults.
            AppUtils.setFirstInstall(context, false);
            DictionaryRepository.insertDefaults(context);
        }
        if (hasMissingPermissions()) {
            Intent i = new Intent(context, PermissionsActivity.class);
            // Action and extras are copied only when present, so the next screen handles the same
            // request this one received.
            if (getIntent().getAction() != null) {
                i.setAction(getIntent().getAction());
            }

            if (getIntent().getExtras() != null) {
                i.putExtras(getIntent().getExtras());
            }

            startActivity(i);
            finish();
        } else {
            Intent i = new Intent(context, MainActivity.class);
            if (getIntent().getAction() != null) {
                i.setAction(getIntent().getAction());
            }
            if (getIntent().getExtras() != null) {
                i.putExtras(getIntent().getExtras());
            }
            startActivity(i);
            finish();
        }
    }

    @Override
    public View getCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }
}
