// Stand-in for Google Play services' obfuscated precondition helper: a(Object) checks its argument is not null.
package com.google.android.gms.common.internal;

public final class e {
    private e() {
    }

    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
