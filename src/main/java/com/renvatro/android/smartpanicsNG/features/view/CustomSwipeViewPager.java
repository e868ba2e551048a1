package com.renvatro.android.smartpanicsNG.features.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that never rests on a disabled tab: a swipe onto one goes on to the next enabled
 * tab in that direction, or back to the previous one when there is none.
 */
public class CustomSwipeViewPager extends ViewPager {

    private boolean[] listTabsEnabled;
    private int lastPosition = 0;

    public CustomSwipeViewPager(Context context) {
        super(context);
        init();
    }

    public CustomSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (isTabEnabled(position)) {
                    lastPosition = position;
                    return;
                }
                int step = position > lastPosition ? 1 : -1;
                for (int i = position + step; i >= 0 && i < listTabsEnabled.length; i += step) {
                    if (isTabEnabled(i)) {
                        setCurrentItem(i);
                        return;
                    }
                }
                setCurrentItem(lastPosition);
            }
        });
    }

    public void setListTabsEnabled(boolean[] listTabsEnabled) {
        this.listTabsEnabled = listTabsEnabled;
        lastPosition = 0;
    }

    private boolean isTabEnabled(int position) {
        return listTabsEnabled == null || position >= listTabsEnabled.length || listTabsEnabled[position];
    }
}
