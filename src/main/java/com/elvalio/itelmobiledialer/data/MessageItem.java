/*
 * Plain holder for one chat message; CallLogStore.values maps its fields to message columns.
 */
package com.elvalio.itelmobiledialer.data;

public final class MessageItem {
    public String content;
    public String number;
    public String groupId;
    public String callId;
    public int status;
    public long time;
    public int direction;
    public int read;
}
