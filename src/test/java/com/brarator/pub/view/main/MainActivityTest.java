/*
 * Checks that MainActivity's bottom bar switches among the HomePageFragment, DiscoveryFragment and
 * MeFragment tabs. assertShown checks both which fragment is visible and which bottom-bar icon
 * drawable is set, with _b for the selected tab and _a for the others. The tests also check that a
 * recreated activity reuses its restored fragments instead of adding new ones. Last, they check
 * that PgApplication's isOpenedApp stays true until the last MainActivity instance is destroyed.
 */
package com.brarator.pub.view.main;

import android.app.Fragment;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.brarator.pub.R;
import com.brarator.pub.ServerTestBase;
import com.brarator.pub.view.main.fragment.DiscoveryFragment;
import com.brarator.pub.view.main.fragment.HomePageFragment;
import com.brarator.pub.view.main.fragment.MeFragment;
import com.pg.common.PgApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTestBase {

    @Test
    public void bottomBarSwitchesTheTabs() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher intent has to resolve to MainActivity; the other launch tests build the
        // activity from this same intent.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        settle();

        assertShown(activity, HomePageFragment.class, R.drawable.activity_main_bottom_bar_home_b,
                R.drawable.activity_main_bottom_bar_discovery_a, R.drawable.activity_main_bottom_bar_me_a);

        activity.findViewById(R.id.activity_main_bottombar_layout_discovery).performClick();
        settle();
        assertShown(activity, DiscoveryFragment.class, R.drawable.activity_main_bottom_bar_home_a,
                R.drawable.activity_main_bottom_bar_discovery_b, R.drawable.activity_main_bottom_bar_me_a);

        activity.findViewById(R.id.activity_main_bottombar_layout_me).performClick();
        settle();
        assertShown(activity, MeFragment.class, R.drawable.activity_main_bottom_bar_home_a,
                R.drawable.activity_main_bottom_bar_discovery_a, R.drawable.activity_main_bottom_bar_me_b);
    }

    @Test
    public void aRecreatedActivityReusesItsFragments() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        // Recreation saves the state and then restores it. assertShown's count of exactly three
        // shows that the restored fragments were reused, not added a second time.
        controller.recreate();
        MainActivity activity = controller.get();
        settle();
        assertShown(activity, HomePageFragment.class, R.drawable.activity_main_bottom_bar_home_b,
                R.drawable.activity_main_bottom_bar_discovery_a, R.drawable.activity_main_bottom_bar_me_a);
        // the restored home page's tabs still load their feeds
        activity.findViewById(R.id.fragment_home_page_topbar_newest_layout).performClick();
        // The newest tab of the restored home page still finds its list and loads ten rows from
        // the server.
        ListView newest = HomeFeedsTest.list(activity, R.id.fragment_new_pulltorefreshlistview);
        waitUntil(() -> HomeFeedsTest.rows(newest).getCount() == 10);
        activity.findViewById(R.id.activity_main_bottombar_layout_discovery).performClick();
        settle();
        assertShown(activity, DiscoveryFragment.class, R.drawable.activity_main_bottom_bar_home_a,
                R.drawable.activity_main_bottom_bar_discovery_b, R.drawable.activity_main_bottom_bar_me_a);

        // a second instance of the same screen: closing the first keeps the second tracked
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause().stop().destroy();
        assertTrue(PgApplication.getApplication().isOpenedApp());
        second.pause().stop().destroy();
        assertFalse(PgApplication.getApplication().isOpenedApp());
    }

    /**
     * Counts only the three tab fragments and needs exactly three. Each must be unhidden, with a
     * view that is on screen, exactly when its class is the expected one. The simple class name
     * serves as the failure message.
     */
    private static void assertShown(MainActivity activity, Class<? extends Fragment> shown, int home, int discovery, int me) {
        int found = 0;
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof HomePageFragment || f instanceof DiscoveryFragment || f instanceof MeFragment) {
                found++;
                assertEquals(f.getClass().getSimpleName(), f.getClass() == shown, !f.isHidden());
                assertEquals(f.getClass() == shown, f.getView().isShown());
            }
        }
        assertEquals(3, found);
        assertIcon(activity, R.id.activity_main_bottombar_layout_homepage_icon, home);
        assertIcon(activity, R.id.activity_main_bottombar_layout_discovery_icon, discovery);
        assertIcon(activity, R.id.activity_main_bottombar_layout_me_icon, me);
    }

    /**
     * Compares the resource id the icon's drawable was created from, through the drawable's
     * shadow, not the drawable object.
     */
    private static void assertIcon(MainActivity activity, int id, int drawable) {
        ImageView icon = (ImageView) activity.findViewById(id);
        assertEquals(drawable, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
