package com.baidu.vrbrowser.utils.hlsserver.m3u8;

/**
 * Accumulates data while parsing until a playlist of type T can be built.
 */
interface IParseState<T> {

    /**
     * Creates a new playlist with all data that was previously collected.
     * @return The new playlist
     * @throws ParseException When a data element is missing
     */
    T buildPlaylist() throws ParseException;
}
