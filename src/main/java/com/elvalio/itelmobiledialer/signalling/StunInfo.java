/*
 * Public fields hold operator feature flags, sign-up numbers, the top-up server port, a video
 * codec number and a money URL.
 */
package com.elvalio.itelmobiledialer.signalling;

import java.util.ArrayList;

// The operator's features, from the switch's OPTIONS reply.
public class StunInfo {
    public boolean VOIP;
    public boolean CALLTHROUGH;
    public boolean IM;
    public boolean FILE_TRANSFER;
    public boolean VIDEO;
    public boolean AUTO_PROVISION;
    public ArrayList signupNumbers = new ArrayList();
    public int mobileTopUpServerPort;
    public int videoCodec;
    public String moneyUrl = "";
}
