package com.jaltano.sdk.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Support-library twin of BnViewPagerX: a ViewPager whose height is the tallest child's measured
 * height, so it can be used with wrap_content.
 */
public class BnViewPager extends ViewPager {
    public BnViewPager(Context context) {
        super(context);
    }

    public BnViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Sizes the pager to the tallest child
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        // Only pages currently added as children are measured, so the height can change as pages
        // are created.
        for(int i = 0; i < getChildCount(); i ++){
            View child = getChildAt(i);
            // Each child gets the pager's width spec and an unlimited height, so it reports its
            // natural height.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = child.getMeasuredHeight();
            if(h > height){
                height = h;
            }
        }
        // EXACTLY replaces whatever height came in, even match_parent or a fixed size. With no
        // children the pager is 0 high.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
