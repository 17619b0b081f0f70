package org.chromium.content.browser;

/**
 * Stand-in for the Chromium content layer's view core. XBaseContentViewCoreDelegate only names
 * the type; the stand-in engine has no content layer behind it.
 */
public class ContentViewCore {
}
