/*
 * Serves files under a root directory over local HTTP, mapping each request path onto that root.
 * serve joins the root and the URI, guesses the MIME type from the file extension, refuses any
 * path that leaves the root, and streams the file back.
 */
package com.baidu.vrbrowser2d.utils.server;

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

    public HLSLocalServer(String rootpath,int port) {
        super(port);
        mVideoFilePath = rootpath;
    }

    @Override public Response serve(IHTTPSession session) {
        LogUtils.d(TAG,"OnRequest: "+session.getUri());
        FileInputStream fis = null;
        // With root /sdcard/v and URI /a/b.ts this gives /sdcard/v/a/b.ts.
        String filePath = mVideoFilePath+session.getUri();
        // Null when the extension is unknown.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(filePath));
        LogUtils.d(TAG,"MimeType: "+mimeType);
        // never serve files outside the root directory
        if (!filePath.contains("..") && isInsideRoot(filePath)) {
            try {
                fis = new FileInputStream(filePath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // A path inside the root that cannot be opened yields 404.
                return new Response(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
            }
        } else {
            return new Response(Response.Status.FORBIDDEN, MIME_PLAINTEXT, "Forbidden");
        }
        return new Response(Response.Status.OK ,mimeType,fis);
    }

    private boolean isInsideRoot(String filePath) {
        try {
            String base = new File(String.valueOf(mVideoFilePath)).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            // Adding the separator stops a sibling such as /data/vx/a from passing as inside
            // /data/v.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            // If a canonical path cannot be resolved, the request is refused.
            return false;
        }
    }
}
