package com.elvalio.itelmobiledialer.dialer;

// Signup when the switch lists signup numbers: the same screen; the service signs up by SMS.
public class SignupActivityWithSMS extends SignupActivity {
}
