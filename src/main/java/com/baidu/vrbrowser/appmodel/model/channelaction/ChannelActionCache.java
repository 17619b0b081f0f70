/*
 * File helpers for cache subclasses: a url maps to an MD5-named file under cacheDir, and data
 * files are read and written as UTF-8 text. init and unInit only call the hooks initCache and
 * release, which are empty here.
 */
package com.baidu.vrbrowser.appmodel.model.channelaction;

import com.baidu.sw.library.utils.Md5Helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Base of the image caches: files named by the MD5 of their url in cacheDir, plus a data file
 * that the subclass keeps its records in.
 */
public abstract class ChannelActionCache {
    protected File cacheDir;
    protected String cacheFilePath;
    protected String dataFilePath;
    protected boolean dirty;

    public void init() {
        initCache();
    }

    public void unInit() {
        release();
    }

    public void initCache() {
    }

    public void release() {
    }

    protected String buildFileName(String url) {
        // A null or empty url gives null; any other url gives a 32-character hex name that is the
        // same every time for the same url.
        return url == null || url.isEmpty() ? null : Md5Helper.getMessageDigest(url);
    }

    protected String buildFilePath(String fileName) {
        // Null while cacheDir is unset; the path is built but not checked for existence.
        return cacheDir == null ? null : new File(cacheDir, fileName).getPath();
    }

    protected void prepareFiles() {
        if (cacheDir != null && !cacheDir.exists()) {
            // mkdirs also creates any missing parents.
            cacheDir.mkdirs();
        }
    }

    protected boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    protected void deleteFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    protected String readFile(String path) throws IOException {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            // read may return fewer bytes than requested, so it loops until the buffer is full or
            // the stream ends.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        }
        return new String(data, StandardCharsets.UTF_8);
    }

    protected void writeFile(String path, String data) throws IOException {
        // Creates cacheDir first so the stream can open a file inside it; an existing file is
        // truncated and overwritten.
        prepareFiles();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        }
    }

    public abstract static class PanoramaLoadCallback {
        public abstract void onSuccess(String imagePath);

        public abstract void onError();
    }
}
