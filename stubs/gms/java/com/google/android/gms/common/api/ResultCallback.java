/* Stand-in for Google Play services (not the real library, which is not served on Maven Central):
 * receives a PendingResult's result. */
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
