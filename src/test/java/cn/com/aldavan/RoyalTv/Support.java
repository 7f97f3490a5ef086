/*
 * Test helpers for the Robolectric tests. portal() closes and drops the DBManager singleton,
 * starts a MockWebServer and publishes its base url under HttpURLConstant.PORTAL_PROPERTY.
 * serveLists and serveFile install dispatchers that answer by the p query parameter or by the
 * Range header. await() drives the main looper so work posted there by background HTTP threads
 * runs before each check of the condition.
 */
package cn.com.aldavan.RoyalTv;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.com.aldavan.RoyalTv.data.HttpURLConstant;
import cn.com.aldavan.RoyalTv.sql.DBManager;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.mockwebserver.Dispatcher;
import okio.Buffer;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Shared by the tests: a test's own portal, and waiting for answers that reach the main thread. */
public final class Support {

    private Support() {
    }

    /** Starts a MockWebServer, points the app at it and drops the previous test's database. */
    public static MockWebServer portal() throws Exception {
        // The field is private, so it is reached by reflection; closing and clearing it keeps the
        // previous test's database instance from being used again.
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

    /** Channels 301, 302 and movies 499, 500 are in no category and show nowhere. */
    public static final String LIVE = "{\"tv_categories\":{\"tv_category\":[{\"id\":\"1\",\"caption\":\"News\"},"
            + "{\"id\":\"2\",\"caption\":\"Sport\"}]},\"tv_channel\":["
            + channel("101", "1") + "," + channel("102", "1") + "," + channel("201", "2")
            + ",{\"id\":\"301\"},{\"id\":\"302\",\"tv_categories\":[]}]}";
    /**
     * Movie 501 is the only complete entry and the only one in category 11.
     */
    public static final String VOD = "{\"vod_categories\":{\"vod_category\":[{\"id\":\"11\",\"caption\":\"Action\"}]},"
            + "\"movies\":[{\"id\":\"499\"},{\"id\":\"500\",\"vod_category\":[],\"details\":[]},"
            + "{\"id\":\"501\",\"caption\":\"Chase\",\"poster_url\":\"\",\"v_url\":\"http://v/501.mp4\","
            + "\"vod_category\":[{\"vod_category_id\":\"11\"}],\"details\":[{\"caption\":\"Year\",\"value\":\"2014\"}]}]}";

    private static String channel(String id, String category) {
        return "{\"id\":\"" + id + "\",\"number\":\"" + id + "\",\"caption\":\"" + (id.equals("102") ? "News Two" : "Ch " + id)
                + "\",\"icon_url\":\"\",\"streaming_url\":\"http://s/" + id + ".ts\",\"tv_categories\":[{\"tv_category_id\":\""
                + category + "\"}]}";
    }

    /** Answers channelsList and vodMovieList with these bodies, whatever their order. */
    public static void serveLists(MockWebServer server, final String live, final String vod) {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only p=channelsList gets live; any other request, including one with no p, gets
                // vod.
                return new MockResponse().setBody("channelsList".equals(param(request, "p")) ? live : vod);
            }
        });
    }

    /** Answers requests without Range with answer, and serves the bytes by Range as the portal does. */
    public static void serveFile(MockWebServer server, final String answer, final byte[] bytes) {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String range = request.getHeader("Range");
                if (range == null) {
                    return new MockResponse().setBody(answer);
                }
                // bytes=100-199 gives start 100 and end 199; both ends are needed, since split
                // drops the empty tail of bytes=100-.
                String[] se = range.substring("bytes=".length()).split("-");
                int start = Integer.parseInt(se[0]);
                // The end is clamped to the last index: bytes=0-99999 on 20000 bytes serves
                // 0-19999 with Content-Range bytes 0-19999/20000.
                int end = Math.min(bytes.length - 1, Integer.parseInt(se[1]));
                return new MockResponse().setResponseCode(206)
                        .setHeader("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length)
                        .setBody(new Buffer().write(bytes, start, end - start + 1));
            }
        });
    }

    public static String param(RecordedRequest request, String name) {
        // The recorded path has no scheme or host, so a placeholder host is added for HttpUrl to
        // parse; a missing parameter gives null.
        return HttpUrl.parse("http://portal" + request.getPath()).queryParameter(name);
    }

    /** Runs the main looper until the condition holds, while background threads answer. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // 1000 rounds with a 10 ms sleep give about ten seconds before the failure; idle() runs
        // what is due on the main looper before each check.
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
