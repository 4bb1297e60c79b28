/*
 * Shows a panel with two texts, a user agreement and a privacy policy, read from asset files and
 * switched by two buttons at the bottom. The constructor builds the view tree in code; initData
 * must then be called to wire the buttons, show the first text and size the panel. The tag field
 * holds which text is shown, and updateView redraws the title and content from it, caching each
 * text after its first read. The close button hands control back to the owning GameProtocolDialog
 * through onClose.
 */
package com.jaltano.sdk.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jaltano.sdk.BnR;
import com.jaltano.sdk.ui.GameProtocolDialog;
import com.jaltano.sdk.utils.SdkManager;
import com.jaltano.sdk.utils.UIManager;

/**
 *
 *   游戏协议公告界面
 */
public class GameProtocolView extends LinearLayout
{
    /**
     * Owner of this view; its onClose handles the close button.
     */
    private GameProtocolDialog mGameProtocolFragment;
    private Context mContext;
    /**
     * Captured once at construction; updateView uses it to read assets and updateWindow uses it
     * for display metrics.
     */
    private Activity mActivity;

    private LinearLayout view;
    private ScrollView sv_content;
    private TextView tv_content, tv_title, tv_protocol, tv_hide_policy;
    private ImageView btn_close;

    private int tag = 0;//0的时候为《用户协议》  1的时候为《隐私政策》
    /**
     * Filled lazily on first display. An empty result is read again the next time this text is
     * chosen.
     */
    private String protocolTxt;//用户协议文本
    private String hideTxt;//隐私政策文本

    public GameProtocolView(Context context, GameProtocolDialog fg)
    {
        super(context);
        this.mContext = context;
        this.mActivity = fg.getActivity();
        this.mGameProtocolFragment = fg;
        // The view itself is the root container, and initView adds its three rows to it at the
        // end.
        this.view = GameProtocolView.this;
        initView();
    }

    /**
     * Builds three rows from top to bottom: a 50dp title bar with the title and close icon, a
     * scrolling content area, and a bar with the two switch buttons. Only layout is set here;
     * text, listeners and size come from initData.
     */
    public void initView()
    {
        LinearLayout.LayoutParams layoutParams_container = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(mContext, 50));
        LinearLayout ll_title_container = new LinearLayout(mContext);//标题头布局
        layoutParams_container.gravity = Gravity.CENTER;
        ll_title_container.setLayoutParams(layoutParams_container);

