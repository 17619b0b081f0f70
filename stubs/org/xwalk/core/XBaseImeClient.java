package org.xwalk.core;

import android.view.KeyEvent;

import org.chromium.content.browser.input.XBaseImeAdapterDelegate;

/**
 * Stand-in for the Crosswalk fork's IME client: the embedder's keyboard. XWalkView.setImeClient
 * attaches it to the view's XBaseImeAdapter, through which the text, keys and editor actions reach
 * the view's input connection.
 */
public class XBaseImeClient extends XBaseImeAdapterDelegate {

    public XBaseImeClient(XWalkView view) {
    }

    public void commitText(String text, int newCursorPosition) {
        if (mSource != null) {
            mSource.commitText(text, newCursorPosition);
        }
    }

    public void setComposingText(String text, int newCursorPosition) {
        if (mSource != null) {
            mSource.setComposingText(text, newCursorPosition);
        }
    }

    public void sendKeyEvent(KeyEvent event) {
        if (mSource != null) {
            mSource.sendKeyEvent(event);
        }
    }

    public boolean performEditorAction(int actionCode) {
        return mSource != null && mSource.performEditorAction(actionCode);
    }
}
