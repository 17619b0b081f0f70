/*
 * Reports whether data holds this attribute and renders it as text.
 */
package com.baidu.vrbrowser.utils.hlsserver.m3u8;

interface AttributeWriter<T> {

    boolean containsAttribute(T data);

    String write(T data) throws ParseException;
}
