/*
 * Serves files from a root directory over HTTP through NanoHTTPD, on the port given to the
 * constructor. serve appends each request URI to the root path. It then checks the result against
 * the canonical root with isInsideRoot. A file that passes is streamed back with a MIME type
 * guessed from its extension; otherwise the request gets 403 or 404.
 */
package com.baidu.vrbrowser.utils.hlsserver;

import android.webkit.MimeTypeMap;

import com.baidu.sw.library.utils.LogUtils;
import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class HLSLocalServer extends NanoHTTPD {

    public static final String TAG = HLSLocalServer.class.getSimpleName();

    private String mVideoFilePath;

    public HLSLocalServer(String rootpath, int port) {
        super(port);
        mVideoFilePath = rootpath;
    }

    @Override
    public Response serve(IHTTPSession session) {
        LogUtils.d(TAG, "OnRequest: "+ session.getUri());

        FileInputStream fis = null;
        // The URI begins with "/", so root /data/v and request /a/seg.ts give /data/v/a/seg.ts.
        String filePath = mVideoFilePath + session.getUri();
        // MimeTypeMap returns null for an unknown extension, and that null is passed into the OK
        // response.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(filePath));

        LogUtils.d(TAG, "MimeType: "+ mimeType);

        try {
            // Paths resolving outside the root, for example through "..", are refused, and
            // missing files are reported as not found.
            if (isInsideRoot(filePath)) {
                fis =new FileInputStream(filePath);
            } else {
                return new Response(Response.Status.FORBIDDEN, MIME_PLAINTEXT, "Forbidden");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return new Response(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
        }
        return new Response(Response.Status.OK,mimeType,fis);
    }

    private boolean isInsideRoot(String filePath) {
        try {
            // An empty root is treated as the filesystem root; canonical paths resolve ".." and
            // symbolic links before comparing.
            String root = new File(mVideoFilePath.isEmpty() ? File.separator : mVideoFilePath).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            // The trailing separator keeps root /data/v from matching /data/video/x, while
            // /data/v/a still matches.
            String prefix = root.endsWith(File.separator) ? root : root + File.separator;
            return target.equals(root) || target.startsWith(prefix);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
