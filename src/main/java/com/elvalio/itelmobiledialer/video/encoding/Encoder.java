/*
 * Camera preview frames arrive through encode on the camera's thread, are turned upright,
 * converted to NV12 and queued into the codec. The encoder's own thread, started by startEncoding,
 * drains the codec's output and hands each frame to the subclass's packetize, which splits it and
 * calls send. Both threads share the running flag and the codec. setStartTime and
 * ColorFormatAndRotationHandler must be set before startEncoding, and stopEncoding must come
 * before release.
 */
package com.elvalio.itelmobiledialer.video.encoding;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import com.elvalio.itelmobiledialer.media.MediaManager;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;
import com.elvalio.itelmobiledialer.video.utility.ColorFormatAndRotationHandler;

import java.io.IOException;
import java.net.DatagramPacket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Random;

/**
 * Encodes the camera's frames with MediaCodec; its thread sends each encoded frame in RTP datagrams
 * (12-byte header + payload) through the call's media socket to the switch's relay.
 */
public abstract class Encoder extends Thread {
    static final int MTU = 1200;
    final MediaCodec codec;
    final String mime;
    final int payloadType, bitRate;
    final VideoCallFrameActivity activity;
    final byte[] frame;
    /**
     * Room for the 12-byte RTP header, a payload header of up to 2 bytes, and MTU bytes of
     * payload.
     */
    final byte[] packet = new byte[14 + MTU];
    /**
     * startTime is in microseconds; timestamp is the current frame's time in 90 kHz RTP units and
     * is written into every datagram of that frame.
     */
    long startTime, timestamp;
    int sequence;
    // The codec's SPS/PPS, sent again before each key frame.
    byte[] config = new byte[0];
    volatile boolean running;

    Encoder(String mime, int payloadType, int width, int height, VideoCallFrameActivity activity) throws IOException {
        this.mime = mime;
        this.payloadType = payloadType;
        this.activity = activity;
        codec = MediaCodec.createEncoderByType(mime);
        // YUV 4:2:0 takes 1.5 bytes a pixel, so 320 x 240 gives 115200 bytes.
        frame = new byte[width * height * 3 / 2];
        bitRate = width * height * 4;
        // RTP version 2 with no padding, extension or CSRCs; byte 1 is written for each datagram
        // in send, and a random SSRC goes into bytes 8 to 11.
        packet[0] = (byte) 0x80;
        MediaManager.put(packet, 8, new Random().nextInt(), 4);
    }

    /**
     * Must be in microseconds on the System.nanoTime clock, because encode subtracts it from
     * nanoTime / 1000 to get each frame's presentation time.
     */
    public void setStartTime(long startMicros) {
        startTime = startMicros;
    }

    // The frame is the camera's turned upright, so ColorFormatAndRotationHandler is configured first.
    public void startEncoding() {
        MediaFormat format = MediaFormat.createVideoFormat(mime, ColorFormatAndRotationHandler.turnedWidth(),
                ColorFormatAndRotationHandler.turnedHeight());
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        // running must be true before the thread starts, or run would exit at once; until then
        // encode drops every frame.
        running = true;
        start();
    }

    // A preview frame from the camera, on the camera's thread.
    public void encode(byte[] nv21) {
        // With a zero timeout, a frame is dropped when no input buffer is free or encoding has not
        // started.
        int i = running ? codec.dequeueInputBuffer(0) : -1;
        if (i >= 0) {
            ColorFormatAndRotationHandler.convert(nv21, frame);
            ByteBuffer input = codec.getInputBuffers()[i];
            input.clear();
            input.put(frame);
            codec.queueInputBuffer(i, 0, frame.length, System.nanoTime() / 1000 - startTime, 0);
        }
    }

    @Override
    public void run() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        byte[] data = new byte[0];
        try {
            while (running) {
                int i = codec.dequeueOutputBuffer(info, 10000);
                if (i >= 0) {
                    if (data.length < info.size) {
                        data = new byte[info.size];
                    }
                    ByteBuffer output = codec.getOutputBuffers()[i];
                    output.position(info.offset);
                    output.get(data, 0, info.size);
                    codec.releaseOutputBuffer(i, false);
                    // Microseconds to 90 kHz ticks: 1,000,000 us becomes 90,000.
                    timestamp = info.presentationTimeUs * 9 / 100;
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        // Config output is kept rather than sent on its own; it goes out ahead of
                        // the next key frame.
                        config = Arrays.copyOf(data, info.size);
                        continue;
                    }
                    if ((info.flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) != 0 && config.length > 0) {
                        // Sent with last false, so the marker bit goes only on the key frame's
                        // final datagram.
                        packetize(config, config.length, false);
                    }
                    packetize(data, info.size, true);
                }
            }
        } catch (Exception e) {
            Log.e("Encoder", "sending stopped", e);
            // The call's end closes the socket first.
            if (running && SIPProvider.inCall) {
                VideoCallFrameActivity.sendKillBroadcast(activity, "Video stopped: " + e);
            }
        }
    }

    // Sends an encoded frame (or the codec config, not last) in the codec's RTP payload format.
    abstract void packetize(byte[] data, int length, boolean last) throws IOException;

    // One datagram: RTP header, headerLength bytes of the codec's payload header, then the data.
    final void send(int header, int headerLength, byte[] data, int offset, int length, boolean marker) throws IOException {
        // The marker is the top bit of byte 1, so payload type 96 with the marker gives 0xE0.
        packet[1] = (byte) (marker ? 0x80 | payloadType : payloadType);
        MediaManager.put(packet, 2, sequence++, 2);
        MediaManager.put(packet, 4, timestamp, 4);
        MediaManager.put(packet, 12, header, headerLength);
        System.arraycopy(data, offset, packet, 12 + headerLength, length);
        SIPProvider.datagramSocket.send(new DatagramPacket(packet, 12 + headerLength + length, SIPProvider.mediaAddress));
    }

    public void stopEncoding() {
        running = false;
        try {
            // join waits for run to leave its loop, so the codec is stopped only after the thread
            // stops using it; this must not be called from the encoder's own thread.
            join();
        } catch (InterruptedException e) {
            Log.d("Encoder", "stop", e);
        }
        codec.stop();
    }

    public void release() {
        codec.release();
    }
}
