/*
 * Parses one attribute into a builder, using the shared parse state.
 */
package com.baidu.vrbrowser.utils.hlsserver.m3u8;

interface AttributeParser<Builder> {

    void parse(Attribute attribute, Builder builder, ParseState parseState) throws ParseException;
}
