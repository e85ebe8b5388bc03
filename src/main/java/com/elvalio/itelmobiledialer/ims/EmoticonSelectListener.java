package com.elvalio.itelmobiledialer.ims;

/**
 * The chat screen as the emoticon pad and the share panel call it.
 */
interface EmoticonSelectListener {
    void insertEmoticon(int position);

    void startAttachment(int type);
}
