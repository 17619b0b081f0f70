// Stand-in for the Netroid HTTP library (not served): request callbacks, all delivered on the main looper.
package com.vincestyling.netroid;

public abstract class Listener<T> {

    /** Before the request runs. */
    public void onPreExecute() {
    }

    public abstract void onSuccess(T response);

    public void onError(NetroidError error) {
    }

    public void onCancel() {
    }

    /** After success, error or cancel. */
    public void onFinish() {
    }

    /** Bytes known so far of a download; fileSize is 0 while unknown. */
    public void onProgressChange(long fileSize, long downloadedSize) {
    }
}
