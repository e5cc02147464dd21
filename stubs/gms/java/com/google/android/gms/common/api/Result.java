/* Stand-in for Google Play services (not the real library, which is not served on Maven Central):
 * a result that carries a Status. */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
