// Stand-in for Google Play services' OAuth scope; not the real library. Nothing creates one here.
package com.google.android.gms.common.api;

public final class Scope {
    private Scope() {
    }
}
