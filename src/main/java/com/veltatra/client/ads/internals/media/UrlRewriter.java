/*
 * Maps a video URL to a local file named by the URL's key. A finished file is returned as a file
 * URI; a miss returns the URL unchanged and starts one background download. A pending set shared
 * with those tasks stops a URL from being fetched twice at once. Downloads go to a temporary file
 * that is renamed only when complete, after which the directory is trimmed to the size cap with
 * this object passed as the remover.
 */
package com.veltatra.client.ads.internals.media;

import android.net.Uri;

import com.veltatra.client.ads.internals.cache.disk.FileRemover;
import com.veltatra.client.ads.internals.cache.disk.KeyGenerator;
import com.veltatra.client.ads.internals.cache.disk.MaxSizeLimitPolicy;
import com.veltatra.client.ads.internals.cache.disk.UrlKeyGenerator;
import com.veltatra.client.ads.internals.cache.params.EmptyParamsProvider;
import com.veltatra.client.ads.internals.cache.params.ParamsProvider;
import com.veltatra.client.ads.internals.utils.IoUtils;
import com.veltatra.client.ads.internals.utils.Logger;
import com.veltatra.client.http.NetworkClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 视频磁盘缓存：已缓存完整的视频返回本地地址，否则返回原地址并在后台缓存
 */
public class UrlRewriter implements FileRemover {

    /**
     * 200 MiB, that is 209,715,200 bytes, the cap handed to the trim policy.
     */
    private static final long MAX_CACHE_SIZE = 200L * 1024 * 1024;
    private static final String TEMP_SUFFIX = ".tmp";

    private final File cacheDir;
    private final KeyGenerator keyGenerator = new UrlKeyGenerator();
    private final ParamsProvider paramsProvider = new EmptyParamsProvider();
    private final MaxSizeLimitPolicy sizeLimit = new MaxSizeLimitPolicy(MAX_CACHE_SIZE);
    /**
     * URLs with a download in flight; synchronized because background tasks remove entries while
     * callers add them.
     */
    private final Set<String> pending = Collections.synchronizedSet(new HashSet<String>());

    UrlRewriter(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public String rewriteUrl(final String url) {
        // Null and non-http(s) addresses, such as file URIs, pass through untouched; "https" also
        // matches this prefix.
        if (url == null || !url.startsWith("http")) {
            return url;
        }
        final File file = new File(cacheDir, keyGenerator.generateKey(url));
        // Only renamed, complete downloads exist under the key name, since partial data stays in
        // the .tmp file.
        if (file.exists()) {
            // Refreshing the time marks the file as recently used, so trimming removes older files
            // first.
            file.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(file).toString();
        }
        // add returns false while a download for this URL is running, so repeated calls start only
        // one task.
        if (pending.add(url)) {
            NetworkClient.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        download(url, file);
                    } finally {
                        // Removed even when the download throws, so a later call can try again.
                        pending.remove(url);
                    }
                }
            });
        }
        // On a miss the caller streams from the network; the cached copy is only used on a later
        // call.
        return url;
    }

    /**
     * 删除某个地址的缓存
     */
    public void evict(String url) {
        if (url != null) {
            remove(new File(cacheDir, keyGenerator.generateKey(url)));
        }
    }

    @Override
    public void remove(File file) {
        if (file.exists() && !file.delete()) {
            Logger.debug("video cache: cannot delete " + file);
        }
    }

    /**
     * 先写临时文件，完整后改名，再按大小上限删除最久未用的文件
     */
    private void download(String url, File file) {
        // Partial data is written beside the final file, under the key name plus ".tmp".
        File temp = new File(file.getPath() + TEMP_SUFFIX);
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            // Created on each download in case the cache directory was removed.
            cacheDir.mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            for (Map.Entry<String, String> param : paramsProvider.getParams(url).entrySet()) {
                connection.setRequestProperty(param.getKey(), param.getValue());
            }
            in = connection.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Closed before the file's length is read and it is renamed.
            out.close();
            // -1 when the server sent no length.
            long expected = connection.getContentLength();
            // Kept only if bytes arrived and, when a length was given, all of them did. For
            // example, an expected 1000 with 1000 bytes is renamed, 900 bytes is dropped, and an
            // expected -1 accepts any non-empty file.
            if (temp.length() > 0 && (expected < 0 || temp.length() == expected) && temp.renameTo(file)) {
                sizeLimit.trim(cacheDir, this);
            }
        } catch (IOException e) {
            // Only I/O failures are logged here; the temporary file is still deleted below.
            Logger.debug("video cache failed: " + url + " " + e.getMessage());
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
            if (connection != null) {
                connection.disconnect();
            }
            // After a successful rename the temporary file no longer exists, so this only deletes
            // partial or rejected data.
            remove(temp);
        }
    }
}
