package cn.com.aldavan.RoyalTv;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.com.aldavan.RoyalTv.data.HttpURLConstant;
import cn.com.aldavan.RoyalTv.sql.DBManager;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Shared by the tests: a test's own portal, and waiting for answers that reach the main thread. */
final class Support {

    private Support() {
    }

    /** Starts a MockWebServer, points the app at it and drops the previous test's database. */
    static MockWebServer portal() throws Exception {
        Field db = DBManager.class.getDeclaredField("instance");
        db.setAccessible(true);
        if (db.get(null) != null) {
            ((DBManager) db.get(null)).closeDB();
            db.set(null, null);
        }
        MockWebServer server = new MockWebServer();
        server.start();
        String url = server.url("/").toString();
        System.setProperty(HttpURLConstant.PORTAL_PROPERTY, url.substring(0, url.length() - 1));
        return server;
    }

    static String param(RecordedRequest request, String name) {
        return HttpUrl.parse("http://portal" + request.getPath()).queryParameter(name);
    }

    /** Runs the main looper until the condition holds, while background threads answer. */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }
}
