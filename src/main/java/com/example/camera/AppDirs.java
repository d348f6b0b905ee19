package com.example.camera;

import java.io.File;

/**
 * The app's folders, set by RegisterActivity.onCreate: {@code cacheDir} the cache directory,
 * {@code filesDir} the files directory and {@code photoDir} the path of the "photo" folder under
 * the cache directory (ending in a separator), where CropImageUI saves its crops.
 */
public final class AppDirs {
    public static File cacheDir;
    public static File filesDir;
    public static String photoDir;

    private AppDirs() {
    }
}
