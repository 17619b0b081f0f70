// Stand-in for the GL texture view that the MD360 panorama renderer draws into (not served; no renderer here).
package com.google.android.apps.muzei.render;

import android.content.Context;
import android.view.TextureView;

public class GLTextureView extends TextureView {

    public GLTextureView(Context context) {
        super(context);
    }
}
