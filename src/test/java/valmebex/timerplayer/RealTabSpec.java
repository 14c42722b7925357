package valmebex.timerplayer;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Replaces Robolectric's built-in TabHost.TabSpec shadow with an empty one, so that
 * Android's own setIndicator and setContent run.
 */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
