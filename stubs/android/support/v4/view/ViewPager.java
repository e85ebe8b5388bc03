// Stands in for the Android support library (v4) as this code calls it.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

// Lays the pages side by side, one page wide each, and scrolls to the current one.
public class ViewPager extends ViewGroup {
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
        void onPageSelected(int position);
        void onPageScrollStateChanged(int state);
    }

    PagerAdapter adapter;
    Object[] pages;
    int current;
    OnPageChangeListener listener;
    final int touchSlop;
    float downX;
    float downY;
    boolean dragging;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        pages = null;
        requestLayout();
    }

    public void setCurrentItem(int item) {
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != current;
        current = item;
        // Jumps straight to the page and never calls onPageScrolled; the support library
        // smooth-scrolls and reports the scroll offsets.
        scrollTo(item * getWidth(), 0);
        if (changed && listener != null) {
            listener.onPageScrollStateChanged(2);
            listener.onPageSelected(item);
            listener.onPageScrollStateChanged(0);
        }
    }

    public int getCurrentItem() { return current; }

    public void setOnPageChangeListener(OnPageChangeListener listener) { this.listener = listener; }

    // A member whose meaning the code does not show: declared, and it does nothing.
    public void c() {}

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(getDefaultSize(0, widthSpec), getDefaultSize(0, heightSpec));
        if (pages == null && adapter != null) {
            // Instantiates every page on the first measure after setAdapter, whereas the support
            // library keeps only the current page and its neighbours.
            pages = new Object[adapter.getCount()];
            for (int i = 0; i < pages.length; i++) {
                pages[i] = adapter.instantiateItem(this, i);
            }
        }
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int c = 0; c < getChildCount(); c++) {
            View child = getChildAt(c);
            for (int i = 0; pages != null && i < pages.length; i++) {
                if (adapter.isViewFromObject(child, pages[i])) {
                    child.layout(i * width, 0, (i + 1) * width, b - t);
                }
            }
        }
        scrollTo(current * width, 0);
    }

    // A horizontal drag past the touch slop turns to the next or previous page when released.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            float dx = Math.abs(event.getX() - downX);
            if (dx > touchSlop && dx > Math.abs(event.getY() - downY)) {
                dragging = true;
                if (listener != null) {
                    listener.onPageScrollStateChanged(1);
                }
            }
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        onInterceptTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP && dragging) {
            dragging = false;
            // Any drag past the slop turns exactly one page, whatever its distance or speed; the
            // support library picks the page by distance and fling velocity.
            setCurrentItem(current + (event.getX() < downX ? 1 : -1));
            if (listener != null) {
                listener.onPageScrollStateChanged(0);
            }
        }
        return true;
    }
}
