package com.baidu.vrbrowser.utils.hlsserver.m3u8;

/**
 * Line parser bound to a single EXT tag, identified by getTag.
 */
interface IExtTagParser extends LineParser {

    /**
     * Gets whether this tag contains any data.
     * @return {@code true} if this tag contains data, {@code false} if not
     */
    boolean hasData();

    /**
     * Gets the 'human-readable' tag name that is associated with this tag.
     * @return The tag. Never returns {@code null}
     */
    String getTag();
}
