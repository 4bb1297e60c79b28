/*
 * Builds the float-window tab strip from a FloatSetting list. setDat stores the list, and show()
 * rebuilds one BnTximgView per entry and wires up its click. A click first repaints every tab
 * through setSelete and then passes the index to OnSeleteListener, so the listener sees the new
 * selection already drawn. setDat must be called before show(). The list must keep its size
 * afterwards, because setSelete reads it by the same indexes as tabs.
 */
package com.jaltano.sdk.ui.widget;

import android.content.Context;
import android.widget.LinearLayout;

import com.jaltano.sdk.entity.InitEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of float-window tabs: one BnTximgView per FloatSetting, sharing the length of the row.
 * The caller sets the orientation.
 */
public class BnTabLayout extends LinearLayout {

    private List<InitEntity.FloatSetting> datas;
    private List<BnTximgView> tabs = new ArrayList<BnTximgView>();
    private OnSeleteListener onSeleteListener;

    public BnTabLayout(Context context) {
        super(context);
    }

    public void setOnSeleteListener(OnSeleteListener onSeleteListener) {
        this.onSeleteListener = onSeleteListener;
    }

    public void setDat(List<InitEntity.FloatSetting> datas) {
        this.datas = datas;
    }

    /**
     * Builds the tabs from the data set by setDat; the first tab starts selected.
     */
    public void show() {
        // Clearing both the child views and the tabs list lets show() run again without doubling
        // the tabs.
        removeAllViews();
        tabs.clear();
        if (datas == null) {
            return;
        }
        for (int i = 0; i < datas.size(); i++) {
            BnTximgView tab = new BnTximgView(getContext(), i, this);
            // A null entry still gets a tab, only without data, so tab positions stay equal to
            // list indexes.
            if (datas.get(i) != null) {
                tab.setData(datas.get(i));
            }
            tab.setClickListener(new BnTximgView.ClickListener() {
                @Override
                public void click(int position) {
                    // Repainting comes before the listener call, so the listener can rely on the
                    // selected state already being shown.
                    setSelete(position);
                    if (onSeleteListener != null) {
                        onSeleteListener.selete(position);
                    }
                }
            });
            // Each tab gets weight 1, so four tabs each take a quarter of the row.
            addView(tab.getContentView(), new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
            tabs.add(tab);
        }
    }

    // 重绘选中状态
    private void setSelete(int position) {
        for (int i = 0; i < tabs.size(); i++) {
            // Every tab is given the same selected position, and then its data is applied again;
            // null entries are skipped, as in show().
            tabs.get(i).setTab(position);
            if (datas.get(i) != null) {
                tabs.get(i).setData(datas.get(i));
            }
        }
    }

    public interface OnSeleteListener {
        void selete(int index);
    }
}
