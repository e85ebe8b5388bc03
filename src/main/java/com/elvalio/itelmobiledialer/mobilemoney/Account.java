package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * The logged-in money account.
 */
final class Account {
    String currency = "";
}
