// Stand-in for an obfuscated Google Play services type that FirebaseWrapper holds; it has no members.
package com.google.android.gms.internal;

public class pw {
}
