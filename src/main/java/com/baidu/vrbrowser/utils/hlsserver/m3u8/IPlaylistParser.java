/*
 * Produces a Playlist from its source, failing with I/O, parse or playlist errors; isAvailable is
 * queried separately.
 */
package com.baidu.vrbrowser.utils.hlsserver.m3u8;

import com.baidu.vrbrowser.utils.hlsserver.m3u8.data.Playlist;

import java.io.IOException;

interface IPlaylistParser {

    boolean isAvailable();

    Playlist parse() throws IOException, ParseException, PlaylistException;
}
