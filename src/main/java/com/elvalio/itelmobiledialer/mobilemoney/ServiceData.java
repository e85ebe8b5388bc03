package com.elvalio.itelmobiledialer.mobilemoney;

import java.util.ArrayList;

/**
 * The transaction (service) types of a country, and in step with them the account types of each.
 */
final class ServiceData {
    ArrayList serviceTypes = new ArrayList();
    ArrayList accountTypesByService = new ArrayList();
}
