// Stand-in for the Weex host's BasicComponentData: the host hands it to each component it makes.
package com.taobao.weex.ui.action;

public class BasicComponentData {
}
