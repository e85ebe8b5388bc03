/*
 * Call state codes; READY, value 0, is the only one.
 */
package com.elvalio.itelmobiledialer.util;

public final class CallState {
    public static final int READY = 0;
}
