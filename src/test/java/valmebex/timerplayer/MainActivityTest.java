/*
 * Drives MainActivity through its own buttons under Robolectric and checks two things: what each
 * tab's list shows and what its database table holds. The other test classes reuse the static
 * helpers here. start opens the activity through the launcher intent, and add fills in and
 * confirms the editor. pass lets the background countdown threads run in real time, then idles the
 * main looper so that what they posted is applied. The assertions bear out a one-second tick: a
 * 1500 ms wait moves a count by one step, and a 500 ms wait moves it by none.
 */
package valmebex.timerplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valmebex.timerplayer.StartApp.rows;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Fails unless the launcher intent resolves to MainActivity. It then builds the activity
     * through setup, which runs create, start and resume and makes it visible, so the caller gets
     * its views and tabs ready.
     */
    static MainActivity start() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Opens the editor with btn_plus and confirms it with btn_tok; empty strings are passed
     * through unchanged, and the app stores them as "-" and 0.
     */
    static void add(MainActivity activity, String name, String min, String sec) {
        click(activity, R.id.btn_plus);
        ((EditText) activity.findViewById(R.id.etxt_name)).setText(name);
        ((EditText) activity.findViewById(R.id.etxt_min)).setText(min);
        ((EditText) activity.findViewById(R.id.etxt_sec)).setText(sec);
        click(activity, R.id.btn_tok);
    }

    /** Lets real time pass for the timer threads, then runs what they posted to the main thread. */
    static void pass(long millis) throws InterruptedException {
        // Sleeping on the test thread gives the countdown threads real time to post their updates;
        // the idle that follows runs those posts on the main thread.
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void back(MainActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Presses a button on the most recent dialog, then idles the main looper so that the work the
     * press posts is done before the caller asserts.
     */
    static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the drawable resource id that the view's background was created from, so a test can
     * tell on_btn from off_btn.
     */
    static int art(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * Returns the notification posted under id 7777, or null when none is active.
     */
    static Notification notification(Context context) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7777);
    }

    /** The rows of a tab's table, each as "count name min:sec". */
    static List<String> table(MainActivity activity, int tab) {
        // Reads the tab's table straight from the database, ordered by its count column, so the
        // expected strings also check the stored order.
        Cursor cursor = activity.dbHelper.getReadableDatabase()
                .rawQuery("SELECT * FROM " + activity.sql_tab[tab] + " ORDER BY count", null);
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            // Columns 0 to 3 hold count, name, minutes and seconds, so a stored row (0, tea, 2, 5)
            // becomes "0 tea 2:5".
            rows.add(cursor.getInt(0) + " " + cursor.getString(1) + " " + cursor.getInt(2) + ":" + cursor.getInt(3));
        }
        cursor.close();
        return rows;
    }

    @Test
    public void startShowsFourTabsAndListsStoredTimersAgainAfterARestart() {
        MainActivity activity = start();
        TabWidget tabs = (TabWidget) activity.findViewById(android.R.id.tabs);
        // There are four tabs, titled tab1 to tab4 in order.
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            TextView title = (TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title);
            assertEquals("tab" + (i + 1), title.getText().toString());
        }
        add(activity, "tea", "1", "30");
        assertEquals(List.of("tea 1min 30sec"), rows(activity, 0));
        // The second start() opens a fresh activity on the same database, so the row it lists was
        // read back from storage.
        assertEquals(List.of("tea 1min 30sec"), rows(start(), 0));
    }

    @Test
    public void addListsAndStoresTimersAndEmptyFieldsBecomeDashAndZero() {
        MainActivity activity = start();
        add(activity, "tea", "2", "5");
        // Empty name, minutes and seconds are stored as "-", 0 and 0, with count 1 after tea's
        // count of 0.
        add(activity, "", "", "");
        assertEquals(List.of("tea 2min 5sec", "- 0min 0sec"), rows(activity, 0));
        assertEquals(List.of("0 tea 2:5", "1 - 0:0"), table(activity, 0));
    }

    @Test
    public void editRewritesTheRowAndCancelLeavesEditMode() {
        MainActivity activity = start();
        add(activity, "tea", "0", "5");
        // Clicking rearray[0][0] loads row 0 into the editor; btn_tok then rewrites that row and
        // keeps its count at 0 instead of adding a row.
        activity.rearray[0][0].performClick();
        assertEquals("tea", text(activity, R.id.etxt_name));
        assertEquals("0", text(activity, R.id.etxt_min));
        assertEquals("5", text(activity, R.id.etxt_sec));
        ((EditText) activity.findViewById(R.id.etxt_name)).setText("egg");
        ((EditText) activity.findViewById(R.id.etxt_sec)).setText("9");
        click(activity, R.id.btn_tok);
        assertEquals(List.of("egg 0min 9sec"), rows(activity, 0));
        assertEquals(List.of("0 egg 0:9"), table(activity, 0));

        activity.rearray[0][0].performClick();
        // Cancel leaves edit mode, so the next add inserts jam with count 1 rather than
        // overwriting egg.
        click(activity, R.id.btn_cancel);
        add(activity, "jam", "0", "1");
        assertEquals(List.of("0 egg 0:9", "1 jam 0:1"), table(activity, 0));
    }

    @Test
    public void addAfterAnEditLeftWithBackInserts() {
        MainActivity activity = start();
        add(activity, "tea", "0", "5");
        activity.rearray[0][0].performClick();
        // Back closes the editor that was opened for editing; the add that follows must insert a
        // row, not overwrite tea.
        back(activity);
        add(activity, "egg", "0", "9");
        assertEquals(List.of("tea 0min 5sec", "egg 0min 9sec"), rows(activity, 0));
    }

    /**
     * Tab 0 gets a, b and c with counts 0, 1 and 2 and times of 1, 2 and 3 seconds.
     */
    static MainActivity startWithThreeTimers() {
        MainActivity activity = start();
        add(activity, "a", "0", "1");
        add(activity, "b", "0", "2");
        add(activity, "c", "0", "3");
        return activity;
    }

    @Test
    public void deleteMovesLaterRowsUpAndCancelKeepsThem() throws Exception {
        MainActivity activity = startWithThreeTimers();
        // Row 1 (b) is playing while row 0 is deleted.
        activity.playarray[0][1].performClick();
        pass(1500);
        activity.cleararray[0][0].performClick();
        // Here the positive button is the one that keeps the row: all three rows are still there
        // afterwards.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, rows(activity, 0).size());
        activity.cleararray[0][0].performClick();
        // The negative button deletes a. Then b and c move up, are renumbered 0 and 1 in the
        // table, and b is listed at its stored 2 seconds.
        answer(DialogInterface.BUTTON_NEGATIVE);
        pass(1500);
        assertEquals(List.of("b 0min 2sec", "c 0min 3sec"), rows(activity, 0));
        assertEquals(List.of("0 b 0:2", "1 c 0:3"), table(activity, 0));
    }

    @Test
    public void upAndDownSwapWithTheNeighbourButNotPastTheEnds() throws Exception {
        MainActivity activity = startWithThreeTimers();
        // Up on the first row and down on the last row change nothing.
        activity.up_btn[0][0].performClick();
        activity.down_btn[0][2].performClick();
        activity.playarray[0][1].performClick();
        pass(500);
        // Swaps rows 0 and 1 while b, in row 1, is running, giving b, a, c.
        activity.down_btn[0][0].performClick();
        pass(1500);
        assertEquals(List.of("b 0min 2sec", "a 0min 1sec", "c 0min 3sec"), rows(activity, 0));
        // Up on the last row swaps it with row 1: c moves up, a goes to the end, and the counts
        // follow the new order.
        activity.up_btn[0][2].performClick();
        assertEquals(List.of("b 0min 2sec", "c 0min 3sec", "a 0min 1sec"), rows(activity, 0));
        assertEquals(List.of("0 b 0:2", "1 c 0:3", "2 a 0:1"), table(activity, 0));
    }

    @Test
    public void playCountsDownPausesAndAlarmsAtZeroAndStopRestores() throws Exception {
        MainActivity activity = start();
        add(activity, "tea", "0", "1");
        // The first click starts the countdown. The second click, at 500 ms, pauses it before any
        // tick, so a further second leaves 1 second and no notification.
        activity.playarray[0][0].performClick();
        pass(500);
        activity.playarray[0][0].performClick();
        pass(1000);
        assertEquals(List.of("tea 0min 1sec"), rows(activity, 0));
        assertNull(notification(activity));

        // Once resumed, a single tick takes the timer to 0. With sound and vibration on from a
        // fresh start, this fires each alarm output checked below.
        activity.playarray[0][0].performClick();
        pass(1500);
        assertEquals(List.of("tea 0min 0sec"), rows(activity, 0));
        assertEquals(Color.RED, activity.timearray[0][0].getCurrentTextColor());
        Intent alarm = shadowOf(notification(activity).contentIntent).getSavedIntent();
        assertEquals(AlarmActivity.class.getName(), alarm.getComponent().getClassName());
        assertEquals("tea", alarm.getStringExtra("name"));
        assertTrue(shadowOf(activity.sound).wasResourcePlayed(R.raw.dangdang));
        assertEquals(1000, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // Stop puts the stored time back on the row and turns its colour back to black.
        activity.stoparray[0][0].performClick();
        assertEquals(List.of("tea 0min 1sec"), rows(activity, 0));
        assertEquals(Color.BLACK, activity.timearray[0][0].getCurrentTextColor());
    }

    @Test
    public void aBorrowedMinuteTurnsOneMinuteInto59Seconds() throws Exception {
        MainActivity activity = start();
        // 1 min 0 sec has no seconds left to count down, so the first tick borrows a minute and
        // shows 0 min 59 sec.
        add(activity, "egg", "1", "0");
        activity.playarray[0][0].performClick();
        pass(1500);
        assertEquals(List.of("egg 0min 59sec"), rows(activity, 0));
        activity.stoparray[0][0].performClick();
    }

    @Test
    public void runningTimerKeepsItsTabWhenAnotherTabIsShown() throws Exception {
        MainActivity activity = start();
        add(activity, "tea", "0", "5");
        // Tab 1 gets its own timer, which is never started.
        activity.tabHost.setCurrentTab(1);
        add(activity, "egg", "0", "9");
        activity.tabHost.setCurrentTab(0);
        activity.playarray[0][0].performClick();
        pass(1500);
        // After the switch to tab 1, the tab 0 timer keeps counting: three ticks by 3500 ms take 5
        // seconds down to 2, while egg stays at 9.
        activity.tabHost.setCurrentTab(1);
        pass(2000);
        assertEquals(List.of("tea 0min 2sec"), rows(activity, 0));
        assertEquals(List.of("egg 0min 9sec"), rows(activity, 1));
        activity.stoparray[0][0].performClick();
    }

    @Test
    public void soundAndVibrationTogglesAreStoredAndSilenceTheAlarm() throws Exception {
        MainActivity activity = start();
        // Both toggles start on, so one click each turns them off; the choice is written to the
        // Timerstate table as 1 in its first two columns.
        click(activity, R.id.btn_sound);
        click(activity, R.id.btn_vibration);
        assertEquals(R.drawable.off_btn, art(activity.btn_sound));
        assertEquals(R.drawable.off_btn, art(activity.btn_vibration));
        Cursor state = activity.dbstateHelper.getReadableDatabase().rawQuery("SELECT * FROM Timerstate", null);
        assertTrue(state.moveToFirst());
        assertEquals(1, state.getInt(0));
        assertEquals(1, state.getInt(1));
        state.close();

        // A new activity reads Timerstate back, shows both toggles as off, and lets a timer reach
        // 0 with no sound and no vibration.
        activity = start();
        assertEquals(R.drawable.off_btn, art(activity.btn_sound));
        assertEquals(R.drawable.off_btn, art(activity.btn_vibration));
        add(activity, "tea", "0", "1");
        activity.playarray[0][0].performClick();
        pass(1500);
        assertEquals(List.of("tea 0min 0sec"), rows(activity, 0));
        assertFalse(shadowOf(activity.sound).wasResourcePlayed(R.raw.dangdang));
        assertFalse(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        // One more click turns sound back on.
        click(activity, R.id.btn_sound);
        assertEquals(R.drawable.on_btn, art(activity.btn_sound));
    }

    @Test
    public void menuHelpAndBackCloseOneLayerAtATime() {
        MainActivity activity = start();
        click(activity, R.id.btn_menu);
        assertEquals(View.VISIBLE, activity.layout_menu.getVisibility());
        click(activity, R.id.btn_menu);
        assertEquals(View.GONE, activity.layout_menu.getVisibility());

        click(activity, R.id.btn_menu);
        // Help opens the guide on top of the open menu. Each back press then closes only the
        // topmost layer: first the guide, then the menu.
        click(activity, R.id.btn_help);
        assertEquals(View.VISIBLE, activity.layout_guide.getVisibility());
        back(activity);
        assertEquals(View.GONE, activity.layout_guide.getVisibility());
        assertEquals(View.VISIBLE, activity.layout_menu.getVisibility());
        back(activity);
        assertEquals(View.GONE, activity.layout_menu.getVisibility());

        // Back from the editor returns to the tabs without a dialog; only back on the bare tab
        // screen opens one.
        click(activity, R.id.btn_plus);
        back(activity);
        assertEquals(View.GONE, activity.layout_tinpor.getVisibility());
        assertEquals(View.VISIBLE, activity.tabHost.getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        back(activity);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void quitFinishesAndCancelsTheNotificationButCancelDoesNot() throws Exception {
        MainActivity activity = start();
        add(activity, "tea", "0", "5");
        // A timer is left running and another tab is shown. A notification is then posted under
        // 7777 by hand, so the test can see quitting cancel it.
        activity.playarray[0][0].performClick();
        activity.tabHost.setCurrentTab(1);
        activity.mNM.notify(7777, new Notification());
        click(activity, R.id.btn_menu);
        click(activity, R.id.btn_quit);
        // In the quit dialog, the positive button keeps the app open and the negative button
        // finishes it.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(activity.isFinishing());
        click(activity, R.id.btn_quit);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertNull(notification(activity));
        // After the finish, 1500 ms later, the row still reads tea's full 5 seconds.
        pass(1500);
        assertEquals(List.of("tea 0min 5sec"), rows(activity, 0));
    }

    @Test
    public void eachTabKeepsItsOwnList() {
        MainActivity activity = start();
        TabWidget tabs = (TabWidget) activity.findViewById(android.R.id.tabs);
        for (int i = 0; i < 4; i++) {
            // Selects tab i by clicking its indicator, because add puts its timer on the tab
            // currently shown.
            tabs.getChildTabViewAt(i).performClick();
            add(activity, "t" + i, "0", "" + i);
        }
        for (int i = 0; i < 4; i++) {
            // Each tab's list and table hold only that tab's own timer, at count 0.
            assertEquals(List.of("t" + i + " 0min " + i + "sec"), rows(activity, i));
            assertEquals(List.of("0 t" + i + " 0:" + i), table(activity, i));
        }
    }
}
