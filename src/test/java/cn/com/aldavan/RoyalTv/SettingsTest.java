/*
 * Covers the settings tab and the Chinese tab, each on a fresh main screen built after an account
 * code and a message are stored. openTab checks a tab by id, 51 for settings and 52 for Chinese,
 * and idles the main looper so the tab's work is done before the asserts run. The language test
 * blocks System.exit so the restart can be observed. The Chinese-tab tests make the package
 * manager either have or lack the launchable app.
 */
package cn.com.aldavan.RoyalTv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.aldavan.RoyalTv.data.SharedKit;

import com.squareup.okhttp.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.Permission;

/** The settings and "Chinese" tabs of the main screen, begun with a stored account. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = Support.portal();
        Support.serveLists(server, Support.LIVE, Support.VOD);
        SharedKit.setActivateCode(RuntimeEnvironment.getApplication(), "8888");
        SharedKit.setMsg(RuntimeEnvironment.getApplication(), "Expires 2027-01-01");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private GuideActivity openTab(int id) {
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ((RadioButton) activity.findViewById(id)).setChecked(true);
        // Runs everything the tab switch posted.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(GuideActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsShowTheAccountAndVersion() {
        GuideActivity activity = openTab(51);
        assertEquals("8888", text(activity, R.id.tv_value_code));
        assertEquals("Expires 2027-01-01", text(activity, R.id.tv_value_expires));
        assertEquals("1.0", text(activity, R.id.tv_value_version));
    }

    @Test
    public void pickedBackgroundIsStoredAndTheMainScreenFollows() {
        GuideActivity activity = openTab(51);
        GridView backgrounds = (GridView) activity.findViewById(R.id.bgv_bg);
        shadowOf(backgrounds).populateItems();
        // Position 2 picks the third background; once the main looper idles, the main screen's
        // background follows.
        backgrounds.performItemClick(backgrounds.getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.main_bg3, SharedKit.getBackground(activity));
        BitmapDrawable bg = (BitmapDrawable) activity.findViewById(R.id.gudie_bg).getBackground();
        // getCreatedFromResId tells which resource the bitmap was decoded from.
        assertEquals(R.drawable.main_bg3, shadowOf(bg.getBitmap()).getCreatedFromResId());
    }

    @Test
    public void pickedLanguageIsStoredAndTheAppRestartsInIt() {
        GuideActivity activity = openTab(51);
        Spinner languages = (Spinner) activity.findViewById(R.id.spn_setting_language);
        SecurityManager none = System.getSecurityManager();
        // Allows every permission but turns System.exit into a SecurityException, so the restart
        // leaves the test running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Position 1 selects the second language; the asserts below show the choice is stored
            // and the restart started before the exit with status 0.
            languages.getOnItemSelectedListener().onItemSelected(languages, null, 1, 1);
            fail("no exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Puts back the earlier manager so the exit blocking does not carry over into other
            // tests.
            System.setSecurityManager(none);
        }
        assertEquals(1, SharedKit.getLanguagePos(activity));
        assertEquals("zh", SharedKit.getLanguageName(activity));
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), restart.getComponent().getClassName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, restart).create().get();
        // not_online resolves to its Chinese text, which shows that the stored language took
        // effect.
        assertEquals("网络未连接", welcome.getString(R.string.not_online));
    }

    @Test
    public void chineseTabOpensTheInstalledApp() {
        ComponentName app = new ComponentName("com.elinkway.tvlive2", "com.elinkway.tvlive2.Main");
        // Registers a launcher activity for that package so the tab finds the app installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, launcher);
        GuideActivity activity = openTab(52);
        // The tab starts that component directly.
        assertEquals(app, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void chineseTabInstallsTheBundledAppWhenItIsMissing() throws Exception {
        GuideActivity activity = openTab(52);
        ShadowActivity.IntentForResult install = shadowOf(activity).getNextStartedActivityForResult();
        // Without the app, the tab copies the bundled dsj.apk asset into the files dir and starts
        // an APK view intent for result, with request code 85.
        assertEquals(85, install.requestCode);
        File copy = new File(activity.getFilesDir(), "dsj.apk");
        assertEquals(Uri.fromFile(copy), install.intent.getData());
        assertEquals("application/vnd.android.package-archive", install.intent.getType());
        try (InputStream asset = activity.getAssets().open("dsj.apk")) {
            // The copy must match the asset byte for byte.
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
    }
}
