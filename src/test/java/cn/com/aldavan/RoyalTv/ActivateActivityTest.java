/*
 * Checks the activation screen against a MockWebServer. A code typed and confirmed is sent as a
 * request; an accepted answer stores the account and moves on to GuideActivity, while a refusal or
 * a blank code only shows a toast. Each test gets a fresh activity and server, and the server is
 * shut down afterwards.
 */
package cn.com.aldavan.RoyalTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import cn.com.aldavan.RoyalTv.data.SharedKit;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivateActivityTest {

    private MockWebServer server;
    private ActivateActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Support.portal();
        activity = Robolectric.buildActivity(ActivateActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void enter(String code) {
        ((EditText) activity.findViewById(R.id.edt_input_code)).setText(code);
        activity.findViewById(R.id.activate_enter).performClick();
    }

    @Test
    public void acceptedCodeStoresTheAccountAndOpensTheMainScreen() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"status\":\"200\",\"message\":\"Expires 2027-01-01\",\"package_id\":\"7\"}"));
        // The surrounding spaces are trimmed: the request below carries a=4711.
        enter(" 4711 ");
        // Waits until the activity has started another one before inspecting the request and the
        // stored values.
        Support.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        RecordedRequest r = server.takeRequest();
        assertEquals("activate", Support.param(r, "p"));
        assertEquals("4711", Support.param(r, "a"));
        assertEquals("YOUR_API_KEY", Support.param(r, "k"));
        assertEquals("4711", SharedKit.getActivateCode(activity));
        assertEquals("7", SharedKit.getPackageId(activity));
        assertEquals("Expires 2027-01-01", SharedKit.getMsg(activity));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusalIsToldAndNothingStored() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"status\":\"403\",\"message\":\"Code expired\"}"));
        // The second refusal has no message, so the screen falls back to pwd_error.
        server.enqueue(new MockResponse().setBody("{\"status\":\"403\"}"));
        enter("4711");
        Support.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Code expired", ShadowToast.getTextOfLatestToast());
        enter("4712");
        Support.await(() -> activity.getString(R.string.pwd_error).equals(ShadowToast.getTextOfLatestToast()));
        // An activation code that was never stored reads back as an empty string.
        assertEquals("", SharedKit.getActivateCode(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyCodeIsToldWithoutARequest() {
        enter("   ");
        // Checked without waiting: the blank-code toast appears at once, and the request count
        // shows nothing was sent.
        assertEquals(activity.getString(R.string.activate_code_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequestCount());
    }
}
