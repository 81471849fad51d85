package com.google.firebase.a;

import com.google.android.gms.common.internal.e;
import com.google.android.gms.internal.pw;

public final class FirebaseWrapper {
    private final pw delegate;

    /**
     * The delegate is handed to e.a before it is stored in the final field.
     */
    public FirebaseWrapper(pw delegate) {
        e.a(delegate);
        this.delegate = delegate;
    }
}
