/*
 * Wraps an inflated bottom toolbar for a web page screen and forwards its taps to a single
 * OnActionListener. initView must run first: it inflates the layout, finds four icons and a text
 * view, and attaches their click handlers. getContentView, setVisiable and setLayoutParams all act
 * on that inflated view. The listener is read at click time, so it can be set before or after
 * initView and replaced later.
 */
package com.jaltano.sdk.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltano.sdk.BnR;
import com.jaltano.sdk.utils.UIManager;

public class BnWebBottomView {

    private ImageView ivBack;
    private ImageView ivForward;
    private ImageView ivUpdate;
    private ImageView ivExit;

    private TextView tv;

    /**
     * Read on each click rather than captured, so while it is null the taps do nothing.
     */
    private OnActionListener onActionListener;
    private View bottomView;

    public void initView(Context context) {
        initView(context, null);
    }

    /**
     * Inflation passes attachToRoot false, so root only supplies layout params and the caller must
     * still add getContentView to a parent. Calling this again replaces the view and every child
     * reference.
     */
    public void initView(Context context, ViewGroup root) {
        bottomView = LayoutInflater.from(context).inflate(UIManager.getLayout(context, BnR.Layout.viewWebbottom), root, false);
        if (bottomView != null) {
            ivBack = bottomView.findViewById(UIManager.getID(context, BnR.Id.ivBack));
            ivForward = bottomView.findViewById(UIManager.getID(context, BnR.Id.ivForward));
            ivUpdate = bottomView.findViewById(UIManager.getID(context, BnR.Id.ivUpdate));
            ivExit = bottomView.findViewById(UIManager.getID(context, BnR.Id.ivExit));

            tv = bottomView.findViewById(UIManager.getID(context, BnR.Id.tv));

            // The anonymous listeners go through self so each click reads the current
            // onActionListener field.
            final BnWebBottomView self = this;

            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (self.onActionListener != null) {
                        self.onActionListener.onBack();
                    }
                }
            });

            ivForward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (self.onActionListener != null) {
                        self.onActionListener.onForward();
                    }
                }
            });

            ivUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (self.onActionListener != null) {
                        self.onActionListener.onUpdate();
                    }
                }
            });

            ivExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (self.onActionListener != null) {
                        self.onActionListener.onExit();
                    }
                }
            });

            // The text view reports onExit, the same action as the exit icon.
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (self.onActionListener != null) {
                        self.onActionListener.onExit();
                    }
                }
            });
        }
    }

    /**
     * Null until initView has inflated the layout.
     */
    public View getContentView() {
        return this.bottomView;
    }

    /**
     * View.VISIBLE shows the bar; any other value hides it with GONE.
     */
    public void setVisiable(int visiable) {
        if (visiable == View.VISIBLE) {
            bottomView.setVisibility(View.VISIBLE);
        } else {
            bottomView.setVisibility(View.GONE);
        }
    }

    public void setLayoutParams(FrameLayout.LayoutParams params) {
        bottomView.setLayoutParams(params);
    }

    /**
     * Passing null turns every button into a no-op.
     */
    public void setOnActionListener(OnActionListener listener) {
        this.onActionListener = listener;
    }


    /**
     * One callback per toolbar action, each invoked from a click handler on the UI thread.
     */
    public interface OnActionListener {
        void onBack();

        void onForward();

        void onUpdate();

        void onExit();
    }


}
