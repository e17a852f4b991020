// Stand-in for Play Services' ConnectionResult: the status code the callers compare with.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
