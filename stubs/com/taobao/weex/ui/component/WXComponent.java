// Stand-in for the Weex host's WXComponent: the host makes the component, then its view through
// createView, and reads it back with getHostView.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

public abstract class WXComponent {
    private final WXSDKInstance instance;
    private View host;

    /**
     * Unlike Weex, this stub drops parent and basicComponentData.
     */
    public WXComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        this.instance = instance;
    }

    public Context getContext() {
        return instance.getContext();
    }

    protected abstract View initComponentHostView(Context context);

    public void createView() {
        host = initComponentHostView(getContext());
    }

    public View getHostView() {
        return host;
    }
}
