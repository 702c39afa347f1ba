/*
 * Connects a Google API client for activity recognition and, once it is connected, registers or
 * unregisters updates sent to ActivityRecognitionIntentService. The constructor starts the
 * connection. The work happens in onConnected, after which the base class disconnects the client.
 */
package com.fenlatec.rice.voice.text.motion;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;

public class ActivityUpdateRequester extends ApiClientConnector {

    public enum UpdateAction {
        REQUEST,
        REMOVE
    }

    private Context context;

    private UpdateAction action;

    public ActivityUpdateRequester(Context context, UpdateAction action) {
        this.context = context;
        this.action = action;
        this.connect(context);
    }

    private void requestUpdates(GoogleApiClient client) {
        // An interval of 0 asks for updates at the fastest rate the service delivers.
        ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(client, 0L, createPendingIntent());
    }

    private void removeUpdates(GoogleApiClient client) {
        ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(client, createPendingIntent());
    }

    /**
     * Request and removal build equal PendingIntents (the same service and request code 0). This
     * lets a removal from a new instance match the registration made earlier.
     */
    private PendingIntent createPendingIntent() {
        Intent intent = new Intent(context, ActivityRecognitionIntentService.class);
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    protected Api<?> getApi() {
        return ActivityRecognition.API;
    }

    @Override
    protected void onConnected(GoogleApiClient client, Bundle connectionHint) {
        if (action == UpdateAction.REQUEST) {
            requestUpdates(client);
        } else if (action == UpdateAction.REMOVE) {
            removeUpdates(client);
        }
    }

    /**
     * A failed connection is dropped, so neither the request nor the removal takes place.
     */
    @Override
    protected void onConnectionFailed(ConnectionResult result) {}
}
