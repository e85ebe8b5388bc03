package com.elvalio.itelmobiledialer.service;

final class GroupPictureDownload implements Runnable {
    final DialerService service;
    final String groupId;
    final String pictureHash;

    GroupPictureDownload(DialerService service, String groupId, String pictureHash) {
        this.service = service;
        this.groupId = groupId;
        this.pictureHash = pictureHash;
    }

    public void run() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
