/*
 * Stand-in for android.support.v4.content.FileProvider, absent from support-v4 r7: only
 * getUriForFile, which names a file as content://authority/root/<absolute path>. Serving the file
 * is left to the host's provider declared under that authority.
 */
package android.support.v4.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {

    /**
     * Any file is accepted here; the library's FileProvider throws for files outside its
     * configured roots.
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        return new Uri.Builder().scheme("content").authority(authority)
                .path("root" + file.getAbsolutePath()).build();
    }
}
