// Stand-in for the Weex host's WXVContainer: the parent the host hands to each component it makes.
package com.taobao.weex.ui.component;

public class WXVContainer {
}
