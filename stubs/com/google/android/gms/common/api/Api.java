// Stand-in for Google Play services' API key; not the real library.
package com.google.android.gms.common.api;

public final class Api<O> {
}
