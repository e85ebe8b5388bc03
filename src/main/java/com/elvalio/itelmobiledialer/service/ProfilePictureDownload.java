package com.elvalio.itelmobiledialer.service;

final class ProfilePictureDownload implements Runnable {
    final DialerService service;

    ProfilePictureDownload(DialerService service) {
        this.service = service;
    }

    public void run() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
