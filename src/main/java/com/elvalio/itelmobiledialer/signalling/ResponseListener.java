package com.elvalio.itelmobiledialer.signalling;

public interface ResponseListener {
    // response is null when the request went unanswered after its resends.
    void onResponse(SipMessage request, SipMessage response);
}
