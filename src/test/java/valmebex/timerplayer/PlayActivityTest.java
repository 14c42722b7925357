/*
 * Tests the play screen, which runs the first tab's timers one after another a chosen number of
 * times. play builds the list through MainActivity, opens PlayActivity from the intent that
 * btn_play started, and confirms the repeat count. The tests then watch the shown name and
 * seconds, the countdown thread and the vibration pattern.
 */
package valmebex.timerplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valmebex.timerplayer.MainActivityTest.add;
import static valmebex.timerplayer.MainActivityTest.pass;
import static valmebex.timerplayer.MainActivityTest.start;

import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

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
        // Robolectric records started activities instead of launching them, so the play screen is
        // built here from the recorded intent.
        PlayActivity activity = Robolectric.buildActivity(PlayActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) activity.findViewById(R.id.etxt_num)).setText(repeat);
        activity.findViewById(R.id.btn_ok).performClick();
        return activity;
    }

    static String shown(PlayActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Plays the list to its end and gives the names shown, in order. */
    static List<String> namesShown(String repeat, String[]... timers) throws InterruptedException {
        List<String> names = new ArrayList<>();
        PlayActivity activity = play(repeat, timers);
        // Each change of the shown name adds one entry, which records the play order.
        activity.txt_name.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                names.add(s.toString());
            }
        });
        // Waits up to 10 s for the countdown thread to get through the whole list. Idling then
        // applies the name updates it posted, and the watcher records them.
        activity.timerthread.join(10000);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_finish).performClick();
        assertTrue(activity.isFinishing());
        return names;
    }

    @Test
    public void playListRunsInOrderAsOftenAsAskedAndFinishEndsIt() throws Exception {
        // Two zero-second timers repeated twice give a, b, a, b.
        assertEquals(List.of("a", "b", "a", "b"), namesShown("2", new String[] {"a", "0", "0"}, new String[] {"b", "0", "0"}));
    }

    @Test
    public void zeroRepeatCountPlaysTheListOnce() throws Exception {
        // A repeat count of 0 still plays the list once.
        assertEquals(List.of("a"), namesShown("0", new String[] {"a", "0", "0"}));
    }

    @Test
    public void pauseHoldsAndResumeCountsOn() throws Exception {
        // The repeat count is left empty, and a 9-second timer is still counting throughout the
        // waits below.
        PlayActivity activity = play("", new String[] {"a", "0", "9"});
        pass(2500);
        // The shown seconds go 7, 6, 5 across waits of 2500, 2000 and 2000 ms: one step during the
        // paused wait and one after resuming.
        assertEquals("7", shown(activity, R.id.txt_sec));
        activity.findViewById(R.id.btn_Stop).performClick();
        pass(2000);
        assertEquals("6", shown(activity, R.id.txt_sec));
        activity.findViewById(R.id.btn_Stop).performClick();
        pass(2000);
        assertEquals("5", shown(activity, R.id.txt_sec));
        activity.findViewById(R.id.btn_finish).performClick();
        // Finish also ends the countdown thread, here within 3 s.
        activity.timerthread.join(3000);
        assertFalse(activity.timerthread.isAlive());
    }

    @Test
    public void lastTimerVibratesInPulsesWithGaps() throws Exception {
        PlayActivity activity = play("1", new String[] {"a", "0", "1"});
        pass(1500);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // In a vibrate pattern, entry 0 is the start delay and the rest alternate on and off
        // times. The five 500 ms entries after it are three 500 ms pulses with 500 ms gaps.
        long[] pattern = shadowOf(vibrator).getPattern();
        assertEquals(6, pattern.length);
        for (int i = 1; i < pattern.length; i++) {
            assertEquals(500, pattern[i]);
        }
    }
}
