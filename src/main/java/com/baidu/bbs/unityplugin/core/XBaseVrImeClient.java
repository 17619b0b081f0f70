package com.baidu.bbs.unityplugin.core;

import android.view.KeyEvent;

import com.baidu.bbs.unityplugin.ipc.Channel;
import com.baidu.bbs.unityplugin.ipc.UnityMessage;

import java.util.ArrayList;
import java.util.List;

import org.xwalk.core.XBaseImeClient;

/**
 * a client is used for showing the IME.
 */
public class XBaseVrImeClient extends XBaseImeClient {
    /**
     * This is captured once at construction; every message to Unity from this client is addressed
     * with it.
     */
    int mRoutingId;

    public XBaseVrImeClient(final XBaseVrStub stub) {
        super(stub.getXBaseView());
        mRoutingId = stub.getRoutingId();
    }

    /**
     * the implement for showing the Keyboard.
     *
     * @param vrInputType input type of vr-web. vr-web navigate type to text type, shoud be the same definition about text type on unity.
     */
    @Override
    public void onShowKeyboard(final int vrInputType) {
        // The input type is sent as a single decimal-string element.
        List<String> parameters = new ArrayList<String>();
        parameters.add(Integer.toString(vrInputType));
        Channel.send(UnityMessage.createMsg(mRoutingId, UnityMessage.UnityMsg_ShowKeyboard, parameters));
    }

    /**
     * implement the senKeyEvent for unity caller.
     * @param action key action, only ACTION_DOWN or ACTION_UP.
     * @param vrKeycode key code of the event.
     * @throws IllegalArgumentException if the action is neither ACTION_DOWN nor ACTION_UP.
     */
    public void sendKeyEvent(int action, int vrKeycode) throws IllegalArgumentException {
        // Any other action, such as ACTION_MULTIPLE, throws before a KeyEvent is built or sent.
        if ((action != KeyEvent.ACTION_DOWN) && (action != KeyEvent.ACTION_UP)) {
            throw new IllegalArgumentException(
                    "XBaseVrImeClient::sendKeyEvent first Argument only support for ACTION_DOWN(0)&ACTION_UP(1)");
        }
        KeyEvent vrKeyEvent = new KeyEvent(action, vrKeycode);
        sendKeyEvent(vrKeyEvent);
    }

}
