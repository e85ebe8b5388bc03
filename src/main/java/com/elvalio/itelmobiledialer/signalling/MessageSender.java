package com.elvalio.itelmobiledialer.signalling;

import com.elvalio.itelmobiledialer.data.MessageItem;

public final class MessageSender {
    final SIPProvider provider;

    MessageSender(SIPProvider provider) {
        this.provider = provider;
    }

    public void sendMessage(MessageItem message) {
        throw new UnsupportedOperationException("not joined yet");
    }
}
