// Stand-in for the Netroid HTTP library (not served): why a request failed.
package com.vincestyling.netroid;

public class NetroidError extends Exception {

    public NetroidError(String message) {
        super(message);
    }

    public NetroidError(Throwable cause) {
        super(cause.toString(), cause);
    }
}
