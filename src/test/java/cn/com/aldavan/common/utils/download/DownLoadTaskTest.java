/*
 * Tests DownLoadTask against a MockWebServer that serves a byte array by Range. With one and with
 * three threads, the file must match the array and both sizes must equal its length, and a server
 * error must end the run. The handler records each message's what; a complete run ends with 3, the
 * error run with 4.
 */
package cn.com.aldavan.common.utils.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import cn.com.aldavan.RoyalTv.Support;

@RunWith(RobolectricTestRunner.class)
public class DownLoadTaskTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MockWebServer server;
    private final List<Integer> messages = new ArrayList<Integer>();
    /**
     * Bound to the main looper, so messages are recorded only when the test idles it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(msg.what);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = Support.portal();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void runTask(DownLoadTask task) throws Exception {
        task.start();
        // Waits for a 3 or a 4, then sleeps 100 ms and idles once more, so messages posted just
        // after the last one are recorded too.
        Support.await(() -> messages.contains(3) || messages.contains(4));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachThreadWritesItsRangeIntoTheOneFile() throws Exception {
        // 100001 bytes do not split evenly among 3 threads; values run from 0 to 250 by i % 251.
        byte[] bytes = new byte[100001];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i % 251);
        }
        Support.serveFile(server, "", bytes);
        // The one dispatcher serves both runs; messages are cleared and a new file is made for
        // each.
        for (int threads : new int[]{1, 3}) {
            messages.clear();
            File file = folder.newFile();
            DownLoadTask task = new DownLoadTask(server.url("/a.apk").toString(), handler, threads, file.getPath());
            runTask(task);
            assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
            assertEquals(bytes.length, task.getFileSize());
            assertEquals(bytes.length, task.getDownFileSize());
            assertEquals(Integer.valueOf(1), messages.get(0));
            assertEquals(Integer.valueOf(3), messages.get(messages.size() - 1));
            assertTrue(messages.subList(1, messages.size() - 1).stream().allMatch(m -> m == 2));
        }
    }

    @Test
    public void serverErrorEndsInFailure() throws Exception {
        // A single 500 answer is queued for the first request the task sends.
        server.enqueue(new MockResponse().setResponseCode(500));
        File file = folder.newFile();
        runTask(new DownLoadTask(server.url("/a.apk").toString(), handler, 2, file.getPath()));
        assertEquals(Integer.valueOf(4), messages.get(messages.size() - 1));
        assertFalse(messages.contains(3));
    }
}
