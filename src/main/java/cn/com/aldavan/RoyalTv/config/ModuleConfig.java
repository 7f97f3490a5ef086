package cn.com.aldavan.RoyalTv.config;

import android.support.v4.app.Fragment;

import cn.com.aldavan.RoyalTv.R;
import cn.com.aldavan.RoyalTv.fragment.LiveColumnFragment;
import cn.com.aldavan.RoyalTv.fragment.SettingFragment;
import cn.com.aldavan.RoyalTv.fragment.VodColumnFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The tabs of the main screen, in order. Every tab is type 1, because FragmentTabBar indexes its
 * fragments by tab index; the "Chinese" tab opens another app, so its fragment is a plain one.
 */
public class ModuleConfig {

    /**
     * Builds a new list on each call, and its order is the tab order.
     */
    public List<Module> getTabbarModules() {
        List<Module> modules = new ArrayList<Module>();
        modules.add(new Module(48, "live", R.drawable.live, 1, LiveColumnFragment.class));
        modules.add(new Module(49, "vod", R.drawable.vod, 1, VodColumnFragment.class));
        modules.add(new Module(51, "setting", R.drawable.style1_set, 1, SettingFragment.class));
        // Stays type 1 with a plain Fragment, so that the fragment indexes still line up with the
        // tab indexes.
        modules.add(new Module(52, "Chinese", R.drawable.chinese, 1, Fragment.class));
        return modules;
    }
}
