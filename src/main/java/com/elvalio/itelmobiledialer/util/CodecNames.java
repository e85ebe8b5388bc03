package com.elvalio.itelmobiledialer.util;

// Video quality names indexed by the "video_bitrate" preference.
public final class CodecNames {
    public static String[] names = {"High", "Medium", "Low"};
}
