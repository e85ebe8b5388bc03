package com.elvalio.itelmobiledialer.mobilemoney;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.util.HashMap;

/**
 * The session with the money server: connected once the dialer's login was accepted, until an
 * exchange fails.
 */
final class SessionState {
    final Account account = new Account();
    volatile boolean connected;

    boolean isConnected() {
        return connected;
    }

    // The login; TransactionSender adds the dialer's username and password and keeps the answer.
    void connect() {
        TransactionSender.send(getRequest(), "login", new HashMap());
    }

    // MONEY_URL of the switch's features
    String getRequest() {
        return SIPProvider.getStunInfo().moneyUrl;
    }
}
