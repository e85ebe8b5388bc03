package com.elvalio.itelmobiledialer.ims;

/**
 * The chat screen as the share and recorder panels call it.
 */
interface AttachmentListener {
    void startAttachment(int type);

    void onAudioRecorded(String path);
}
