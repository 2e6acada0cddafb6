/*
 * Downloads one file per URL over HttpURLConnection on NetworkClient's executor, and can resume.
 * download registers a task under an id derived from the URL and calls start. start raises the
 * task's generation and runs transfer while holding the task's lock. transfer reopens the URL's
 * stored segment or creates a new one, sends a Range request for the missing bytes and writes them
 * at the matching offset. It saves progress to the store whenever the percent changes, then ends
 * in completion, failure, cancellation or pause. pauseAll, resumeAll and cancelTask only change
 * the task state, and the running transfer checks that state after each buffer.
 */
package com.veltatra.client.ads.internals.download.engine;

import android.content.Context;

import com.veltatra.client.ads.internals.download.DownloadHelper;
import com.veltatra.client.ads.internals.download.store.DownloadTaskManager;
import com.veltatra.client.ads.internals.download.store.DownloadTaskStore;
import com.veltatra.client.ads.internals.download.task.DownloadSegment;
import com.veltatra.client.ads.internals.download.task.DownloadTask;
import com.veltatra.client.ads.internals.utils.IoUtils;
import com.veltatra.client.ads.internals.utils.Logger;
import com.veltatra.client.http.NetworkClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The own resumable downloader. A task's bytes go into one segment kept in the store; a download
 * started again for a file already partly written asks for the rest with a Range request.
 */
public class DownloadClient implements DownloadTaskManager {
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    /**
     * Connection and read timeouts of 15 s and 30 s; a read that times out ends in the IOException
     * path.
     */
    private static final int READ_TIMEOUT = 30 * 1000;

    private static DownloadClient instance;

    final Context context;
    private final DownloadTaskStore store;
    /**
     * Only registered tasks are seen by isDownloading, pauseAll and resumeAll. A paused task stays
     * here, while a completed, failed or cancelled task is removed.
     */
    private final Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();

    private DownloadClient(Context context) {
        this.context = context;
        store = new DownloadHelper(context);
    }

