/*
 * A RelativeLayout that inflates the floating-hint layout (a container holding an icon and a
 * label) and adds it as its only child. setHighlighted swaps the icon and the label colour between
 * two looks. getCenterOnScreen and getCenterX/getCenterY report the container's centre, in screen
 * coordinates or relative to the container itself.
 */
package com.jaltano.bn.bnfloat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltano.sdk.BnR;
import com.jaltano.sdk.utils.UIManager;

/**
 * 带图标和文字的提示视图，可切换高亮状态
 */
public final class FloatTabView extends RelativeLayout {

    private Context context;

    private View rootView;
    private RelativeLayout container;
    private ImageView icon;
    private TextView label;
    /**
     * One array is reused by getCenterOnScreen, so every call overwrites the values returned by
     * the previous call.
     */
    private int[] location = new int[2];

    public FloatTabView(Context context) {
        super(context);
        this.context = context;
        // Inflated with attachToRoot false, then added explicitly by addView below.
        rootView = LayoutInflater.from(this.context).inflate(UIManager.getLayout(this.context, BnR.Layout.popwinFloatHint), this, false);
        container = (RelativeLayout) rootView.findViewById(UIManager.getID(this.context, BnR.Id.rlContent));
        icon = (ImageView) rootView.findViewById(UIManager.getID(this.context, BnR.Id.ivContent));
        label = (TextView) rootView.findViewById(UIManager.getID(this.context, BnR.Id.yhTvContent));
        addView(rootView);
    }

    /**
     * This constructor and the next inflate nothing, so icon, label and container stay null on
     * these paths.
     */
    private FloatTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private FloatTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void inflateView() {
        rootView = LayoutInflater.from(context).inflate(UIManager.getLayout(context, BnR.Layout.popwinFloatHint), this, false);
        container = (RelativeLayout) rootView.findViewById(UIManager.getID(context, BnR.Id.rlContent));
        icon = (ImageView) rootView.findViewById(UIManager.getID(this.context, BnR.Id.ivContent));
        label = (TextView) rootView.findViewById(UIManager.getID(this.context, BnR.Id.yhTvContent));
        addView(rootView);
    }

    /**
     * 设置可高亮显示
     *
     * @param isHighlighted
     */
    public final void setHighlighted(boolean isHighlighted) {
        // true selects the second prompt drawable with orange text, and false selects the first
        // with white text.
        if (isHighlighted) {
            icon.setImageResource(UIManager.getDrawable(context, BnR.Drawable.floatHidePromptTwo));
            label.setTextColor(context.getResources().getColor(UIManager.getColor(context, BnR.Color2.floatHintOrange)));
        } else {
            icon.setImageResource(UIManager.getDrawable(context, BnR.Drawable.floatHidePromptOne));
            label.setTextColor(context.getResources().getColor(UIManager.getColor(context, BnR.Color2.white)));
        }
    }

    /**
     * 获取内容区域中心在屏幕上的位置
     *
     * @return
     */
    public final int[] getCenterOnScreen() {
        container.getLocationOnScreen(location);
        // An axis reading 0 stays 0 instead of getting the half-size offset. Example: container at
        // (100, 0), 40 by 20, gives (120, 0).
        location[0] = location[0] == 0 ? 0 : location[0] + container.getWidth() / 2;
        location[1] = location[1] == 0 ? 0 : location[1] + container.getHeight() / 2;

        return location;
    }

    /**
     * 获取中心位置X坐标
     *
     * @return
     */
    public final int getCenterX() {
        // Half the width, measured from the container's left edge rather than the screen.
        return container.getWidth() / 2;
    }

    /**
     * 获取中心位置Y坐标
     *
     * @return
     */
    public final int getCenterY() {
        return container.getHeight() / 2;
    }
}
