/*
 * Declares shared int constants, here one setting code with value 0.
 */
package com.baidu.vrbrowser.unitymodel.constant;

public interface UnityModelConst {
    /**
     * 3d影院,设置屏幕距离
     */
    int setting3DSceneDistance = 0;
}
