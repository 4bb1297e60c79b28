/*
 * Extends ViewPager so its height becomes that of its tallest attached page, rather than whatever
 * the parent offers.
 */
package com.jaltano.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class BnViewPagerX extends ViewPager {
    public BnViewPagerX(Context context) {
        super(context);
    }

    public BnViewPagerX(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Sizes the pager to the tallest child
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        for(int i = 0; i < getChildCount(); i ++){
            View child = getChildAt(i);
            // The width spec passes through unchanged, while an UNSPECIFIED height lets each page
            // report its natural height.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = child.getMeasuredHeight();
            if(h > height){
                height = h;
            }
        }
        // Only pages currently added as children count; with no children the height is 0. Example:
        // pages of 120 and 300 px give 300 EXACTLY.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
