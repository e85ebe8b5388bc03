package com.elvalio.itelmobiledialer.service;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.ims.AvatarLoader;
import com.elvalio.itelmobiledialer.signalling.Transfer;

// The user's own picture from the store; "uploadComplete" makes the status page show it.
final class ProfilePictureDownload implements Runnable {
    final DialerService service;

    ProfilePictureDownload(DialerService service) {
        this.service = service;
    }

    public void run() {
        if (service.sipProvider != null && Transfer.http(service.sipProvider.profilePictureBaseUrl + "/" + service.getUsername(),
                AvatarLoader.getProfileImageFile(service, null), null, null)) {
            LocalBroadcastManager.getInstance(service).sendBroadcast(new Intent("uploadComplete"));
        }
    }
}
