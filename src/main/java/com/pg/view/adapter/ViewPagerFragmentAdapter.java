/*
 * Feeds a ViewPager from a fixed list of fragments. Each fragment is added to the pager container
 * the first time its position is instantiated, and these adds are batched into one transaction
 * that finishUpdate commits and executes at once. Fragments are tagged by container id and
 * position, so a later instantiateItem finds the fragment already added instead of adding it
 * again; destroyItem does nothing, so this adapter never removes them. setPrimaryItem keeps the
 * menu and user-visible hint switched on for at most one fragment.
 */
package com.pg.view.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager的fragment适配器（android.app.Fragment）。
 * 每页的fragment和它的view在pager存在期间一直保留：离开缓存范围的页面不detach，再次进入时按 位置 生成的tag找回。
 */
public class ViewPagerFragmentAdapter extends PagerAdapter {

    private final FragmentManager mFragmentManager;
    private final List<Fragment> mFragments;
    private FragmentTransaction mCurTransaction = null;
    private Fragment mCurrentPrimaryItem = null;

    public ViewPagerFragmentAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        mFragmentManager = fragmentManager;
        mFragments = fragments;
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public void startUpdate(ViewGroup container) {
        // Fragments are added into the container by id, so it must have one.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // If a fragment already holds this tag, for example after the pager is rebuilt on the same
        // container, it is reused and the list entry at that position is not added.
        String name = makeFragmentName(container.getId(), position);
        Fragment fragment = mFragmentManager.findFragmentByTag(name);
        if (fragment == null) {
            // One transaction is opened only when needed and shared by every add in this update
            // pass.
            if (mCurTransaction == null) {
                mCurTransaction = mFragmentManager.beginTransaction();
            }
            fragment = mFragments.get(position);
            mCurTransaction.add(container.getId(), fragment, name);
        }
        // New and cached pages start hidden from menus and visibility hints unless they are
        // already the primary page.
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page keeps its fragment and view: the pages build their views once per fragment.
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // The state-loss commit lets the update run even after the host's state has been
            // saved. Executing pending transactions straight away attaches the fragments' views
            // before the pager calls isViewFromObject.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches its view only after the fragment has created that view, which the
        // immediate execute in finishUpdate provides.
        return ((Fragment) object).getView() == view;
    }

    public static String makeFragmentName(int viewId, int position) {
        return "android:switcher:" + viewId + ":" + position;
    }
}
