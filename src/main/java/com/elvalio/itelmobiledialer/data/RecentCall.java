/*
 * Plain holder of one call's number, time and type.
 */
package com.elvalio.itelmobiledialer.data;

public final class RecentCall {
    public String number;
    public long time;
    public int type;
}
