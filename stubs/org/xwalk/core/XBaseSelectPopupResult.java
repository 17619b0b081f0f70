package org.xwalk.core;

/**
 * Stand-in for the Crosswalk fork's answer to a select popup: the indices the user chose.
 */
public interface XBaseSelectPopupResult {
    void notifySelection(int[] indices);
}