        LinearLayout.LayoutParams layoutParams_tv_title = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dip2px(mContext, 35));
        tv_title = new TextView(mContext);//标题
        tv_title.setTextColor(Color.parseColor("#000000"));
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Weight 1 lets the title take the space the 35dp close icon leaves, which keeps the icon
        // at the right edge.
        layoutParams_tv_title.weight = 1;
        layoutParams_tv_title.leftMargin = dip2px(mContext, 18);
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setLayoutParams(layoutParams_tv_title);

        LinearLayout.LayoutParams layoutParams_btn_close = new LinearLayout.LayoutParams(dip2px(mContext, 35), dip2px(mContext, 35));
        btn_close = new ImageView(mContext);//关闭按钮
        btn_close.setImageDrawable(getResources().getDrawable(UIManager.getDrawable(mContext,  BnR.Drawable.close)));
        int padding = dip2px(mContext, 6);
        btn_close.setPadding(padding, padding, padding, padding);
        btn_close.setLayoutParams(layoutParams_btn_close);

        ll_title_container.addView(tv_title);
        ll_title_container.addView(btn_close);

        // MATCH_PARENT height with weight 1 makes the scroll area fill whatever the title and
        // button bars leave. The buttons stay at the bottom while long text scrolls.
        LinearLayout.LayoutParams layoutParams_sv_content = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        sv_content = new ScrollView(mContext);//内容容器
        layoutParams_sv_content.leftMargin = dip2px(mContext, 35);
        layoutParams_sv_content.topMargin = dip2px(mContext, 10);
        layoutParams_sv_content.rightMargin = dip2px(mContext, 35);
        layoutParams_sv_content.weight = 1;
        sv_content.setVerticalScrollBarEnabled(false);//隐藏滚动条
        sv_content.setLayoutParams(layoutParams_sv_content);

        tv_content = new TextView(mContext);//内容
        tv_content.setTextColor(Color.parseColor("#000000"));
        tv_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        sv_content.addView(tv_content);

        LinearLayout.LayoutParams layoutParams_ll_protocol_container = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout ll_protocol_container = new LinearLayout(mContext);// 底部协议容器
        layoutParams_ll_protocol_container.gravity = Gravity.CENTER;
        int padding_ll_protocol = dip2px(mContext, 10);
        ll_protocol_container.setPadding(padding_ll_protocol, padding_ll_protocol, padding_ll_protocol, padding_ll_protocol);
        ll_protocol_container.setOrientation(LinearLayout.HORIZONTAL);
        ll_protocol_container.setLayoutParams(layoutParams_ll_protocol_container);

        int colectPadding = dip2px(mContext, 8);

        LinearLayout.LayoutParams layoutParams_tv_protocol = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tv_protocol = new TextView(mContext);//用户协议
        tv_protocol.setText("用户协议");
        tv_protocol.setGravity(Gravity.CENTER);
        tv_protocol.setTextColor(Color.parseColor("#000000"));
        tv_protocol.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv_protocol.setPadding(colectPadding, colectPadding, colectPadding, colectPadding);
        tv_protocol.setBackgroundResource(UIManager.getDrawable(mContext, BnR.Drawable.blackText));
        // Equal weights with 5dp inner margins split the bottom bar evenly between the two
        // buttons.
        layoutParams_tv_protocol.weight = 1;
        layoutParams_tv_protocol.rightMargin = dip2px(mContext, 5);
        tv_protocol.setLayoutParams(layoutParams_tv_protocol);

        LinearLayout.LayoutParams layoutParams_tv_hide_policy = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tv_hide_policy = new TextView(mContext);//隐私政策
        tv_hide_policy.setText("隐私政策");
        tv_hide_policy.setGravity(Gravity.CENTER);
        tv_hide_policy.setTextColor(Color.parseColor("#000000"));
        tv_hide_policy.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv_hide_policy.setPadding(colectPadding, colectPadding, colectPadding, colectPadding);
        tv_hide_policy.setBackgroundResource(UIManager.getDrawable(mContext, BnR.Drawable.blackText));
        layoutParams_tv_hide_policy.weight = 1;
        layoutParams_tv_hide_policy.leftMargin = dip2px(mContext, 5);
        tv_hide_policy.setLayoutParams(layoutParams_tv_hide_policy);

        ll_protocol_container.addView(tv_protocol);
        ll_protocol_container.addView(tv_hide_policy);

        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(Color.parseColor("#FFFFFF"));
        view.addView(ll_title_container);
        view.addView(sv_content);
        view.addView(ll_protocol_container);
    }

    /**
     * Must follow construction. The default tag of 0 means the user agreement is shown first.
     * Clicking the button that is already selected does nothing, so the text is not reloaded or
     * scrolled back.
     */
    public void initData()
    {

        tv_protocol.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (tag != 0)
                {
                    tag = 0;
                    updateView();
                }
            }
        });

        tv_hide_policy.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (tag != 1)
                {
                    tag = 1;
                    updateView();
                }
            }
        });

        updateView();//更改界面数据
        updateWindow();//更新比例

        btn_close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mGameProtocolFragment.onClose();
            }
        });
    }

    private void updateView()
    {
        // Returns to the top so a newly chosen text starts at its beginning.
        sv_content.scrollTo(0, 0);
        sv_content.smoothScrollTo(0, 0);

        if (tag == 0)//用户协议
        {
            // The title reuses the button label, so the heading matches the button that selected
            // it.
            tv_title.setText(tv_protocol.getText().toString().trim());
            if (TextUtils.isEmpty(protocolTxt))
            {
                protocolTxt = SdkManager.getInstance().readAssetsTxt(mActivity, "yhsdk/config/yh_user_protocol.txt");//用户协议文本
            }
            tv_content.setText(protocolTxt);//内容
        }
        else if (tag == 1)//隐私政策
        {
            tv_title.setText(tv_hide_policy.getText().toString().trim());
            if (TextUtils.isEmpty(hideTxt))
            {
                hideTxt = SdkManager.getInstance().readAssetsTxt(mActivity, "yhsdk/config/yh_hide_protocol.txt");//隐私政策文本
            }
            tv_content.setText(hideTxt);//内容
        }
    }

    /**
     * Sizes the panel to 90% of the display width and 80% of its height, truncated to whole
     * pixels. A 1080 by 1920 display gives 972 by 1536. The FrameLayout params expect a
     * FrameLayout parent.
     */
    public void updateWindow()
    {
        WindowManager windowManager = mActivity.getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (width * 0.9), (int) (height * 0.8));
        view.setLayoutParams(layoutParams);
    }

    /**
     * Converts dp to pixels and rounds to the nearest pixel by adding 0.5 before the int cast.
     * With density 1.5, 35dp gives 52.5 + 0.5 = 53 pixels.
     */
    public int dip2px(Context context, float dpValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
