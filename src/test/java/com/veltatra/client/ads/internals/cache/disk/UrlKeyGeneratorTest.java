/*
 * Keys are 32 lowercase hex characters, with the URL's extension added only when the last path
 * segment has one of at most four characters: v.webm keeps .webm, while the five-character mpeg4,
 * an extension outside the last segment and a bare name add nothing.
 */
package com.veltatra.client.ads.internals.cache.disk;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UrlKeyGeneratorTest {

    @Test
    public void keyKeepsExtensionOfUpToFourCharsInLastSegment() {
        String[] names = {"v.webm", "v.mpeg4", "v.mp4/name", "video"};
        String[] extensions = {"\\.webm", "", "", ""};
        for (int i = 0; i < names.length; i++) {
            String key = new UrlKeyGenerator().generateKey("http://cdn.example/" + names[i]);
            assertTrue(key, key.matches("[0-9a-f]{32}" + extensions[i]));
        }
    }
}
