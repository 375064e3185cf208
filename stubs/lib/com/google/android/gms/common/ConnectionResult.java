// Stand-in for Google Play services' ConnectionResult (not served here): the outcome of a
// connection or availability check. The stand-ins always succeed, so only SUCCESS is needed.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
