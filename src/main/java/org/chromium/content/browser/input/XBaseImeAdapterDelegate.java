package org.chromium.content.browser.input;

/**
 * Delegate that lets an embedder provide a custom ime keyboard.
 */
public class XBaseImeAdapterDelegate {

    private static final String TAG = "XBaseImeAdapterDelegate";

    // Source input method adapter, android specific
    protected XBaseImeAdapter mSource;

    /**
     * Called when the ime adapter shows the keyboard,
     * for helping provide custom ime keyboard
     */
    public void onShowKeyboard(int textInputType) {}

    /**
     * Attach ime source
     *
     * @param source ime adapter
     */
    public final void attach(XBaseImeAdapter source) {
        // Called from XBaseImeAdapter.setDelegate. Being final, subclasses cannot skip recording
        // mSource. Attaching to another adapter replaces the earlier source.
        mSource = source;
    }
}
