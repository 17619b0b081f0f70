package org.chromium.content.browser.input;

import android.view.View;
import android.view.inputmethod.BaseInputConnection;

/**
 * Stand-in for the Chromium content layer's input connection: an editable connection to the web
 * view. The stand-in page has no focused field, so the text stays in the connection's editable.
 */
public class AdapterInputConnection extends BaseInputConnection {

    public AdapterInputConnection(View view) {
        super(view, true);
    }
}
