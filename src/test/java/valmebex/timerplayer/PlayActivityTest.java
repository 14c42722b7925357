package valmebex.timerplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static valmebex.timerplayer.MainActivityTest.add;
import static valmebex.timerplayer.MainActivityTest.pass;
import static valmebex.timerplayer.MainActivityTest.start;

import android.content.Context;
import android.os.Vibrator;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

    /** Adds the timers ({name, min, sec} each) to tab 1, plays it with btn_play, and presses OK. */
    static PlayActivity play(String repeat, String[]... timers) {
        MainActivity main = start();
        for (String[] timer : timers) {
            add(main, timer[0], timer[1], timer[2]);
        }
        main.findViewById(R.id.btn_play).performClick();
        PlayActivity activity = Robolectric.buildActivity(PlayActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) activity.findViewById(R.id.etxt_num)).setText(repeat);
        activity.findViewById(R.id.btn_ok).performClick();
        return activity;
    }

    static String shown(PlayActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pauseHoldsAndResumeCountsOn() throws Exception {
        PlayActivity activity = play("", new String[] {"a", "0", "9"});
        pass(2500);
        assertEquals("7", shown(activity, R.id.txt_sec));
        activity.findViewById(R.id.btn_Stop).performClick();
        pass(2000);
        assertEquals("6", shown(activity, R.id.txt_sec));
        activity.findViewById(R.id.btn_Stop).performClick();
        pass(2000);
        assertEquals("5", shown(activity, R.id.txt_sec));
        activity.findViewById(R.id.btn_finish).performClick();
    }

    @Test
    public void lastTimerVibratesInPulsesWithGaps() throws Exception {
        PlayActivity activity = play("1", new String[] {"a", "0", "1"});
        pass(1500);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        long[] pattern = shadowOf(vibrator).getPattern();
        assertEquals(6, pattern.length);
        for (int i = 1; i < pattern.length; i++) {
            assertEquals(500, pattern[i]);
        }
    }
}
