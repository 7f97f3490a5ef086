/*
 * Robolectric tests of WelcomeActivity, each with a fresh MockWebServer portal from
 * Support.portal() that is shut down afterwards. They cover the values in place after app start,
 * the autoupdate query and the move on to ActivateActivity, a teardown before the wait ends, the
 * offline dialog, the Menu long-press, a failed update check, and the update download, install and
 * failure paths. The tests advance the main looper themselves, with idleFor for timed steps and
 * Support.await for results that arrive from HTTP threads.
 */
package cn.com.aldavan.RoyalTv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import cn.com.aldavan.RoyalTv.config.Config;
import cn.com.aldavan.RoyalTv.data.SharedKit;
import cn.com.aldavan.common.utils.FileTools;
import cn.com.aldavan.common.utils.exception.CrashHandler;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = Support.portal();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Builds the welcome screen and lets its animation run out. */
    private WelcomeActivity welcome() {
        // Advancing the looper clock by three seconds runs every task that falls due in that span
        // after setup().
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return activity;
    }

    @Test
    public void appStartStoresFirstLaunchDefaultsAndReadsTheManifestFlags() {
        // No activity is built, so these values come from what ran at application start.
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("en", SharedKit.getLanguageName(app));
        assertEquals(0, SharedKit.getLanguagePos(app));
        assertEquals(R.drawable.main_bg5, SharedKit.getBackground(app));
        assertEquals("mobile", Config.getInstance().getDeviceType());
        assertEquals(1, Config.getInstance().VERSION);
        assertArrayEquals(new String[]{"en", "zh"}, Config.getInstance().getCountryCodes());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
    }

    @Test
    public void noNewerVersionGoesOnToActivation() throws Exception {
        // A 404 status is the answer under which the activity goes on to activation.
        server.enqueue(new MockResponse().setBody("{\"Status\":\"404\",\"Msg\":\"none\"}"));
        final WelcomeActivity activity = welcome();
        // takeRequest blocks until the update query arrives; its t and v match Config's device
        // type and VERSION from the test above.
        RecordedRequest r = server.takeRequest();
        assertEquals("autoupdate", Support.param(r, "p"));
        assertEquals("RoyalTv", Support.param(r, "cus"));
        assertEquals("mobile", Support.param(r, "t"));
        assertEquals("1", Support.param(r, "v"));
        // The next activity is started from a posted callback, so the looper is pumped until one
        // is queued; peek leaves it in place for the get below.
        Support.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivateActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingDuringTheWaitAfterTheAnimationStartsNothing() throws Exception {
        // the animation has run out and the one-second wait is pending
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // After destroy, three seconds of looper time pass; no request may arrive within one
        // second and nothing may be started.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(server.takeRequest(1, TimeUnit.SECONDS));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void offlineShowsTheNetworkDialogWhoseNegativeButtonFinishes() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the activity shows the not-online dialog and sends no request.
        shadowOf(cm).setActiveNetworkInfo(null);
        WelcomeActivity activity = welcome();
        // Six further seconds are run, so any delayed dialog has been shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.not_online), shadowOf(dialog).getMessage().toString());
        assertEquals(0, server.getRequestCount());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets work posted by the click run before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void longPressOfMenuOpensTheSystemSettings() {
        // An answer is queued in case the update check is sent while the activity is set up.
        server.enqueue(new MockResponse().setBody("{\"Status\":\"404\"}"));
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The long-press is delivered by calling onKeyLongPress directly, not through key
        // dispatch.
        activity.onKeyLongPress(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals("com.android.settings.Settings",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedUpdateCheckShowsBadurlAndFinishes() throws Exception {
        // With the server down the update request cannot connect, which the activity reports with
        // the badurl toast.
        server.shutdown();
        final WelcomeActivity activity = welcome();
        Support.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.badurl), ShadowToast.getTextOfLatestToast());
        // One more second of looper time passes before finishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void acceptedUpdateIsDownloadedAndInstalled() throws Exception {
        // A repeating pattern, i * 7 truncated to a byte, so any misplaced range changes the file.
        byte[] apk = new byte[20000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 7);
        }
        // One dispatcher answers the update check, which has no Range header, with Status 200 and
        // a link with a space on each side, and serves the apk bytes by range.
        Support.serveFile(server, "{\"Status\":\"200\",\"Link\":\" " + server.url("/new.apk") + " \"}", apk);
        final WelcomeActivity activity = welcome();
        Support.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.has_update_app), shadowOf(dialog).getMessage().toString());
        // Accepting starts the download; the install intent appears only after it, so it is
        // awaited.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Support.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The intent's data is the file at FileTools.getFilePath, and that file must equal the
        // served bytes exactly.
        assertEquals(Uri.fromFile(new File(FileTools.getFilePath(activity))), install.getData());
        assertArrayEquals(apk, Files.readAllBytes(new File(FileTools.getFilePath(activity)).toPath()));
    }

    @Test
    public void unreachableUpdateLinkShowsDownFailed() throws Exception {
        // Nothing is expected to listen on port 1 of the loopback address, so downloading this
        // link fails to connect.
        server.enqueue(new MockResponse().setBody("{\"Status\":\"200\",\"Link\":\"http://127.0.0.1:1/new.apk\"}"));
        final WelcomeActivity activity = welcome();
        Support.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Support.await(() -> activity.getString(R.string.down_failed).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure no install intent has been started.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
