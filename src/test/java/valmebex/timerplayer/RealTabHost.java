package valmebex.timerplayer;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Replaces Robolectric's built-in TabHost shadow with an empty one, so that
 * Android's own TabHost builds the tab views that MainActivity styles.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
