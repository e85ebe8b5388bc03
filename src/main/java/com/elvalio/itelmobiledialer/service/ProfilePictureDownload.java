package com.elvalio.itelmobiledialer.service;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.ims.AvatarLoader;
import com.elvalio.itelmobiledialer.ims.GroupMembersFragment;
import com.elvalio.itelmobiledialer.ims.IMSPeopleSelectionActivity;
import com.elvalio.itelmobiledialer.signalling.Transfer;

// A picture from the store: the user's own (number null; "uploadComplete" makes the status page show it), or
// another user's, which the people picker and the members dialog then load afresh.
final class ProfilePictureDownload implements Runnable {
    final DialerService service;
    final String number;

    ProfilePictureDownload(DialerService service, String number) {
        this.service = service;
        this.number = number;
    }

    public void run() {
        if (service.sipProvider != null && Transfer.http(service.sipProvider.profilePictureBaseUrl + "/"
                + (number == null ? service.getUsername() : number), AvatarLoader.getProfileImageFile(service, number), null, null)) {
            if (number == null) {
                LocalBroadcastManager.getInstance(service).sendBroadcast(new Intent("uploadComplete"));
            } else {
                IMSPeopleSelectionActivity.numbersToRefresh.add(number);
                GroupMembersFragment.markForReload(number);
            }
        }
    }
}
