package com.example.camera;

import java.io.File;

/**
 * The app's folders, set by RegisterActivity.onCreate: {@code t} the cache directory, {@code u}
 * the files directory and {@code v} the path of the "photo" folder under the cache directory
 * (ending in a separator), where CropImageUI saves its crops.
 */
public final class AppDirs {
    public static File t;
    public static File u;
    public static String v;

    private AppDirs() {
    }
}
