package org.chromium.content.browser.input;

import android.view.KeyEvent;

public class XBaseImeAdapter {

    private static final String TAG = "XBaseImeAdapter";

    private XBaseImeAdapterDelegate mDelegate;
    /**
     * Until a connection is set, or after it is set to null, the text, key and editor-action calls
     * below do nothing.
     */
    private AdapterInputConnection mInputConnection;

    /**
     * Sets ime adapter's delegate class
     *
     * @param delegate delegate for custom android ime
     */
    public void setDelegate(XBaseImeAdapterDelegate delegate) {
        this.mDelegate = delegate;
        // Attaching after the assignment gives the delegate a back-reference to this adapter. A
        // null delegate throws NullPointerException here and leaves mDelegate null.
        this.mDelegate.attach(this);
    }

    /**
     * Sets input connection
     */
    public void setInputConnection(AdapterInputConnection input) {
        mInputConnection = input;
    }

    /**
     * Update keyboard visibility
     */
    public void updateKeyboardVisibility(
            int textInputType, int textInputFlags, boolean showIfNeeded) {
        // textInputFlags is ignored, and a false showIfNeeded neither shows nor hides the
        // keyboard.
        if (showIfNeeded) {
            showKeyboard(textInputType);
        }
    }

    /**
     * Show keyboard
     */
    public void showKeyboard(int textInputType) {
        if (mDelegate != null) {
            mDelegate.onShowKeyboard(textInputType);
        }
    }

    /**
     * Commit text by ime
     */
    public void commitText(String text, int newCursorPosition) {
        if (mInputConnection != null) {
            mInputConnection.commitText(text, newCursorPosition);
        }
    }

    /**
     * Compose text by ime
     */
    public void setComposingText(String text, int newCursorPosition) {
        if (mInputConnection != null) {
            mInputConnection.setComposingText(text, newCursorPosition);
        }
    }

    /**
     * Dispatch key event
     */
    public void sendKeyEvent(KeyEvent event) {
        if (mInputConnection != null) {
            mInputConnection.sendKeyEvent(event);
        }
    }

    /**
     * Process editor action
     *
     * @return false if there is no input connection, otherwise the connection's result
     */
    public boolean performEditorAction(int actionCode) {
        return mInputConnection != null && mInputConnection.performEditorAction(actionCode);
    }
}
