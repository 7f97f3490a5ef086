/*
 * Fetches one URL into one file with several threads, each copying its own byte range. start first
 * asks the server for the total size and sets the file to that length on a background thread, then
 * starts one PartThread per range. The parts write into separate regions of the same file, add to
 * a shared byte count and post progress to the handler. A shared failure flag stops every part
 * once any of them fails, and a shared countdown lets the last part to finish report completion.
 * The handler messages carry no data, so the receiver reads getFileSize and getDownFileSize.
 */
package cn.com.aldavan.common.utils.download;

import android.os.Handler;

import com.socks.library.KLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Downloads url into filePath on threadNum threads, each fetching its own byte range (HTTP Range)
 * into its place in the one file. The handler gets 1 once the size is known, 2 as bytes arrive,
 * 3 when the whole file is written and 4 when anything fails.
 */
public class DownLoadTask {

    public static final int SIZE_KNOWN = 1;
    public static final int PROGRESS = 2;
    public static final int DONE = 3;
    public static final int FAILED = 4;

    private final String url;
    private final Handler handler;
    private final int threadNum;
    private final String filePath;
    /**
     * Stays 0 until the size request has answered; volatile so that getFileSize on another thread
     * sees the value once it is set.
     */
    private volatile long fileSize;
    /**
     * Bytes written so far, summed over all part threads; it only grows.
     */
    private final AtomicLong downFileSize = new AtomicLong();
    /**
     * Set by the first failure; parts poll it to stop reading, and it keeps DONE from being sent.
     */
    private final AtomicBoolean failed = new AtomicBoolean();

    public DownLoadTask(String url, Handler handler, int threadNum, String filePath) {
        this.url = url;
        this.handler = handler;
        this.threadNum = threadNum;
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getDownFileSize() {
        return downFileSize.get();
    }

    public void start() {
        new Thread("DownLoadTask") {
            @Override
            public void run() {
                try {
                    fileSize = requestSize();
                    RandomAccessFile file = new RandomAccessFile(filePath, "rw");
                    // Setting the length up front lets every part seek straight to its own offset,
                    // whatever order the parts write in.
                    file.setLength(fileSize);
                    file.close();
                } catch (IOException e) {
                    // A failed size request ends the task here: no part starts and no DONE
                    // follows.
                    fail(e);
                    return;
                }
                handler.sendEmptyMessage(SIZE_KNOWN);
                // Ceiling division, so threadNum blocks cover the whole file; threadNum must be at
                // least 1, because zero makes this throw on the background thread. For example, 10
                // bytes on 4 threads gives block 3.
                long block = (fileSize + threadNum - 1) / threadNum;
                // Counts every part, empty ones included, so DONE waits for all threadNum threads.
                AtomicInteger running = new AtomicInteger(threadNum);
                for (int i = 0; i < threadNum; i++) {
                    long begin = i * block;
                    // Inclusive end, clipped at the last byte: 10 bytes on 4 threads gives 0-2,
                    // 3-5, 6-8 and 9-9. With 2 bytes on 4 threads the last two parts get 2..1 and
                    // 3..1, which are empty ranges that still count down.
                    long end = Math.min(fileSize, begin + block) - 1;
                    new PartThread(begin, end, running).start();
                }
            }
        }.start();
    }

    /** The whole size, from the Content-Range of a one-byte range request. */
    private long requestSize() throws IOException {
        HttpURLConnection conn = open("bytes=0-0");
        try {
            String range = conn.getHeaderField("Content-Range");
            // A 206 answer names the total after the slash of Content-Range, so "bytes 0-0/12345"
            // gives 12345. A server that ignores Range answers 200, and the Content-Length of the
            // whole body is used instead.
            long size = conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL && range != null
                    ? Long.parseLong(range.substring(range.lastIndexOf('/') + 1).trim())
                    : conn.getContentLengthLong();
            // getContentLengthLong gives -1 when no length is sent; that case and a zero size both
            // fail the task.
            if (size <= 0) {
                throw new IOException("unknown size of " + url);
            }
            return size;
        } finally {
            conn.disconnect();
        }
    }

    private HttpURLConnection open(String range) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setRequestProperty("Range", range);
        // getResponseCode sends the request, so the status is checked before any body is read; 200
        // is let through because a server may ignore Range.
        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_PARTIAL && code != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            throw new IOException("HTTP " + code + " for " + url);
        }
        return conn;
    }

    private void fail(Exception e) {
        KLog.e("download failed", e);
        // Every failure is logged, but compareAndSet lets only the first one post FAILED, however
        // many parts fail.
        if (failed.compareAndSet(false, true)) {
            handler.sendEmptyMessage(FAILED);
        }
    }

    private class PartThread extends Thread {
        private final long begin;
        private final long end;
        private final AtomicInteger running;

        PartThread(long begin, long end, AtomicInteger running) {
            this.begin = begin;
            this.end = end;
            this.running = running;
        }

        @Override
        public void run() {
            try {
                // Empty ranges from the split skip the request but still count down below.
                if (begin <= end) {
                    download();
                }
            } catch (IOException e) {
                fail(e);
                // Returning before the countdown means a failed part never lets DONE be sent.
                return;
            }
            // Only the thread that brings the count to zero sees 0 here, so DONE is sent at most
            // once, and never after a failure.
            if (running.decrementAndGet() == 0 && !failed.get()) {
                handler.sendEmptyMessage(DONE);
            }
        }

        private void download() throws IOException {
            HttpURLConnection conn = open("bytes=" + begin + "-" + end);
            RandomAccessFile file = new RandomAccessFile(filePath, "rw");
            try {
                // A 200 answer carries the body from byte 0, which only the first part can use;
                // for a later part those bytes would land at the wrong offset.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL && begin > 0) {
                    throw new IOException("range not served by " + url);
                }
                // Each part has its own RandomAccessFile and file pointer, so parts writing at the
                // same time do not move each other's position.
                file.seek(begin);
                InputStream in = conn.getInputStream();
                byte[] buffer = new byte[8192];
                long left = end - begin + 1;
                int n;
                // Each read is capped at the bytes left, so a full 200 body for the first part
                // stops at end. The failed check stops this part soon after any other part fails.
                while (left > 0 && !failed.get()
                        && (n = in.read(buffer, 0, (int) Math.min(buffer.length, left))) != -1) {
                    file.write(buffer, 0, n);
                    left -= n;
                    downFileSize.addAndGet(n);
                    handler.sendEmptyMessage(PROGRESS);
                }
                // A stream that ends short, or a stop caused by another part's failure, becomes an
                // IOException here and is reported through fail.
                if (left > 0) {
                    throw new IOException("download of " + url + " ended early");
                }
            } finally {
                file.close();
                conn.disconnect();
            }
        }
    }
}
