/*
 * Runnable that downloads a group's picture from the provider's picture base URL into the group's
 * avatar file, and then records the picture hash.
 */
package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.ims.AvatarLoader;
import com.elvalio.itelmobiledialer.signalling.Transfer;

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
        // The hash is saved only when a provider exists and Transfer.http reports success, so the
        // stored hash changes only after a download succeeds.
        if (service.sipProvider != null && Transfer.http(service.sipProvider.profilePictureBaseUrl + "/group:" + groupId,
                AvatarLoader.getProfileImageFile(service, groupId), null, null)) {
            service.database.setGroupPictureHash(groupId, pictureHash);
        }
    }
}
