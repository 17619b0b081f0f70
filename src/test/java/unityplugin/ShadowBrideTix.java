package unityplugin;

import android.content.res.AssetManager;

import com.bridetix.BrideTix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for BrideTix's native renderer library (BlueDoveMediaRender_Webview), which can't be
 * had: with this shadow Robolectric skips loading it, and the natives draw nothing. The render
 * manager and external texture ids it hands out count up from 1; the other natives do nothing.
 */
@Implements(BrideTix.class)
public class ShadowBrideTix {
    private static int sNextId = 1;

    @Implementation
    protected int InitApplication(AssetManager assetManager) {
        return sNextId++;
    }

    @Implementation
    protected int InitExtTexture() {
        return sNextId++;
    }
}
