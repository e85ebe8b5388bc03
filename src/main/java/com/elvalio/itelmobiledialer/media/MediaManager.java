/*
 * setMode starts two MediaThreads on SIPProvider's shared datagram socket, one given
 * SIPProvider.mediaAddress and one given null. capture and play each loop while the volatile
 * running flag is set, so release ends both at their next check of it, after the read or receive
 * they are blocked in returns. soundOn only mutes playback: incoming PCMU packets are still passed
 * to PacketStats while it is false. Audio is 8 kHz mono, sent as 20 ms packets of 160 u-law bytes
 * behind a 12-byte RTP header.
 */
package com.elvalio.itelmobiledialer.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.video.playback.PlaybackController;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Random;

// Call audio: microphone frames out as G.711 u-law RTP to the switch's relay, and what comes back to the speaker.
public class MediaManager {
    final AudioManager audioManager;
    /**
     * Cleared by release; both loops test it once per packet.
     */
    volatile boolean running = false;
    volatile boolean soundOn = false;

    public MediaManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    // Media becomes available when a call connects and streaming starts; later calls turn the sound on or off.
    public synchronized void setMode(boolean available) {
        soundOn = available;
        // The running flag stops a second pair of threads from starting until release clears it.
        // If there is no socket yet, nothing starts and a later call can try again.
        if (available && !running && SIPProvider.datagramSocket != null) {
            running = true;
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            PacketStats.lastSequence = -1;
            new MediaThread(this, SIPProvider.datagramSocket, SIPProvider.mediaAddress).start();
            new MediaThread(this, SIPProvider.datagramSocket, null).start();
        }
    }

    public synchronized void release() {
        running = false;
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    void capture(DatagramSocket socket, InetSocketAddress relay) {
        // The 3200-byte buffer holds 200 ms of audio, since 8000 samples/s × 2 bytes = 16000
        // bytes/s.
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 8000,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 3200);
        // 320 bytes = 160 samples = 20 ms per packet.
        byte[] pcm = new byte[320];
        byte[] packet = new byte[172];
        // 0x80 sets RTP version 2 with no padding, extension or CSRCs. Byte 1 stays 0, which marks
        // payload type PCMU.
        packet[0] = (byte) 0x80;
        // Bytes 8 to 11 hold a random SSRC for this stream.
        put(packet, 8, new Random().nextInt(), 4);
        record.startRecording();
        try {
            for (int sequence = 0; running; sequence++) {
                // read returns a byte count, which is halved to get samples; a negative error code
                // gives n of 0 or less, so nothing is sent for that read.
                int n = record.read(pcm, 0, 320) / 2;
                // Only the low 16 bits of the sequence are kept. The timestamp advances by 160 per
                // packet, e.g. packet 3 carries 480.
                put(packet, 2, sequence, 2);
                put(packet, 4, sequence * 160, 4);
                for (int i = 0; i < n; i++) {
                    // The PCM is little-endian: the low byte is taken unsigned and the high byte
                    // sign-extended, e.g. the bytes 0x00, 0xFF give -256.
                    packet[12 + i] = toUlaw((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8));
                }
                if (n > 0) {
                    // The length is the header plus the samples actually read, so a short read
                    // sends a shorter packet.
                    socket.send(new DatagramPacket(packet, 12 + n, relay));
                    CaptureStats.counter++;
                }
            }
        } catch (IOException e) {
            // A send failure ends capture; the recorder is still stopped and released below.
            Log.d("MediaManager", "capture: " + e);
        }
        record.stop();
        record.release();
    }

    void play(DatagramSocket socket) {
        AudioTrack track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 8000, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, 3200, AudioTrack.MODE_STREAM);
        track.play();
        // 1500 bytes fits one full-size datagram, and pcm holds twice its largest payload: 1488
        // bytes become 2976.
        byte[] buffer = new byte[1500];
        byte[] pcm = new byte[3000];
        try {
            while (running) {
                // A new packet object for each receive resets its length to the full buffer.
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                int n = packet.getLength() - 12;
                // Payload type 0 is PCMU; other datagrams on the socket are not audio.
                if (n > 0 && (buffer[1] & 0x7F) == 0) {
                    // Reads the big-endian sequence number from bytes 2 and 3.
                    PacketStats.onPacket(((buffer[2] & 0xFF) << 8) | (buffer[3] & 0xFF));
                    if (soundOn) {
                        for (int i = 0; i < n; i++) {
                            int sample = fromUlaw(buffer[12 + i]);
                            // Each decoded sample is written little-endian to match
                            // ENCODING_PCM_16BIT.
                            pcm[2 * i] = (byte) sample;
                            pcm[2 * i + 1] = (byte) (sample >> 8);
                        }
                        track.write(pcm, 0, 2 * n);
                        PlaybackStats.counter++;
                    }
                } else if (n > 0) {
                    // Non-PCMU datagrams that carry a payload go to PlaybackController with their
                    // full length, header included.
                    PlaybackController.receive(buffer, packet.getLength());
                }
            }
        } catch (IOException e) {
            // A receive failure, such as the socket closing, ends playback; the track is still
            // stopped and released below.
            Log.d("MediaManager", "play: " + e);
        }
        track.stop();
        track.release();
    }

    /**
     * Writes the low length bytes of value big-endian and drops any higher bits, e.g. put(b, 2,
     * 0x1234, 2) sets b[2] = 0x12 and b[3] = 0x34.
     */
    public static void put(byte[] b, int offset, long value, int length) {
        for (int i = length - 1; i >= 0; i--, value >>= 8) {
            b[offset + i] = (byte) value;
        }
    }

    /**
     * Takes the sign from bit 15, negates negative samples, clips to 32635 and adds a bias of 132.
     * The exponent is the highest set bit from 14 down to 7, and the mantissa is the next 4 bits.
     * For example, 0 becomes 132, with exponent 0 and mantissa 0, and the complement gives 0xFF.
     */
    static byte toUlaw(int sample) {
        int sign = (sample >> 8) & 0x80;
        if (sign != 0) {
            sample = -sample;
        }
        sample = Math.min(sample, 32635) + 0x84;
        int exponent = 7;
        for (int mask = 0x4000; (sample & mask) == 0 && exponent > 0; mask >>= 1) {
            exponent--;
        }
        return (byte) ~(sign | (exponent << 4) | ((sample >> (exponent + 3)) & 0x0F));
    }

    /**
     * Reverses toUlaw: 0xFF gives x = 0, t = 132, and the result is 0. A set bit 7 in x makes the
     * sample negative.
     */
    static int fromUlaw(byte u) {
        int x = ~u & 0xFF;
        int t = (((x & 0x0F) << 3) + 0x84) << ((x & 0x70) >> 4);
        return (x & 0x80) != 0 ? 0x84 - t : t - 0x84;
    }
}
