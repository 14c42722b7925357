package valmebex.timerplayer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Opened from the timer-end notification: shows which timer has ended.
 */
public class AlarmActivity extends AppCompatActivity {

    TextView txt_alarm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        // The text joins the "name" extra as it comes; an intent without that extra shows "null
        // Timer End!!".
        txt_alarm = (TextView) findViewById(R.id.txt_alarm);
        //알림에서 넘겨준 타이머 이름을 보여준다
        txt_alarm.setText(getIntent().getStringExtra("name") + " Timer End!!");
    }
}
