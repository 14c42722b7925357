/*
 * Checks that the notification raised when a played timer ends opens the alarm screen, and that
 * this screen names the timer.
 */
package valmebex.timerplayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valmebex.timerplayer.MainActivityTest.notification;
import static valmebex.timerplayer.MainActivityTest.pass;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlarmActivityTest {

    @Test
    public void theEndNotificationOpensTheAlarmScreenNamingTheTimer() throws Exception {
        PlayActivity play = PlayActivityTest.play("1", new String[] {"tea", "0", "1"});
        pass(1500);
        // The activity is built from the notification's own content intent, so the screen reads
        // the name extra that the player put on that intent.
        AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class,
                shadowOf(notification(play).contentIntent).getSavedIntent()).setup().get();
        assertTrue(((TextView) alarm.findViewById(R.id.txt_alarm)).getText().toString().contains("tea"));
    }
}
