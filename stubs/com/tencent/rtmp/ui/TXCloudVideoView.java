// Stand-in for the LiteAV SDK's video view: a plain black view that the player draws into.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    /**
     * Only this constructor; the SDK view can also be inflated from layout XML.
     */
    public TXCloudVideoView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }
}
