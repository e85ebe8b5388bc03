/*
 * Shows or hides its content child in place, with no animation. A click on the handle child flips
 * content between VISIBLE and GONE. Visibility is the only open/closed state, so isOpened also
 * reflects visibility set elsewhere. close notifies the close listener and then the dialpad
 * listener. Each listener slot holds one listener, and setting it again replaces the previous one.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

/**
 * A drawer of two children: the view with id "handle" toggles the view with id "content".
 * It starts closed; open() and close() tell the listeners.
 */
public class MultiDirectionSlidingDrawer extends LinearLayout implements View.OnClickListener {

    public interface OnDrawerOpenListener {
        void onDrawerOpened();
    }

    public interface OnDrawerCloseListener {
        void onDrawerClosed();
    }

    private View content;
    private OnDrawerOpenListener openListener;
    private OnDrawerCloseListener closeListener;
    private DialpadListener dialpadListener;

    public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both children must exist after inflation, or these lookups return null and the calls on
        // them throw.
        findViewById(R.id.handle).setOnClickListener(this);
        content = findViewById(R.id.content);
        content.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (isOpened()) {
            close();
        } else {
            open();
        }
    }

    public boolean isOpened() {
        return content.getVisibility() == View.VISIBLE;
    }

    /**
     * Neither open nor close checks the current state, so calling open on an open drawer notifies
     * the open listener again.
     */
    public void open() {
        content.setVisibility(View.VISIBLE);
        if (openListener != null) {
            openListener.onDrawerOpened();
        }
    }

    public void close() {
        content.setVisibility(View.GONE);
        if (closeListener != null) {
            closeListener.onDrawerClosed();
        }
        if (dialpadListener != null) {
            dialpadListener.onDialpadClosed();
        }
    }

    public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
        openListener = listener;
    }

    public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
        closeListener = listener;
    }

    /**
     * Shares the single open-listener slot with setOnDrawerOpenListener, so whichever was called
     * last wins.
     */
    public void setDialpadOpenListener(OnDrawerOpenListener listener) {
        setOnDrawerOpenListener(listener);
    }

    public void setDialpadListener(DialpadListener listener) {
        dialpadListener = listener;
    }
}