    public static synchronized DownloadClient getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadClient(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The same URL always gives the same id, which lets isDownloading and cancelTask find a task
     * from its URL. URLs with equal hash codes share one id.
     */
    private static String taskId(String url) {
        return String.valueOf(url.hashCode());
    }

    public boolean isCompleted(String url) {
        List<DownloadSegment> segments = store.findSegments(url);
        for (DownloadSegment segment : segments) {
            if (!segment.isComplete()) {
                return false;
            }
        }
        // A URL with no segments counts as not completed; otherwise every segment must be
        // complete.
        return !segments.isEmpty();
    }

    public boolean isDownloading(String url) {
        return getTask(taskId(url)) != null;
    }

    public void download(String url, String dir, String fileName, ArrayList<Header> headers,
                         DownloadListener listener) {
        // A new task replaces any earlier task under the same id in the map.
        DownloadTask task = new DownloadTask(taskId(url), url, dir, fileName, headers, listener);
        addTask(task);
        // onPrepare runs on the caller's thread before the transfer is queued.
        listener.onPrepare();
        start(task);
    }

    @Override
    public void addTask(DownloadTask task) {
        tasks.put(task.id, task);
    }

    @Override
    public void removeTask(DownloadTask task) {
        // The two-argument remove drops the entry only if it still maps to this task object, so a
        // task that ends late cannot unregister a newer one with the same id.
        tasks.remove(task.id, task);
    }

    @Override
    public synchronized void cancelTask(String downloadRecordId) {
        DownloadTask task = tasks.remove(downloadRecordId);
        if (task != null) {
            // The transfer notices CANCELLED after its next buffer, then deletes the file and its
            // segment row.
            task.state = DownloadTask.STATE_CANCELLED;
        }
    }

    @Override
    public DownloadTask getTask(String downloadRecordId) {
        return tasks.get(downloadRecordId);
    }

    boolean hasTasks() {
        return !tasks.isEmpty();
    }

    synchronized void pauseAll() {
        for (DownloadTask task : tasks.values()) {
            if (task.state == DownloadTask.STATE_RUNNING) {
                // A paused transfer stops after its current buffer and saves its progress; the
                // task stays registered so that resumeAll can restart it.
                task.state = DownloadTask.STATE_PAUSED;
            }
        }
    }

    synchronized void resumeAll() {
        for (DownloadTask task : tasks.values()) {
            if (task.state == DownloadTask.STATE_PAUSED) {
                // Each restart raises the generation, so a worker from before the pause stops if
                // it is still running.
                start(task);
            }
        }
    }

    private synchronized void start(final DownloadTask task) {
        task.state = DownloadTask.STATE_RUNNING;
        // Raising the generation here makes any older worker for this task stop at its next check.
        // It also makes a queued runnable from an earlier start skip the transfer.
        final int generation = ++task.generation;
        NetworkClient.execute(new Runnable() {
            @Override
            public void run() {
                // a worker overtaken by a resume finishes before the next one goes on with the file
                synchronized (task) {
                    if (task.generation == generation) {
                        transfer(task, generation);
                    }
                }
            }
        });
    }

    private boolean isStopped(DownloadTask task, int generation) {
        // True once the task is paused or cancelled, or once a newer start has taken it over.
        return task.state != DownloadTask.STATE_RUNNING || task.generation != generation;
    }

    /**
     * The segment of this file to go on with, or a new one when there is none, it is finished or
     * its file is gone.
     */
    private DownloadSegment openSegment(DownloadTask task, File file) {
        for (DownloadSegment segment : store.findSegments(task.url)) {
            if (segment.filePath.equals(file.getAbsolutePath()) && !segment.isComplete() && file.exists()) {
                // Progress is taken again from the file's length, so the resume offset matches the
                // bytes on disk, not the last count saved. For example, start 0 and a 4096-byte
                // file give downloaded 4096.
                segment.downloaded = file.length() - segment.start;
                return segment;
            }
        }
        // Without a usable segment, all segment rows for the URL and the file itself are dropped,
        // so the download starts again from byte 0.
        store.deleteByUrl(task.url);
        file.delete();
        DownloadSegment segment = new DownloadSegment();
        segment.url = task.url;
        segment.filePath = file.getAbsolutePath();
        store.insert(segment);
        return segment;
    }

    private void transfer(DownloadTask task, int generation) {
        File file = task.getFile();
        file.getParentFile().mkdirs();
        DownloadSegment segment = openSegment(task, file);
        HttpURLConnection connection = null;
        InputStream in = null;
        RandomAccessFile out = null;
        try {
            long offset = segment.downloaded;
            connection = (HttpURLConnection) new URL(task.url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            if (task.headers != null) {
                for (Header header : task.headers) {
                    connection.setRequestProperty(header.name, header.value);
                }
            }
            if (offset > 0) {
                // With segment start 0 and 4096 bytes already present, this asks for
                // "bytes=4096-".
                connection.setRequestProperty("Range", "bytes=" + (segment.start + offset) + "-");
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                // the server sends the whole file
                offset = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                // Any status other than 200 or 206, such as 416 for a range past the end, fails
                // the task with that code and message.
                fail(task, code, connection.getResponseMessage());
                return;
            }
            int length = connection.getContentLength();
            // For a 206 the content length counts only the remaining bytes, so offset 4096 plus
            // length 6000 gives total 10096. An unknown length of -1 sets both total and
            // segment.end to -1.
            long total = length < 0 ? -1 : offset + length;
            segment.end = total < 0 ? -1 : segment.start + total;
            segment.downloaded = offset;
            store.update(segment);

            out = new RandomAccessFile(file, "rw");
            // Cutting the file to the offset removes any bytes past it; after a 200 the offset is
            // 0, so the old content is discarded.
            out.setLength(offset);
            out.seek(offset);
            in = connection.getInputStream();
            task.listener.onStart(file.getAbsolutePath(), task.url, (int) total);

            byte[] buffer = new byte[8192];
            int lastPercent = -1;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                offset += read;
                // The buffer just read is written before the stop check, so offset always counts
                // every byte on disk.
                if (isStopped(task, generation)) {
                    break;
                }
                // Store writes and progress callbacks happen only when the whole percent changes.
                // For example, 5048 of 10096 bytes gives 50. With an unknown total the percent
                // stays -1, so it is reported only once.
                int percent = total > 0 ? (int) (offset * 100 / total) : -1;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    segment.downloaded = offset;
                    store.update(segment);
                    task.listener.onProgress(percent);
                }
            }
            // A stream that ends early while the total is known is treated as an IOException. The
            // catch block then saves the progress and fails the task.
            if (total >= 0 && offset < total && !isStopped(task, generation)) {
                throw new IOException("unexpected end of stream at " + offset + " of " + total);
            }
            segment.downloaded = offset;
            if (task.state == DownloadTask.STATE_CANCELLED) {
                // The file is closed before it is deleted; the finally block closes it again
                // quietly.
                IoUtils.closeQuietly(out);
                file.delete();
                store.deleteByName(file.getAbsolutePath());
                return;
            }
            // A paused or superseded task saves its offset and returns without a callback, and
            // stays registered.
            if (isStopped(task, generation)) {
                store.update(segment);
                return;
            }
            // end is set from the bytes actually received, which also fills it when the server
            // sent no length.
            segment.end = segment.start + offset;
            store.update(segment);
            removeTask(task);
            task.listener.onComplete(file);
        } catch (IOException e) {
            // Progress is taken from the file length, because bytes may have been written after
            // the last saved update.
            segment.downloaded = file.length() - segment.start;
            store.update(segment);
            // A worker that was paused, cancelled or superseded gets no onError for the exception.
            if (!isStopped(task, generation)) {
                fail(task, -1, e.getMessage());
            }
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void fail(DownloadTask task, int code, String msg) {
        Logger.w("download failed:" + task.url + ",code:" + code + ",msg:" + msg);
        // The task is unregistered before onError, so isDownloading already returns false inside
        // the listener.
        removeTask(task);
        task.listener.onError(code, msg);
    }
}
