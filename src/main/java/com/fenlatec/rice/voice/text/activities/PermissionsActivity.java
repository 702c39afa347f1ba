/*
 * Explains the required permissions and, when the continue button is pressed, asks for the missing
 * ones through requestMissingPermissions from BasePermissionActivity. Once a result arrives with
 * every permission granted it starts MainActivity with the original action and extras and
 * finishes; if any is denied it stays open so the user can press continue again.
 */
package com.fenlatec.rice.voice.text.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenlatec.rice.voice.text.flow.PermissionUtils;

import java.util.HashMap;

import tuogol.textbyvoice.R;

public final class PermissionsActivity extends BasePermissionActivity {
    private HashMap<Integer, View> viewCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_permissions);
        // The lookup runs after setContentView, since getCachedView resolves ids with
        // findViewById.
        this.getCachedView(R.id.continueButton).setOnClickListener(
                new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                PermissionsActivity.this.requestMissingPermissions();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The requestCode is not checked; only the grant results decide.
        if (PermissionUtils.allGranted(grantResults)) {
            Intent i = new Intent(this, MainActivity.class);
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
        // Lazily created cache; a view not found is looked up again on the next call.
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
