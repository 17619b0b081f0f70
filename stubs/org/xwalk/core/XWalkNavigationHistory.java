package org.xwalk.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Crosswalk web engine's back/forward list: the URLs the view has committed, and
 * the current one. navigate loads the entry it lands on without adding a new one.
 */
public class XWalkNavigationHistory {

    public enum Direction {
        BACKWARD, FORWARD
    }

    private final XWalkView mView;
    private final List<String> mUrls = new ArrayList<String>();
    private int mCurrentIndex = -1;

    XWalkNavigationHistory(XWalkView view) {
        mView = view;
    }

    public boolean canGoBack() {
        return mCurrentIndex > 0;
    }

    public boolean canGoForward() {
        return mCurrentIndex < mUrls.size() - 1;
    }

    /**
     * Steps past either end stop at that end; a move that changes nothing loads nothing.
     */
    public void navigate(Direction direction, int steps) {
        int target = direction == Direction.BACKWARD ? mCurrentIndex - steps : mCurrentIndex + steps;
        target = Math.max(0, Math.min(target, mUrls.size() - 1));
        if (target != mCurrentIndex && target >= 0) {
            mCurrentIndex = target;
            mView.loadFromHistory(mUrls.get(target));
        }
    }

    /**
     * A new page drops the entries ahead of the current one.
     */
    void add(String url) {
        while (mUrls.size() > mCurrentIndex + 1) {
            mUrls.remove(mUrls.size() - 1);
        }
        mUrls.add(url);
        mCurrentIndex = mUrls.size() - 1;
    }
}
