/*
 * Holds one chat message. Every field is final and set only in the constructor, so a Message never
 * changes after it is built. The getters return the stored values unchanged. The constructor
 * checks nothing, so any reference argument may be null.
 */
package com.elvalio.itelmobiledialer.newMessaging;

public final class Message {
    private final String user;
    private final String fromUser;
    private final String msgContent;
    private final String groupId;
    private final String groupName;
    /**
     * A single String rather than a list; this class does not split it.
     */
    private final String groupMembers;
    /**
     * Stored exactly as the caller passes it; this class converts no unit.
     */
    private final long timeStamp;
    private final String callID;

    // user is the peer (the recipient of an outgoing message), fromUser the sender; groupId is "" outside groups
    public Message(String user, String fromUser, String msgContent, String groupId, String groupName,
            String groupMembers, long timeStamp, String callID) {
        this.user = user;
        this.fromUser = fromUser;
        this.msgContent = msgContent;
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupMembers = groupMembers;
        this.timeStamp = timeStamp;
        this.callID = callID;
    }

    public String getUser() {
        return user;
    }

    public String getFromUser() {
        return fromUser;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupMembers() {
        return groupMembers;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getCallID() {
        return callID;
    }
}
