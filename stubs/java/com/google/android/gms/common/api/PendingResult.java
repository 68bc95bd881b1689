// Stand-in for Google Play services' PendingResult (sign-in services are not rebuilt): a result that
// is already there.
package com.google.android.gms.common.api;

public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }
}
