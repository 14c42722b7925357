/*
 * Opens whichever activity the launcher intent names and prints each tab's title followed by its
 * visible rows. Its rows helper is also how the other tests read a tab's list from the screen.
 */
package valmebex.timerplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, its host here, as a launcher would: the manifest's launcher
 * intent opens its activity, and what the screen shows is printed. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class is loaded by name from the intent; asSubclass throws ClassCastException if it
        // is not an Activity.
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        TabWidget tabs = activity.findViewById(android.R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TextView title = tabs.getChildTabViewAt(i).findViewById(android.R.id.title);
            System.out.println("[" + title.getText() + "]");
            for (String row : rows(activity, i)) {
                System.out.println("  " + row);
            }
        }
    }

    /**
     * Tab index 0 to 3 maps to the layout that holds that tab's rows.
     */
    static final int[] LISTS = {R.id.layout_main1, R.id.layout_main2, R.id.layout_main3, R.id.layout_main4};

    /** The visible rows of a tab, each as its texts: "name Nmin Nsec". */
    static List<String> rows(Activity activity, int tab) {
        ViewGroup list = activity.findViewById(LISTS[tab]);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only visible children count, so row views kept hidden in a list are left out.
            if (list.getChildAt(i).getVisibility() == View.VISIBLE) {
                rows.add(texts(list.getChildAt(i)).replaceAll("\\s+", " ").trim());
            }
        }
        return rows;
    }

    private static String texts(View view) {
        // Buttons are TextViews too, so they are excluded to keep their labels out of the row
        // text. Each text is followed by a space, and rows() collapses the runs of spaces into
        // one, giving for example "tea 1min 30sec".
        if (view instanceof TextView && !(view instanceof Button)) {
            return ((TextView) view).getText() + " ";
        }
        String shown = "";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown += texts(((ViewGroup) view).getChildAt(i));
            }
        }
        return shown;
    }
}
