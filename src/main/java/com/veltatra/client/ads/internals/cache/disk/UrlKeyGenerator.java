/*
 * Builds disk cache keys from URLs as a hash of the whole URL plus the URL's short extension, so
 * cached files keep their type suffix.
 */
package com.veltatra.client.ads.internals.cache.disk;

import android.text.TextUtils;

import com.veltatra.client.ads.internals.utils.HashUtil;

/**
 * 根据url生成key
 */
public class UrlKeyGenerator implements KeyGenerator {

    @Override
    public String generateKey(String url) {
        String ext = extractExtension(url);
        String md5Code = HashUtil.hash(url);
        return TextUtils.isEmpty(ext) ? md5Code : md5Code + "." + ext;
    }

    private String extractExtension(String key) {
        String ext = "";
        int dotPos, slashPos;
        dotPos = key.lastIndexOf('.');
        slashPos = key.lastIndexOf('/');
        // A dot before the last slash belongs to the host or a directory, so no extension is taken
        // from it.
        if (dotPos != -1 && dotPos > slashPos) { // http://example.com/images.mp4/name - not so good
            // Keeps extensions of at most four characters: for "a/b.jpeg" the dot is at 3 and
            // 3+6>8 keeps "jpeg", while for "a/b.abcde" 9>9 is false and nothing is kept.
            if (dotPos + 2 + 4 > key.length()) ext = key.substring(dotPos + 1, key.length());
        }
        return ext;
    }
}
