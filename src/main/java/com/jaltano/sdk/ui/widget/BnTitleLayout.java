/*
 * Builds a row of clickable tab titles from a string array, with a 2dp underline along the bottom.
 * create() puts equally weighted TextViews into a horizontal LinearLayout and adds the underline
 * view above them in this RelativeLayout. onMeasure then sets the underline's width to the
 * measured width divided by the number of titles. A title click only reports its index to
 * OnSeleteListener; the layout itself never moves the underline.
 */
package com.jaltano.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltano.sdk.BnR;
import com.jaltano.sdk.utils.DisplayUtils;
import com.jaltano.sdk.utils.UIManager;

/**
 * Tab titles of equal width with an underline one title wide at the bottom. The caller moves the
 * underline by its left margin.
 */
public class BnTitleLayout extends RelativeLayout {

    private View line;
    private int count;
    private int lineWidth;
    private OnSeleteListener onSeleteListener;

    public BnTitleLayout(Context context) {
        super(context);
    }

    public BnTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BnTitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 创建选项卡
     */
    public void create(String[] titles) {
        removeAllViews();
        // count is used by onMeasure. An empty array leaves count at 0, so onMeasure skips the
        // width update, the underline stays 0 wide and no division by zero happens.
        count = titles.length;
        Context context = getContext();

        LinearLayout titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(titleContainer, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        for (int i = 0; i < titles.length; i++) {
            // A final copy of i is captured by the click listener, so each title reports its own
            // position.
            final int index = i;
            TextView title = new TextView(context);
            title.setText(titles[i]);
            title.setGravity(Gravity.CENTER);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title.setTextColor(getResources().getColor(UIManager.getColor(context, BnR.Color2.black)));
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onSeleteListener != null) {
                        onSeleteListener.onSelete(index);
                    }
                }
            });
            // Width 0 with weight 1 splits the row evenly: three titles on a 900px row get 300px
            // each.
            titleContainer.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }

        line = new View(context);
        line.setBackgroundColor(getResources().getColor(UIManager.getColor(context, BnR.Color2.blue)));
        // On the first create, lineWidth is still 0, so the line is invisible until onMeasure sets
        // its width. A later create reuses the last measured width.
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(lineWidth, DisplayUtils.dp2px(context, 2));
        lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(line, lineParams);
    }

    // The underline is one title wide; its width follows the measured width of the layout
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (line != null && count > 0) {
            // For example, a measured width of 1080px with 4 titles gives a 270px underline. The
            // params are changed before super.onMeasure so that the same pass measures the line at
            // its new width.
            lineWidth = MeasureSpec.getSize(widthMeasureSpec) / count;
            line.getLayoutParams().width = lineWidth;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public View getLine() {
        // Null until create() has run.
        return line;
    }

    public int getLineWidth() {
        // Stays 0 until the first measure after create().
        return lineWidth;
    }

    public void setOnSeleteListener(OnSeleteListener onSeleteListener) {
        this.onSeleteListener = onSeleteListener;
    }

    public interface OnSeleteListener {
        void onSelete(int index);
    }
}
