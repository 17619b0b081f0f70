package unityplugin;

import com.baidu.bbs.unityplugin.WebContentsTextureBinding;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the XBase plug-in's native texture copier (nativeRender), which can't be had: with
 * this shadow Robolectric skips loading it, and the natives copy nothing. The frame buffer ids it
 * hands out count up from 1.
 */
@Implements(WebContentsTextureBinding.class)
public class ShadowWebContentsTextureBinding {
    private static int sNextFrameBuffer = 1;

    @Implementation
    protected int nativeBindTexture(int textureId) {
        return sNextFrameBuffer++;
    }
}
