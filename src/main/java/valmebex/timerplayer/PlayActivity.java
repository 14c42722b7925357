package valmebex.timerplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Runs the passed list of timers in order, repeating the whole list the number of times entered,
 * and alerts as each timer ends.
 */
public class PlayActivity extends AppCompatActivity {

    //데이터베이스에서 불러온 데이터를 저장할 변수
    int count;
    String[] name = new String[50];
    int[] min = new int[50];
    int[] sec = new int[50];
    //종료하거나 정지하면 타이머 멈추게 하기 위한 변수
    volatile boolean timerstate = true;
    //텍스트뷰, 버튼, context
    TextView txt_name,txt_min,txt_sec;
    Button btn_Stop;
    Context context;
    //싸이클에 사용할 핸들러 쓰레드
    Handler handler = new Handler();
    TimerThread timerthread = new TimerThread();
    //알려주는거에 진동설정
    int vibrationstate;
    //알려주는거에 소리
    int soundstate;
    //타이머 반복설정에 사용하는 변수와 인터페이스들
    EditText etxt_num;
    int num;
    LinearLayout txt_for,txt_lay,txt_btn;
    //알람 울리게 해주는 변수들
    private Notification mNoti;
    private SoundPool sound;
    private int soundinfor;
    NotificationManager mNM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        context = this;
        txt_name = (TextView) findViewById(R.id.txt_name);
        txt_min = (TextView) findViewById(R.id.txt_min);
        txt_sec = (TextView) findViewById(R.id.txt_sec);
        btn_Stop = (Button) findViewById(R.id.btn_Stop);
        etxt_num = (EditText) findViewById(R.id.etxt_num);
        txt_for = (LinearLayout) findViewById(R.id.txt_for);
        txt_lay = (LinearLayout) findViewById(R.id.txt_lay);
        txt_btn = (LinearLayout) findViewById(R.id.txt_btn);
        mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        //화면이 꺼지지 않게 유지하기 위해 사용
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //이전 화면에서 넘겨준 값들 변수에 저장
        Intent intent = getIntent(); /*데이터 수신*/
        count = intent.getIntExtra("count",0);
        // These arrays replace the 50-slot defaults; count must not exceed their length or the
        // loop in TimerThread indexes past the end.
        name = intent.getExtras().getStringArray("name");   //넘겨준 값들 받아와서 배열에 저장시키기
        min = intent.getExtras().getIntArray("min");        //위와 같음
        sec = intent.getExtras().getIntArray("sec");
        soundstate = intent.getExtras().getInt("soundstate");
        vibrationstate = intent.getExtras().getInt("vibrationstate");
        //알람 소리 설정
        sound = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        soundinfor = sound.load(getBaseContext(),R.raw.dangdang,1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sound.release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            timerstate = false;
            // 7777 is the single notification id used here, so cancelling it removes whatever
            // timer-end notice is showing.
            mNM.cancel(7777);
            finish();
        }
        // Returning false for every key, including back, leaves default handling in place after
        // finish().
        return false;
    }

    //버튼 클릭 처리(반복 시작, 정지/재시작, 종료)
    public void onClick(View v){
        switch (v.getId()){
            case R.id.btn_ok:
                txt_for.setVisibility(View.GONE);
                txt_lay.setVisibility(View.VISIBLE);
                txt_btn.setVisibility(View.VISIBLE);
                txt_name.setVisibility(View.VISIBLE);
                // A Thread can be started only once, so a second press of this button would throw
                // IllegalThreadStateException.
                timerthread.start();
                break;
            case R.id.btn_Stop:
                //정지버튼 누르면(정지버튼-시작버튼 모두 이 부분에서 한다, 같은 눌렀던 버튼 계속 누르는 형식)
                //만약 타이머가 동작중이면 타이머를 중단시키고, 버튼을 시작으로(현재와 반대로)바꿔준다
                if(timerstate == true) {
                    timerstate = false;     //타이머 정지
                    btn_Stop.setBackgroundResource(R.drawable.start);   //버튼은 시작으로
                    mNM.cancel(7777);  //알림창에 타이머 표시되는거 제거해줌
                    return;
                }
                //만약 타이머가 정지중이면 타이머를 다시 실행시키고, 버튼을 중단으로(이전 타이머에 이어서 시작함)
                else if(timerstate == false){
                    timerstate = true;
                    btn_Stop.setBackgroundResource(R.drawable.pause);
                    return;
                }
                break;
            case R.id.btn_finish:
                timerstate = false;
                mNM.cancel(7777);
                finish();
                break;
        }

    }

    class TimerThread extends Thread{
        //run은 시작할때 가장 먼저 호출된다, 그래서 여기에 for문을 이용해 반복설정과
        //핸들러를 이용해 텍스트변환, 설정에 따라 진동과 소리 알려준다
        @Override
        public void run() {
            Vibrator vibrator=(Vibrator)getSystemService(VIBRATOR_SERVICE);
            //edittext에 아무런 값이 없으면 비교연산자 사용을 위해 int형변환을 할 수 없어서 if문으로 체크한다
            //그리고 숫자는 1이상만 사용한다
            if(etxt_num.getText().toString().equals("") == false && Integer.parseInt(etxt_num.getText().toString()) > 0)
            {
                num = Integer.parseInt(etxt_num.getText().toString());
            }
            //만약 edittext 값이 없거나 1 미만이면 반복 1번으로 변환시켜 준다
            else
                num = 1;
            //입력한 값만큼 반복한다.
            for(int j=0; j<num; j++){
                //만들어진 튜플 수 만큼 반복한다
                for(int i=0; i<count; i++){
                    // Copies the timer's duration so that the next repeat pass starts again from
                    // the stored value.
                    int sec_temp,min_temp;      //sec[i], min[i]값이 바뀌지 않도록 임시 변수 이용함
                    //이름을 화면에 나타나게 해준다
                    nameText(name[i]);
                    sec_temp = sec[i];  //sec값 temp에 넣어놓기
                    min_temp = min[i];
                    minText(min_temp+"");   //txt_min에 변경시켜주기
                    secText(sec_temp+"",min_temp+"");       //txt_sec에 변경시켜주기
                    //작동 스위치 만들어줌
                    while (true) {
                        //1초동안 딜레이 줘서 0초가 될때까지 1초씩 줄이고, 0초가 되면 다음 타이머로 넘어간다.
                        if(timerstate == true) {
                            try {
                                Thread.sleep(1000);
                            } catch (Exception e) {
                            }
                            //알림창을 띄워주고, 설정에따라 진동을 사용할지 소리를 사용할지 결정함
                            if(sec_temp == 1 && min_temp == 0){
                                PendingIntent pendingIntent =PendingIntent.getActivity(getApplicationContext(),0,new Intent(getApplicationContext(), AlarmActivity.class).putExtra("name",name[i]),PendingIntent.FLAG_UPDATE_CURRENT);

                                mNoti = new NotificationCompat.Builder(getApplicationContext())
                                        .setContentTitle("Timer Player")    //타이틀
                                        .setContentText(name[i] + "Timer End!!")    //내용
                                        .setSmallIcon(R.drawable.icon)      //아이콘
                                        .setTicker(name[i] + "Timer End!!") //상단에 표시될 글씨
                                        .setAutoCancel(true)                //클릭하면 알림이 자동으로 없어짐
                                        .setContentIntent(pendingIntent)    //클릭하면 뜨는 클래스 설정
                                        .build();
                                mNM.notify(7777, mNoti);    //노티피케이션 시작
                                //설정의 소리-진동에 따라 소리, 진동을 사용한다
                                if(soundstate == 0)
                                {
                                    sound.play(soundinfor,1f,1f,0,0,1.0f);   //소리 넣어줌
                                }
                                if(vibrationstate == 0)
                                {
                                    // Only the final timer in the list gets the longer pattern:
                                    // three 500 ms pulses with 500 ms gaps between them.
                                    if(i==count-1) //마지막 타이머면 진동을 여러 번 울려줌
                                        vibrator.vibrate(new long[]{0,500,500,500,500,500}, -1);
                                    else
                                        vibrator.vibrate(1000);
                                }
                            }
                            //만약 전 초가 0초이면서 그전이 0분이 아니면 전분으로 넘어가야함
                            //하지만 만약 전 분까지도 0분이면 0:0이되어버리는 시점이기때문에 탈출시켜줌
                            if(sec_temp<=0 && min_temp!=0 ){
                                min_temp--;
                                minText(min_temp+"");
                                sec_temp = 60;
                            }
                            else if(sec_temp==0 && min_temp==0){
                                break;
                            }
                            sec_temp--;
                            // The seconds are shown with the minutes so secText can tell when the
                            // timer has reached 0:00.
                            secText(sec_temp+"",min_temp+"");
                        }
                        // Paused: look again once a second instead of spinning, and end once
                        // back or btn_finish has finished the screen.
                        else {
                            if (isFinishing())
                                return;
                            try {
                                Thread.sleep(1000);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }
        //핸들러로 메인 쓰레드에서 텍스트를 바꿔준다
        //0분 0초가 되면 글자색을 빨간색으로 바꿔준다
        public void secText(final String msg, final String msg2) {
            // Views may only be touched on the main thread, so each update is posted through the
            // handler created there.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    txt_sec.setText(msg);
                    // The text turns red only at exactly 0:00 and returns to black on every other
                    // tick.
                    if(Integer.parseInt(msg)==0 && Integer.parseInt(msg2)==0) {
                        txt_sec.setTextColor(Color.RED);
                        txt_min.setTextColor(Color.RED);
                        txt_name.setTextColor(Color.RED);
                    }
                    else{
                        txt_sec.setTextColor(Color.BLACK);
                        txt_min.setTextColor(Color.BLACK);
                        txt_name.setTextColor(Color.BLACK);
                    }


                }
            });
        }
        public void minText(final String msg) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    txt_min.setText(msg);
                }
            });
        }
        public void nameText(final String msg) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    txt_name.setText(msg);
                }
            });
        }
    }
}
