package valmebex.timerplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabWidget;
import android.widget.TextView;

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
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        TabWidget tabs = activity.findViewById(android.R.id.tabs);
        int[] lists = {R.id.layout_main1, R.id.layout_main2, R.id.layout_main3, R.id.layout_main4};
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TextView title = tabs.getChildTabViewAt(i).findViewById(android.R.id.title);
            System.out.println("[" + title.getText() + "]");
            ViewGroup rows = activity.findViewById(lists[i]);
            for (int r = 0; r < rows.getChildCount(); r++) {
                if (rows.getChildAt(r).getVisibility() == View.VISIBLE) {
                    System.out.println("  " + texts(rows.getChildAt(r)).trim());
                }
            }
        }
    }

    static String texts(View view) {
        if (view instanceof TextView && !(view instanceof Button)) {
            return ((TextView) view).getText().toString().replace("\n", "") + " ";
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
