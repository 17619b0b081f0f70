package org.xwalk.core;

/**
 * Stand-in for the Crosswalk web engine's answer to a JavaScript alert, confirm or prompt dialog.
 */
public interface XWalkJavascriptResult {
    void confirm();

    void confirmWithResult(String promptResult);

    void cancel();
}
