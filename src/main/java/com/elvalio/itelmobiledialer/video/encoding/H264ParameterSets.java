package com.elvalio.itelmobiledialer.video.encoding;

// The H.264 stream's SPS and PPS.
public class H264ParameterSets {
}
