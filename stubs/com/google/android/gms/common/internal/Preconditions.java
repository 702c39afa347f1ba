// Stand-in for Google Play services' Preconditions; not the real library. Does the real checks.
package com.google.android.gms.common.internal;

public final class Preconditions {
    private Preconditions() {
    }

    public static void checkNotNull(Object reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
    }

    public static void checkState(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }
}
