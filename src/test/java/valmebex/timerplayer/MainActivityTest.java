package valmebex.timerplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static final int[] LISTS = {R.id.layout_main1, R.id.layout_main2, R.id.layout_main3, R.id.layout_main4};

    static MainActivity start() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    static void add(MainActivity activity, String name, String min, String sec) {
        activity.findViewById(R.id.btn_plus).performClick();
        ((EditText) activity.findViewById(R.id.etxt_name)).setText(name);
        ((EditText) activity.findViewById(R.id.etxt_min)).setText(min);
        ((EditText) activity.findViewById(R.id.etxt_sec)).setText(sec);
        activity.findViewById(R.id.btn_tok).performClick();
    }

    /** Lets real time pass for the timer threads, then runs what they posted to the main thread. */
    static void pass(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void back(MainActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** The visible rows of a tab, each as its texts: "name min sec". */
    static List<String> rows(MainActivity activity, int tab) {
        ViewGroup list = (ViewGroup) activity.findViewById(LISTS[tab]);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getVisibility() == View.VISIBLE) {
                rows.add(StartApp.texts(list.getChildAt(i)).replaceAll("\\s+", " ").trim());
            }
        }
        return rows;
    }

    @Test
    public void startShowsFourTabsAndListsAnAddedTimer() {
        MainActivity activity = start();
        TabWidget tabs = (TabWidget) activity.findViewById(android.R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            TextView title = tabs.getChildTabViewAt(i).findViewById(android.R.id.title);
            assertEquals("tab" + (i + 1), title.getText().toString());
        }
        add(activity, "tea", "1", "30");
        assertEquals(List.of("tea 1min 30sec"), rows(activity, 0));
    }

    @Test
    public void runningTimerKeepsItsTabWhenAnotherTabIsShown() throws Exception {
        MainActivity activity = start();
        add(activity, "tea", "0", "5");
        activity.tabHost.setCurrentTab(1);
        add(activity, "egg", "0", "9");
        activity.tabHost.setCurrentTab(0);
        activity.playarray[0][0].performClick();
        pass(1500);
        activity.tabHost.setCurrentTab(1);
        pass(2000);
        assertEquals(List.of("tea 0min 2sec"), rows(activity, 0));
        assertEquals(List.of("egg 0min 9sec"), rows(activity, 1));
        activity.stoparray[0][0].performClick();
    }

    @Test
    public void addAfterAnEditLeftWithBackInserts() {
        MainActivity activity = start();
        add(activity, "tea", "0", "5");
        activity.rearray[0][0].performClick();
        back(activity);
        add(activity, "egg", "0", "9");
        assertEquals(List.of("tea 0min 5sec", "egg 0min 9sec"), rows(activity, 0));
    }
}
