package dev.ralvilin.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for pages holding a PhotoView: a pinch zoom can hand the pager a pointer index it no
 * longer has, and ViewPager then throws IllegalArgumentException. Such an event is dropped here
 * instead of crashing the app.
 */
public class NewInterCepTouchViewPager extends ViewPager {

    public NewInterCepTouchViewPager(Context context) {
        super(context);
    }

    public NewInterCepTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // The pager neither intercepts nor consumes this event, and later events are handled
            // as usual. Only IllegalArgumentException is caught; other exceptions still propagate.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }
}
