// Stand-in for the Weex host's JSCallback: the way a component's reply reaches JS.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
