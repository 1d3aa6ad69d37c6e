/* Stand-in for Google Play services' ConnectionResult (no Play services app here): only the type
 * that findMap's onConnectionFailed names. */
package com.google.android.gms.common;

public class ConnectionResult {
}
