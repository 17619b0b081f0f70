// Stand-in for the MD360 panorama renderer (not served; no renderer here): its GL surface view type.
package com.asha.vrlib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class MDGLSurfaceView extends GLSurfaceView {

    public MDGLSurfaceView(Context context) {
        super(context);
    }
}
