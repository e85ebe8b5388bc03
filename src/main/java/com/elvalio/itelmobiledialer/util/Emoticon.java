/*
 * Pairs an emoticon's text code with the drawable resource shown in its place.
 */
package com.elvalio.itelmobiledialer.util;

public final class Emoticon {
    public final String text;
    public final int image;

    Emoticon(String text, int image) {
        this.text = text;
        this.image = image;
    }
}
