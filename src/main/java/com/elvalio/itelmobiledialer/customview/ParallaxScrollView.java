/*
 * Shifts one registered child down by half of the vertical scroll offset, so it appears to move up
 * at half speed. For example, scrolled 200 px, the view is translated 100 px.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A scroll view whose header view moves at half the scroll speed.
 */
public class ParallaxScrollView extends ScrollView {
    private View parallaxView;

    public ParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParallaxView(View view) {
        parallaxView = view;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (parallaxView != null) {
            // Float division keeps odd offsets exact, e.g. 101 gives 50.5.
            parallaxView.setTranslationY(t / 2f);
        }
    }
}
