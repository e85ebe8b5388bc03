/*
 * One entry of the country list, a numeric code and a display name.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

final class CountryItem {
    int code;
    String name;

    int getCode() {
        return code;
    }

    String getName() {
        return name;
    }
}
