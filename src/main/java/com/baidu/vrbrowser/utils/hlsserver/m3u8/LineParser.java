/*
 * Parses one playlist line, recording what it finds in the ParseState.
 */
package com.baidu.vrbrowser.utils.hlsserver.m3u8;

interface LineParser {

    void parse(String line, ParseState parseState) throws ParseException;
}
