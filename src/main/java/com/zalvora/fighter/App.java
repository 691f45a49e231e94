/*
 * Keeps the running Application in a static field set in onCreate, so getContext returns null
 * before that point. It also builds two working folders, creating each one on every call before
 * returning its path.
 */
package com.zalvora.fighter;

import android.app.Application;
import android.os.Environment;

import java.io.File;

public class App extends Application {
    private static App app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }

    public static App getContext() {
        return app;
    }

    /** The works folder: saved pictures and GIFs. */
    public String getImgPath() {
        return folder(new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "works"));
    }

    /** Scratch folder for edited frames. */
    public String getCacheTempPath() {
        return folder(new File(getCacheDir(), "temp"));
    }

    private static String folder(File dir) {
        dir.mkdirs();
        return dir.getPath();
    }
}
