/*
 * Hosts three pages (hottest, newest and dynamic) in a pager driven by a top bar of three tabs.
 * Tapping a tab styles it and moves the pager, and swiping fires onPageSelected, which applies the
 * same styling, so both paths end in the set...Select methods. Each of these enlarges and colors
 * the chosen tab's text, shows its underline and calls the matching page's selected method. The
 * hottest page is reached only through this fragment's selected, which checks the user type. Page
 * fragments are looked up by pager tag before any are created, so restored instances are kept.
 */
package com.brarator.pub.view.main.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarator.pub.R;
import com.brarator.pub.common.CiticApplication;
import com.brarator.pub.view.main.fragment.homepage.DynamicFragment;
import com.brarator.pub.view.main.fragment.homepage.HottestFragment;
import com.brarator.pub.view.main.fragment.homepage.NewestFragment;
import com.pg.view.adapter.ViewPagerFragmentAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HomePageFragment extends Fragment {

    private ViewPagerFragmentAdapter mViewPagerFragmentAdapter;
    private ViewPager mViewPager;

    private int mCurrentIndex = 0;

    private HottestFragment mHottestFragment = null;
    private NewestFragment mNewestFragment = null;
    private DynamicFragment mDynamicFragment = null;

    private View mHottestLayout = null;
    private TextView mHottestTextView = null;
    private View mHottestLineView = null;

    private View mNewestLayout = null;
    private TextView mNewestTextView = null;
    private View mNewestLineView = null;

    private View mDynamicLayout = null;
    private TextView mDynamicTextView = null;
    private View mDynamicLineView = null;

    /**
     * List order sets pager positions: 0 is hottest, 1 newest and 2 dynamic, matching the tab
     * clicks and onPageSelected.
     */
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();
    private FragmentManager mFragmentManager = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_page, container, false);
        init(view);
        return view;
    }

    private void init(View view) {

        mHottestLayout = view.findViewById(R.id.fragment_home_page_topbar_hottest_layout);
        mHottestTextView = (TextView) view.findViewById(R.id.fragment_home_page_topbar_hottest_text);
        mHottestLineView = view.findViewById(R.id.fragment_home_page_topbar_hottest_under_line);
        // Styles the tab first, then moves the pager. If the page changes, onPageSelected applies
        // the same styling again.
        mHottestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setHottestSelect();
                mViewPager.setCurrentItem(0);
            }
        });

        mNewestLayout = view.findViewById(R.id.fragment_home_page_topbar_newest_layout);
        mNewestTextView = (TextView) view.findViewById(R.id.fragment_home_page_topbar_newest_text);
        mNewestLineView = view.findViewById(R.id.fragment_home_page_topbar_newest_under_line);
        mNewestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNewestSelect();
                mViewPager.setCurrentItem(1);
            }
        });

        mDynamicLayout = view.findViewById(R.id.fragment_home_page_topbar_dynamic_layout);
        mDynamicTextView = (TextView) view.findViewById(R.id.fragment_home_page_topbar_dynamic_text);
        mDynamicLineView = view.findViewById(R.id.fragment_home_page_topbar_dynamic_under_line);
        mDynamicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDynamicSelect();
                mViewPager.setCurrentItem(2);
            }
        });

        // getChildFragmentManager was added in API 17, so older versions fall back to the
        // activity's manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mFragmentManager = getChildFragmentManager();
        } else {
            mFragmentManager = getFragmentManager();
        }

        // Pages restored with this fragment keep the tags the pager adapter gave them; they are
        // reused, and only missing pages are made.
        int pager = R.id.fragment_home_page_viewpage;
        mHottestFragment = (HottestFragment) mFragmentManager.findFragmentByTag(ViewPagerFragmentAdapter.makeFragmentName(pager, 0));
        if (mHottestFragment == null) {
            mHottestFragment = new HottestFragment();
        }
        mNewestFragment = (NewestFragment) mFragmentManager.findFragmentByTag(ViewPagerFragmentAdapter.makeFragmentName(pager, 1));
        if (mNewestFragment == null) {
            mNewestFragment = new NewestFragment();
        }
        mDynamicFragment = (DynamicFragment) mFragmentManager.findFragmentByTag(ViewPagerFragmentAdapter.makeFragmentName(pager, 2));
        if (mDynamicFragment == null) {
            mDynamicFragment = new DynamicFragment();
        }

        // Cleared first so that a second init, on a recreated view, does not add the pages twice.
        mFragmentList.clear();
        mFragmentList.add(mHottestFragment);
        mFragmentList.add(mNewestFragment);
        mFragmentList.add(mDynamicFragment);

        mViewPager = (ViewPager) view.findViewById(R.id.fragment_home_page_viewpage);
        mViewPagerFragmentAdapter = new ViewPagerFragmentAdapter(mFragmentManager, mFragmentList);
        mViewPager.setAdapter(mViewPagerFragmentAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        setHottestSelect();
                        break;
                    case 1:
                        setNewestSelect();
                        break;
                    case 2:
                        setDynamicSelect();
                        break;
                    // Any other position falls back to the hottest tab.
                    default:
                        setHottestSelect();
                        break;
                }
            }

        });


        // If the pager is already at 0, no page-change event comes, so the styling is applied
        // directly.
        mViewPager.setCurrentItem(0);
        setHottestSelect();

        // Then asks the hottest page to refresh, subject to the user type check in selected.
        selected();
    }

    /**
     * The selected tab's text is 17 and the others 15, as in the other two set...Select methods.
     * Unlike them, this one goes through selected(), so the hottest page is told only when the
     * user type is non-zero.
     */
    private void setHottestSelect() {
        mCurrentIndex = 0;
        mHottestLineView.setVisibility(View.VISIBLE);
        mHottestTextView.setTextSize(17);
        mHottestTextView.setTextColor(mHottestTextView.getResources().getColor(R.color.homepageTopBarTextSelect));
        mNewestLineView.setVisibility(View.INVISIBLE);
        mNewestTextView.setTextSize(15);
        mNewestTextView.setTextColor(mHottestTextView.getResources().getColor(R.color.homepageTopBarText));

        mDynamicLineView.setVisibility(View.INVISIBLE);
        mDynamicTextView.setTextSize(15);
        mDynamicTextView.setTextColor(mHottestTextView.getResources().getColor(R.color.homepageTopBarText));

        selected();
    }

    private void setNewestSelect() {
        mCurrentIndex = 1;
        mHottestLineView.setVisibility(View.INVISIBLE);
        mHottestTextView.setTextSize(15);
        mHottestTextView.setTextColor(mHottestTextView.getResources().getColor(R.color.homepageTopBarText));
        mNewestLineView.setVisibility(View.VISIBLE);
        mNewestTextView.setTextSize(17);
        mNewestTextView.setTextColor(mHottestTextView.getResources().getColor(R.color.homepageTopBarTextSelect));
        mDynamicLineView.setVisibility(View.INVISIBLE);
        mDynamicTextView.setTextSize(15);
        mDynamicTextView.setTextColor(mHottestTextView.getResources().getColor(R.color.homepageTopBarText));

        // The newest page is told directly, without the user type check.
        mNewestFragment.selected();
    }

    private void setDynamicSelect() {
        mCurrentIndex = 2;
        mHottestLineView.setVisibility(View.INVISIBLE);
        mHottestTextView.setTextSize(15);
        mHottestTextView.setTextColor(mHottestTextView.getResources().getColor(R.color.homepageTopBarText));
        mNewestLineView.setVisibility(View.INVISIBLE);
        mNewestTextView.setTextSize(15);
        mNewestTextView.setTextColor(mHottestTextView.getResources().getColor(R.color.homepageTopBarText));

        mDynamicLineView.setVisibility(View.VISIBLE);
        mDynamicTextView.setTextSize(17);
        mDynamicTextView.setTextColor(mHottestTextView.getResources().getColor(R.color.homepageTopBarTextSelect));
        mDynamicFragment.selected();
    }

    /**
     * 当前fragment被选择
     */
    public void selected() {
        // With user type 0, this fragment never tells the hottest page it is selected.
        if (CiticApplication.user.getType() != 0) {
            mHottestFragment.selected();
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each page is shown in its own transaction. commitAllowingStateLoss does not throw if
        // state was already saved, but then the change may be lost on restore.
        mFragmentManager.beginTransaction().show(mHottestFragment).commitAllowingStateLoss();
        mFragmentManager.beginTransaction().show(mNewestFragment).commitAllowingStateLoss();
        mFragmentManager.beginTransaction().show(mDynamicFragment).commitAllowingStateLoss();
        // Paired with onPageEnd in onPause, so analytics times the page only while it is resumed.
        MobclickAgent.onPageStart("homepage");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("homepage");
    }
}
