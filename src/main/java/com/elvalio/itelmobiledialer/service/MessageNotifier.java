/*
 * One reusable notifier: setMessage fills its fields and run shows a notification built from them.
 * setMessage must come before each post, and calling it again before the posted run executes
 * changes what that run shows.
 */
package com.elvalio.itelmobiledialer.service;

final class MessageNotifier implements Runnable {
    final DialerService service;
    String number;
    String content;
    String groupId;

    MessageNotifier(DialerService service) {
        this.service = service;
    }

    static void setMessage(MessageNotifier notifier, String number, String content, String groupId) {
        notifier.number = number;
        notifier.content = content;
        notifier.groupId = groupId;
    }

    public void run() {
        service.showNotification(number, content, groupId);
    }
}
