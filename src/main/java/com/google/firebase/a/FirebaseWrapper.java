package com.google.firebase.a;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.pw;

public final class FirebaseWrapper {
    private final pw delegate;

    /**
     * The delegate is checked for null before it is stored in the final field.
     */
    public FirebaseWrapper(pw delegate) {
        Preconditions.checkNotNull(delegate);
        this.delegate = delegate;
    }
}
