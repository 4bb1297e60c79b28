/*
 * Builds one tab item, an icon above a label, inflated for a given parent without attaching to it.
 * Each item holds its own position, and the caller sets which tab is selected. Clicks are reported
 * only when the item is not the selected tab. setData maps a FloatSetting id from "1" to "5" to a
 * fixed label and icon pair. It uses the selected icon and blue text when position equals tab, and
 * the normal icon and black text otherwise.
 */
package com.jaltano.sdk.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltano.sdk.BnR;
import com.jaltano.sdk.entity.InitEntity;
import com.jaltano.sdk.utils.UIManager;

public class BnTximgView {

    private Context context;
    private int position;
    private View contentView;
    private ImageView imageView;
    private TextView textView;
    /**
     * Defaults to 0, so the item at position 0 counts as selected until setTab is called.
     */
    private int tab = 0;
    private ClickListener clickListener;

    public BnTximgView(Context context, int position, ViewGroup parent) {
        this.context = context;
        this.position = position;

        init(parent);
    }

    private void init(ViewGroup parent) {
        // attachToRoot is false: the parent only supplies layout params, and the caller adds
        // getContentView to it.
        contentView = LayoutInflater.from(context).inflate(UIManager.getLayout(context, BnR.Layout.vhTextimg), parent,false);
        imageView = contentView.findViewById(UIManager.getID(context, BnR.Id.iv));
        textView = contentView.findViewById(UIManager.getID(context, BnR.Id.tv));

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: position 2 with tab 0 reports click(2); position 0 with tab 0 reports
                // nothing.
                if(clickListener != null && position != tab){
                    clickListener.click(position);
                }
            }
        });
    }

    /**
     * Does not redraw; setData must be called again to switch icon and colour.
     */
    public void setTab(int tab){
        this.tab = tab;
    }

    public void setClickListener(ClickListener clickListener){
        this.clickListener = clickListener;
    }

    /**
     * Ids are compared as strings; an id outside "1" to "5" leaves the view unchanged, and a null
     * id throws a NullPointerException.
     */
    public void setData(InitEntity.FloatSetting floatSetting) {
        if (floatSetting.id.equals("1")) {//用户中心
            textView.setText("账户");
            // Same test in every branch: when tab differs from position, the normal icon and black
            // text are used.
            if (tab != position) {
                imageView.setImageResource(UIManager.getDrawable(context, BnR.Drawable.osNUserCenterIcon));
                textView.setTextColor(context.getResources().getColor(UIManager.getColor(context, BnR.Color2.black)));
            } else {
                imageView.setImageResource(UIManager.getDrawable(context, BnR.Drawable.osSUserCenterIcon));
                textView.setTextColor(context.getResources().getColor(UIManager.getColor(context, BnR.Color2.blue)));
            }
        } else if (floatSetting.id.equals("2")) {//礼包
            textView.setText("礼包");
            if (tab != position) {
                imageView.setImageResource(UIManager.getDrawable(context, BnR.Drawable.osNGiftIcon));
                textView.setTextColor(context.getResources().getColor(UIManager.getColor(context, BnR.Color2.black)));
            } else {
                imageView.setImageResource(UIManager.getDrawable(context, BnR.Drawable.osSGiftIcon));
                textView.setTextColor(context.getResources().getColor(UIManager.getColor(context, BnR.Color2.blue)));
            }
        } else if (floatSetting.id.equals("3")) {//官网
            textView.setText("官网");
            if (tab != position) {
                imageView.setImageResource(UIManager.getDrawable(context, BnR.Drawable.osNActivityIcon));
                textView.setTextColor(context.getResources().getColor(UIManager.getColor(context, BnR.Color2.black)));
            } else {
                imageView.setImageResource(UIManager.getDrawable(context, BnR.Drawable.osSActivityIcon));
                textView.setTextColor(context.getResources().getColor(UIManager.getColor(context, BnR.Color2.blue)));
            }
        } else if (floatSetting.id.equals("4")) {//论坛
            textView.setText("论坛");
            if (tab != position) {
                imageView.setImageResource(UIManager.getDrawable(context, BnR.Drawable.osNForumIcon));
                textView.setTextColor(context.getResources().getColor(UIManager.getColor(context, BnR.Color2.black)));
            } else {
                imageView.setImageResource(UIManager.getDrawable(context, BnR.Drawable.osSForumIcon));
                textView.setTextColor(context.getResources().getColor(UIManager.getColor(context, BnR.Color2.blue)));
            }
        } else if (floatSetting.id.equals("5")) {//客服
            textView.setText("客服");
            if (tab != position) {
                imageView.setImageResource(UIManager.getDrawable(context, BnR.Drawable.osNCustomerServiceIcon));
                textView.setTextColor(context.getResources().getColor(UIManager.getColor(context, BnR.Color2.black)));
            } else {
                imageView.setImageResource(UIManager.getDrawable(context, BnR.Drawable.osSCustomerServiceIcon));
                textView.setTextColor(context.getResources().getColor(UIManager.getColor(context, BnR.Color2.blue)));
            }
        }
    }

    public View getContentView(){
        return contentView;
    }

    public interface ClickListener{
        void click(int position);
    }
}
