/*
 * Writes the tag named by getTag from a Playlist through a TagWriter.
 */
package com.baidu.vrbrowser.utils.hlsserver.m3u8;

import com.baidu.vrbrowser.utils.hlsserver.m3u8.data.Playlist;

import java.io.IOException;

interface IExtTagWriter {

    String getTag();

    void write(final TagWriter writer, final Playlist playlist) throws IOException, ParseException;
}
