// Stand-in for the ads SDK's banner view, which no registry here serves: an empty view that
// takes no room and never loads an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The request is ignored; the SDK's AdView starts fetching a banner here.
     */
    public void loadAd(AdRequest request) {
    }
}
