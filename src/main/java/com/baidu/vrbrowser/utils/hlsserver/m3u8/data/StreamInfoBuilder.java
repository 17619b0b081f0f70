/*
 * Fluent contract for describing a stream: each with-method sets one attribute and returns a
 * StreamInfoBuilder, so calls can be chained.
 */
package com.baidu.vrbrowser.utils.hlsserver.m3u8.data;

import java.util.List;

public interface StreamInfoBuilder {
    StreamInfoBuilder withBandwidth(int bandwidth);
    StreamInfoBuilder withAverageBandwidth(int averageBandwidth);
    StreamInfoBuilder withCodecs(List<String> codecs);
    StreamInfoBuilder withResolution(Resolution resolution);
    StreamInfoBuilder withFrameRate(float frameRate);
    StreamInfoBuilder withVideo(String video);
}
