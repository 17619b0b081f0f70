package org.chromium.content.browser;

import android.graphics.Rect;

/**
 * Embedder hooks for select popups. Only the dialog variant receives a multiple flag, so the
 * dropdown form has no multi-selection option.
 */
public interface XBaseContentViewCoreDelegate {

    /**
     * Override select popup dialog
     *
     * @return true if override show dialog
     */
    boolean shouldOverrideShowSelectPopupDialog(ContentViewCore contentViewCore, Rect rect,
            String[] items, int[] selectIndices, boolean multiple, int[] disabled);

    /**
     * Override drop down select popup
     *
     * @return true if override show drop down
     */
    boolean shouldOverrideShowSelectPopupDropdown(ContentViewCore contentViewCore,
            Rect rect, String[] items, int[] selectIndices, int[] disabled);
}
