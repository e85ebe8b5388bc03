/*
 * Single callback that passes a recorded audio file's path to its implementer.
 */
package com.elvalio.itelmobiledialer.ims;

interface RecorderListener {
    void onAudioRecorded(String path);
}
