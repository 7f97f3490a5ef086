/*
 * Builds a tab bar from the configured tab modules and keeps the screen background in step with a
 * broadcast. onCreate first clears any fragments the manager kept, then makes one radio button per
 * module and one fragment per type-1 module, and passes both to a FragmentTabBar. The tab with id
 * 52 also gets a launch intent from getJumpIntent, and onActivityResult for request 85 hands the
 * tab bar a newly resolved one. The receiver set up by registerBG reloads the background, and the
 * TipCallBack methods show the top tip or pick its text from the favourite state in DBManager.
 */
package cn.com.aldavan.RoyalTv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.aldavan.RoyalTv.config.Config;
import cn.com.aldavan.RoyalTv.config.Module;
import cn.com.aldavan.RoyalTv.data.SharedKit;
import cn.com.aldavan.RoyalTv.sql.DBManager;
import cn.com.aldavan.common.utils.BitmapTools;
import cn.com.aldavan.common.utils.Tools;
import cn.com.aldavan.common.utils.callback.TipCallBack;
import cn.com.aldavan.common.utils.view.FragmentTabBar;

import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends FragmentActivity implements TipCallBack {

    /**
     * Stays null until onCreate builds it, so onActivityResult relies on onCreate having run
     * first.
     */
    public FragmentTabBar tabBar = null;

    /* All of main layout */
    public RelativeLayout layout = null;

    /* TextView for tips*/
    private TextView tips = null;

    /**
     * Assigned only in registerBG, which runs at the end of onCreate; onDestroy unregisters this
     * same instance.
     */
    private BroadcastReceiver receiver;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 85 is handled. The intent is looked up again rather than reused, so a
        // package installed since onCreate is picked up.
        if (requestCode == 85) {
            tabBar.upgradeIntent("Chinese", getJumpIntent());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        KLog.e("start onCreate~~~");
        super.onCreate(savedInstanceState);

        /* Set layout */
        setContentView(R.layout.activity_guide);

        // Paired with finishActivity in onDestroy, so the application's record of this activity
        // lasts for its lifetime.
        RoyalTvApplication.getInstance().addActivity(this);

        /* TextView for tips initialization.*/
        tips = (TextView) findViewById(R.id.top_tips);

        /* All of main layout initialization.*/
        layout = (RelativeLayout) findViewById(R.id.gudie_bg);

        // Uses the same lookup as the broadcast receiver, so startup and later changes draw the
        // background the same way.
        layout.setBackground(BitmapTools.getBitMap(getResources(), SharedKit.getBackground(this)));

/* ---------------- initialize the tab bar (start) ---------------- */

        /* If the list is not null, remove its fragments.*/
        FragmentManager fm = getSupportFragmentManager();
        // Fragments the manager keeps across a recreation are removed through a transaction
        // before new ones are built, so stale instances are not shown alongside the fresh set.
        List<Fragment> fms = fm.getFragments();
        if (fms != null) {
            FragmentTransaction stale = fm.beginTransaction();
            for (Fragment f : fms) {
                if (f != null) {
                    stale.remove(f);
                }
            }
            // commit() only schedules the removals; they run asynchronously after this method
            // continues.
            stale.commit();
        }

        /* RadioGroup initialization */
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.tabbar);

        /* Content initialization.*/
        ViewGroup container = (ViewGroup) findViewById(R.id.container);

        /* Module initialization.*/
        List<Module> modules = Config.getInstance().getModuleConfig().getTabbarModules();
        List<Fragment> fts = new ArrayList<Fragment>();

        // Every module gets a button, but only type-1 modules get a fragment, so the fragment
        // array can be shorter than the module count. For example, module types [1, 2, 1] give
        // three buttons and two fragments.
        for (int i = 0; i < modules.size(); i++) {
            Module m = modules.get(i);
            /* Initialize & Add the sub-module in the TabBar */
            RadioButton radio =
                    (RadioButton) LayoutInflater.from(this).inflate(R.layout.tab_item, radioGroup, false);
            radio.setText(m.getName());

            /* Initialize the img position and size*/
            radio.setCompoundDrawablesWithIntrinsicBounds(0, m.getIcon(), 0, 0);

            // This explicitly sized drawable replaces the one set with intrinsic bounds just
            // above. dip2px turns the dp integer resources into pixels for this screen.
            Drawable drawable = getResources().getDrawable(m.getIcon());
            /* Set img size*/
            drawable.setBounds(0, 0, Tools.dip2px(this, getResources().getInteger(R.integer.top_bar_img_width)),
                    Tools.dip2px(this, getResources().getInteger(R.integer.top_bar_img_height)));
            /* Set img position*/
            radio.setCompoundDrawables(null, drawable, null, null);


            // The button id is the module id, so the ids given to addTabIntent below match the
            // buttons in the group.
            radio.setId(m.getId());
            radio.setPadding(Tools.dip2px(this, getResources().getInteger(R.integer.top_bar_img_padding_hor)),
                    Tools.dip2px(this, getResources().getInteger(R.integer.top_bar_img_padding_ver)),
                    Tools.dip2px(this, getResources().getInteger(R.integer.top_bar_img_padding_hor)),
                    Tools.dip2px(this, getResources().getInteger(R.integer.top_bar_img_padding_ver)));
            // Each button gets weight 1.0, so leftover row width is shared equally among all tabs.
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            layoutParams.setMargins(Tools.dip2px(this, getResources().getInteger(R.integer.top_bar_rg_margin)), 0, 0, 0);
            radioGroup.addView(radio, layoutParams);

            if (m.getType() == 1) {
                try {
                    // newInstance needs an accessible no-argument constructor. If it fails, the
                    // trace is printed and the module is left with a button but no fragment.
                    Fragment ft = (Fragment) m.getFragment().newInstance();
                    fts.add(ft);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        Fragment[] fragments = new Fragment[fts.size()];
        fts.toArray(fragments);

        /* Add the sub-module in the tab bar */
        tabBar = new FragmentTabBar(this, modules.size(), radioGroup, container, fragments);
        // A second pass over the same modules: only id 52 gets a launch intent, and every other
        // tab gets null.
        for (int i = 0; i < modules.size(); i++) {
            Module m = modules.get(i);
            if (m.getId() == 52) {
                Intent intent = getJumpIntent();
                tabBar.addTabIntent(m.getId(), m.getName(), intent);
            } else {
                tabBar.addTabIntent(m.getId(), m.getName(), null);
            }
        }

        /* Set the tab animation and select the first tab*/
        tabBar.setTabAnimation(-1, -1);
        // Index 0 is the first module in configuration order.
        tabBar.setSelectedItem(0);

/* ---------------- initialize the tab bar (end) ---------------- */

        /* register background receiver*/
        registerBG();
    }

    /**
     * getLaunchIntentForPackage returns null when the package is missing or has no launch
     * activity. The empty Intent made above is returned only if the lookup throws.
     */
    public Intent getJumpIntent() {
        PackageManager packageManager = getPackageManager();
        Intent intent = new Intent();

        try {
            intent = packageManager.getLaunchIntentForPackage("com.elinkway.tvlive2");
        } catch (Exception e) {
        }
        return intent;
    }


    private void registerBG() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.forcetech.android.BG");
        receiver = new BroadcastReceiver() {

            @SuppressWarnings("deprecation")
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter registers only this action, so the check guards against any other
                // intent reaching the receiver.
                if (intent.getAction().equals("com.forcetech.android.BG")) {
                    try {
                        layout.setBackground(BitmapTools.getBitMap(getResources(), SharedKit.getBackground(GuideActivity.this)));
                    } catch (Exception e) {
                        layout.setBackground(BitmapTools.getBitMap(getResources(), SharedKit.getBackground(GuideActivity.this)));
                    }
                }
            }
        };
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Safe to call because onCreate always registers the receiver before the activity can be
        // destroyed.
        unregisterReceiver(receiver);
        KLog.e("start onDestroy~~~");
        RoyalTvApplication.getInstance().finishActivity(this);
        super.onDestroy();
    }

    @Override
    public void changeTipsLive(String id) {
        KLog.i("change, changeTipsLive");
        DBManager db = DBManager.getInstance(this);
        if (db.isFavorite(id)) {
            tips.setText(R.string.tips3);
        } else {
            tips.setText(R.string.tips2);
        }
    }

    @Override
    public void changeTipsVod(String id) {
        KLog.i("change, changeTipsVod");
        DBManager db = DBManager.getInstance(this);
        if (db.isFavoriteMoive(id)) {
            tips.setText(R.string.tips3);
        } else {
            tips.setText(R.string.tips2);
        }
    }

    @Override
    public void switchTips(String tag) {
        // INVISIBLE rather than GONE keeps the tip's space in the layout, so the page does not
        // shift when tabs other than "live" or "vod" are shown.
        if (tag.equals("live") || tag.equals("vod")) {
            tips.setVisibility(View.VISIBLE);
        } else {
            tips.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * These lifecycle overrides only log and change no state.
     */
    @Override
    protected void onStart() {
        super.onStart();
        KLog.e("start onStart~~~");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        KLog.e("start onRestart~~~");
    }

    @Override
    protected void onResume() {
        super.onResume();
        KLog.e("start onResume~~~");
    }

    @Override
    protected void onPause() {
        super.onPause();
        KLog.e("start onPause~~~");
    }

    @Override
    protected void onStop() {
        super.onStop();
        KLog.e("start onStop~~~");
    }
}
