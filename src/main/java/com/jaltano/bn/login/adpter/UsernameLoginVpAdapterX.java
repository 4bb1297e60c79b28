/*
 * Gives a ViewPager a fixed list of platform fragments with titles, extending the androidx
 * PagerAdapter. instantiateItem and destroyItem queue attach, add and detach operations on one
 * lazily begun FragmentTransaction. finishUpdate commits that transaction and runs it immediately,
 * then drops it. Each page is tagged from its container id and position, so a page that was
 * detached earlier is found and reattached instead of being added again.
 */
package com.jaltano.bn.login.adpter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.jaltano.sdk.ui.BaseFragment;

import java.util.List;

/**
 * 账号登录/注册页面的ViewPager适配器（androidx）
 */
public class UsernameLoginVpAdapterX extends PagerAdapter {

    private FragmentManager fragmentManager;
    private List<BaseFragment> fragments;
    /**
     * Parallel to fragments by index; it needs at least getCount() entries, or getPageTitle
     * throws.
     */
    private String[] titles;
    /**
     * Holds queued page operations until finishUpdate; null between updates.
     */
    private FragmentTransaction transaction;

    public UsernameLoginVpAdapterX(FragmentManager fragmentManager, List<BaseFragment> fragments, String[] titles) {
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        // Example: a container with id 7 at position 0 yields the tag bn:vp:7:0.
        String tag = "bn:vp:" + container.getId() + ":" + position;
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            transaction.attach(fragment);
        } else {
            fragment = fragments.get(position);
            transaction.add(container.getId(), fragment, tag);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        // A detached fragment stays registered under its tag, which is what lets instantiateItem
        // reattach it later.
        transaction.detach((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // The commit is allowed after the host saved its state, and executing pending
            // transactions right away creates the fragment views before the pager compares them.
            transaction.commitAllowingStateLoss();
            transaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Compares with the fragment's root view, which is only available once the transaction has
        // executed.
        return ((Fragment) object).getView() == view;
    }
}
