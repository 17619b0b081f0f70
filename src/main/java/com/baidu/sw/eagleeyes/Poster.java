/*
 * Contract for a sink that takes named event strings.
 */
package com.baidu.sw.eagleeyes;

public interface Poster {
    public void send(String event);
}
