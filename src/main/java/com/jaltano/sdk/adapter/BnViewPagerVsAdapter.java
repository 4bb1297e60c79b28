/*
 * Drives the username-login view pager without callers knowing whether support library or androidx
 * widgets are in use; each method reads BN_ANDROID_X and touches only the matching field. Callers
 * pick the layout with getLayoutId, inflate it, pass its root to init to find the pager, then call
 * initViewPager to attach the fragment adapter and a listener, after which setCurrentItem switches
 * pages. Page events from either pager type reach the one OnPageChangeListener interface declared
 * here.
 */
package com.jaltano.sdk.adapter;

import android.app.FragmentManager;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jaltano.bn.login.adpter.UsernameLoginVpAdapter;
import com.jaltano.bn.login.adpter.UsernameLoginVpAdapterX;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.ui.BaseFragment;
import com.jaltano.sdk.ui.widget.BnViewPager;
import com.jaltano.sdk.ui.widget.BnViewPagerX;
import com.jaltano.sdk.utils.ManifestUtils;
import com.jaltano.sdk.utils.UIManager;

import java.util.List;

/**
 * ViewPager及其相关adapter抽离
 */
public class BnViewPagerVsAdapter {


    /**
     * Only one field of each pair is set, matching the branch taken in init and initViewPager; the
     * other stays null.
     */
    private BnViewPager viewPager;
    private BnViewPagerX viewPagerX;
    private UsernameLoginVpAdapter usernameLoginVpAdapter;
    private UsernameLoginVpAdapterX usernameLoginVpAdapterX;


    public BnViewPagerVsAdapter() {
        super();
    }

    public int getLayoutId(Context context){
        if(!Boolean.parseBoolean(ManifestUtils.get("BN_ANDROID_X"))) {
            return UIManager.getLayout(context, BnR.Layout.fragmentUsernameLogin);
        }else {
            return UIManager.getLayout(context, BnR.Layout.fragmentUsernameLoginX);
        }
    }

    /**
     * Either branch leaves its field null when the id is not found in the given view.
     */
    public void init(Context context, View view) {
        if(!Boolean.parseBoolean(ManifestUtils.get("BN_ANDROID_X"))) {
            viewPager = (BnViewPager) view.findViewById(UIManager.getID(context, BnR.Id.vpContent));
        }else {
            viewPagerX = view.findViewById(UIManager.getID(context, BnR.Id.vpContentX));
        }
    }

    /**
     * The null checks make this do nothing if init has not run or found no pager.
     */
    public void setCurrentItem(int item){
        if(!Boolean.parseBoolean(ManifestUtils.get("BN_ANDROID_X"))) {
            if (viewPager != null) {
                viewPager.setCurrentItem(item);
            }
        }else {
            if (viewPagerX != null) {
                viewPagerX.setCurrentItem(item);
            }
        }
    }

    /**
     * No null check guards the pager here, so init must have found it first. Each call adds one
     * more listener and keeps any added earlier.
     */
    public void initViewPager(FragmentManager fragmentManager, List<BaseFragment> fragmentList, String[] tabelTitle, OnPageChangeListener l){
        if(!Boolean.parseBoolean(ManifestUtils.get("BN_ANDROID_X"))) {
            usernameLoginVpAdapter = new UsernameLoginVpAdapter(fragmentManager, fragmentList, tabelTitle);
            viewPager.setAdapter(usernameLoginVpAdapter);
            // The anonymous listener adapts the library interface to OnPageChangeListener; when l
            // is null the events are dropped.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    if (l != null) {
                        l.onPageScrolled(position, positionOffset, positionOffsetPixels);
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    if (l != null) {
                        l.onPageSelected(position);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    if (l != null) {
                        l.onPageScrollStateChanged(state);
                    }
                }
            });
        }else {
            usernameLoginVpAdapterX = new UsernameLoginVpAdapterX(fragmentManager, fragmentList, tabelTitle);
            viewPagerX.setAdapter(usernameLoginVpAdapterX);
            viewPagerX.addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    if (l != null) {
                        l.onPageScrolled(position, positionOffset, positionOffsetPixels);
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    if (l != null) {
                        l.onPageSelected(position);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    if (l != null) {
                        l.onPageScrollStateChanged(state);
                    }
                }
            });
        }
    }


    /**
     * Library-neutral callbacks with the same signatures as both ViewPager.OnPageChangeListener
     * interfaces, so callers import neither package.
     */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
        void onPageSelected(int position);
        void onPageScrollStateChanged(int state);
    }
}
