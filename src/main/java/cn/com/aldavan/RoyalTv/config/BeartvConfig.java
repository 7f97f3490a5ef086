/*
 * Replaces the default tab list with three fragment tabs whose ids and names match ModuleConfig's
 * live, vod and setting tabs; only the live and vod icons differ.
 */
package cn.com.aldavan.RoyalTv.config;

import cn.com.aldavan.RoyalTv.R;
import cn.com.aldavan.RoyalTv.fragment.LiveColumnFragment;
import cn.com.aldavan.RoyalTv.fragment.SettingFragment;
import cn.com.aldavan.RoyalTv.fragment.VodColumnFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The beartv customer's tabs: live, vod and setting with the style1 icons, no "Chinese" tab.
 */
public class BeartvConfig extends ModuleConfig {

    @Override
    public List<Module> getTabbarModules() {
        // A new list on each call, so a caller may change it freely.
        List<Module> modules = new ArrayList<Module>();
        modules.add(new Module(48, "live", R.drawable.style1_live, 1, LiveColumnFragment.class));
        modules.add(new Module(49, "vod", R.drawable.style1_vod, 1, VodColumnFragment.class));
        modules.add(new Module(51, "setting", R.drawable.style1_set, 1, SettingFragment.class));
        return modules;
    }
}
