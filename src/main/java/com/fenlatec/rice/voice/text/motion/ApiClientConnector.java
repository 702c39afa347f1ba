/*
 * Base for one-shot Google API client work. connect builds a client for the subclass's API and
 * optional scope, then starts connecting. The connection callback hands the live client to the
 * subclass's onConnected once and then disconnects. A suspension disconnects without running the
 * work. Failures go to the subclass's onConnectionFailed, and the client is left as it is.
 */
package com.fenlatec.rice.voice.text.motion;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public abstract class ApiClientConnector {
    private GoogleApiClient client;

    // Runs the connected work once, then disconnects the client
    private GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            // The null check skips the work once disconnect has cleared the client.
            if (client != null) {
                ApiClientConnector.this.onConnected(client, bundle);
            }
            disconnect();
        }

        @Override
        public void onConnectionSuspended(int i) {
            disconnect();
        }
    };

    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            ApiClientConnector.this.onConnectionFailed(connectionResult);
        }
    };


    /**
     * A null context does nothing. Each call builds a new client and overwrites the field.
     */
    public final void connect(Context context) {
        if (context == null)
            return;
        client = buildClient(context);
        if (client != null)
            client.connect();
    }

    private GoogleApiClient buildClient(Context context) {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);
        // The raw cast lets getApi's wildcard type pass addApi's bounded parameter.
        builder.addApi((Api) getApi());
        if (getScope() != null) {
            builder.addScope(getScope());
        }
        builder.addConnectionCallbacks(connectionCallbacks);
        builder.addOnConnectionFailedListener(connectionFailedListener);
        return builder.build();
    }

    /**
     * Unregisters both listeners before disconnecting, then nulls the field. A second call finds
     * null and does nothing.
     */
    private void disconnect() {
        if (client != null) {
            client.unregisterConnectionCallbacks(connectionCallbacks);
            client.unregisterConnectionFailedListener(connectionFailedListener);
            client.disconnect();
            client = null;
        }
    }

    protected abstract Api<?> getApi();

    protected abstract void onConnectionFailed(ConnectionResult result);

    protected abstract void onConnected(GoogleApiClient client, Bundle connectionHint);

    /**
     * Subclasses override this to add a scope. Returning null adds none.
     */
    protected Scope getScope() {
        return null;
    }
}
