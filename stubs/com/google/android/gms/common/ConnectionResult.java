// Stand-in for Google Play services' connection result; not the real library. Never produced here.
package com.google.android.gms.common;

public final class ConnectionResult {
    private ConnectionResult() {
    }
}
