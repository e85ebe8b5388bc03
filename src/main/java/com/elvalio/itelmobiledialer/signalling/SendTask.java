package com.elvalio.itelmobiledialer.signalling;

import java.net.InetSocketAddress;
import java.util.TimerTask;

// Sends a message on the provider's timer: a request up to 4 times 1 s apart until answered, anything else once.
final class SendTask extends TimerTask {
    final SIPProvider provider;
    final SipMessage request;
    final byte[] data;
    final InetSocketAddress to;
    final ResponseListener listener;
    int sent;

    SendTask(SIPProvider provider, SipMessage request, InetSocketAddress to, ResponseListener listener) {
        this.provider = provider;
        this.request = request;
        this.data = request.toBytes();
        this.to = to;
        this.listener = listener;
    }

    public void run() {
        if (listener == null || sent < 4) {
            provider.transmit(data, to);
            sent++;
            if (listener == null) {
                cancel();
            }
        } else {
            provider.timeout(this);
        }
    }
}
