/*
 * Holds four fixed code-to-drawable pairs and turns text into a spannable where each occurrence of
 * a code is covered by an ImageSpan of its drawable; format and withEmoticons only forward to
 * getSmiledText.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

import java.util.Arrays;
import java.util.List;

public final class EmoticonList {
    public static List emoticons = Arrays.asList(new Emoticon[] {
            new Emoticon(":)", R.drawable.emo_smile), new Emoticon(":(", R.drawable.emo_sad),
            new Emoticon(";)", R.drawable.emo_wink), new Emoticon(":D", R.drawable.emo_laugh)});

    // The text with each emoticon code shown as its image; null gives "".
    public static CharSequence getSmiledText(Context context, String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        for (int i = 0; i < emoticons.size(); i++) {
            Emoticon emoticon = (Emoticon) emoticons.get(i);
            // Spans never change the characters, so builder.toString() stays equal to the input
            // and the found indexes stay valid.
            int at = builder.toString().indexOf(emoticon.text);
            while (at >= 0) {
                builder.setSpan(new ImageSpan(context, emoticon.image), at, at + emoticon.text.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The search resumes after the match, so ":):)" gets two spans, at 0 and at 2.
                at = builder.toString().indexOf(emoticon.text, at + emoticon.text.length());
            }
        }
        return builder;
    }

    public static CharSequence format(Context context, String text) {
        return getSmiledText(context, text);
    }

    public static CharSequence withEmoticons(Context context, String text) {
        return getSmiledText(context, text);
    }
}
