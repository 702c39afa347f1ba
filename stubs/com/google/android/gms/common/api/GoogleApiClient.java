// Stand-in for Google Play services' API client; not the real library. Play services cannot run
// here, so the client connects at once: connect calls onConnected on its callbacks.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient {
    private final List<ConnectionCallbacks> callbacks;

    private GoogleApiClient(List<ConnectionCallbacks> callbacks) {
        this.callbacks = callbacks;
    }

    public void connect() {
        for (ConnectionCallbacks callback : new ArrayList<>(callbacks)) {
            callback.onConnected(null);
        }
    }

    public void unregisterConnectionCallbacks(ConnectionCallbacks callback) {
        callbacks.remove(callback);
    }

    /** No failure is ever reported. */
    public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
    }

    public void disconnect() {
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
        }

        public void addApi(Api api) {
        }

        public void addScope(Scope scope) {
        }

        public void addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
        }

        public void addOnConnectionFailedListener(OnConnectionFailedListener listener) {
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(callbacks);
        }
    }
}
