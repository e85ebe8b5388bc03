/*
 * Passes each outgoing message to a new Transfer: content starting with "[file]:" runs that
 * Transfer on a new thread, while any other text is sent at once on the calling thread.
 */
package com.elvalio.itelmobiledialer.signalling;

import com.elvalio.itelmobiledialer.data.MessageItem;

public final class MessageSender {
    final SIPProvider provider;

    MessageSender(SIPProvider provider) {
        this.provider = provider;
    }

    // A file ("[file]:<local path>") is uploaded first, on its own thread.
    public void sendMessage(MessageItem message) {
        Transfer transfer = new Transfer(provider, message, null);
        if (message.content.startsWith("[file]:")) {
            new Thread(transfer).start();
        } else {
            transfer.send(message.content);
        }
    }
}
