/*
 * Keeps up to four lists of countdown timers, one list per tab, with each list stored in an SQLite
 * table whose rows hold a position (count), a name, minutes and seconds, plus a settings table for
 * sound and vibration. onCreate reads every table and builds one row of views per record, and
 * button() wires that row's listeners to its position. The parallel arrays indexed [tab][position]
 * are the state shared by the click handlers, the two dialogs and TimerThread. Adding, editing,
 * deleting and reordering update both the table and the arrays and views, and stop, reorder and
 * edit reload stored durations from the table. A play press flags a row and starts a TimerThread,
 * which counts the row's in-memory minutes and seconds down once a second, posts view updates to
 * the main thread and raises a notification, sound and vibration as the last second runs out;
 * playstate and stopstate are how the main thread asks it to stop.
 */
package valmebex.timerplayer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Implements OnTabChangeListener so the tab field follows the visible tab; onClick switches on the
 * ids of the layout's fixed buttons, while each row's buttons get their own listeners in button().
 */
public class MainActivity extends AppCompatActivity implements 
TabHost.OnTabChangeListener {
	TabHost tabHost;
	Context context;

	ScrollView[] scrollView = new ScrollView[4];
	
	/**
	 * Ids handed to showDialog and mapped to their builders in onCreateDialog.
	 */
	private static final int DELETEDIALOG = 0;
	private static final int QUITDIALOG = 1;
	
	private InterstitialAd interstitial;

	/**
	 * Per-row flags, each [tab][position] with 50 positions per tab. clearstate marks the row
	 * whose delete button opened the delete dialog, and either dialog button clears it.
	 */
	Boolean[][] clearstate = new Boolean[4][50];
	/**
	 * Set by a play press and cleared by the TimerThread that picks the row up on its first tick.
	 */
	Boolean[][] timerstate = new Boolean[4][50];
	/**
	 * True while a row counts down; the play button reads it to choose between start and pause.
	 */
	Boolean[][] playstate = new Boolean[4][50];
	/**
	 * Asks the thread running that row to leave its loop after its current one-second sleep; the
	 * thread clears it when it obeys.
	 */
	Boolean[][] stopstate = new Boolean[4][50];

	/**
	 * True while the menu panel covers the tabs; btn_menu flips it and the handlers that close the
	 * menu reset it.
	 */
	Boolean menustate = false;

	/**
	 * 0 means on and 1 means off, matching the on_btn and off_btn drawables; both are loaded from
	 * and saved to the Timerstate table and read by TimerThread when an alarm fires.
	 */
	int vibrationstate;
	int soundstate;
	/**
	 * Per tab, the position of the row open in the edit form, or -1 when confirming the form adds
	 * a new row.
	 */
	int[] restate = new int[4];
	/**
	 * Index of the visible tab, set by onTabChanged; the menu buttons, the form and both dialogs
	 * act on this tab.
	 */
	int tab;
	/**
	 * Per tab, the number of rows, which is also the next free position. Whenever a table is
	 * re-read it becomes the last stored count plus one, so stored positions are expected to run
	 * 0, 1, 2 in query order; e.g. rows 0 to 2 give 3.
	 */
	int[] count = new int[4];

	/**
	 * Row names; kept in step with the name column of the table.
	 */
	String[][] namearray = new String[4][50];
	
	/**
	 * Minutes and seconds per row. A running thread counts these down in place, so while a timer
	 * runs or is paused they hold the remaining time rather than the stored duration.
	 */
	int[][] min = new int[4][50];
	int[][] sec = new int[4][50];

	/**
	 * Holds the alarm sound loaded in onCreate; soundinfor is the sample id that play() needs.
	 */
	SoundPool sound;
	int soundinfor;
	
	/**
	 * Every alarm posts under the notification id 7777, so a new one replaces the last, and stop
	 * or quit cancels whichever is shown.
	 */
	NotificationManager mNM;
	private Notification mNoti;

	/**
	 * One list container per tab, each inside its ScrollView; a row's outer layout is appended
	 * here.
	 */
	LinearLayout[] layout_main = new LinearLayout[4];
	/**
	 * The add/edit form holding etxt_name, etxt_min and etxt_sec, shown in place of the tabs.
	 */
	LinearLayout layout_tinpor;
	LinearLayout layout_guide;
	RelativeLayout layout_display;
	LinearLayout layout_menu;
	LinearLayout menubar;

	/**
	 * Per-row views indexed [tab][position]. Views stay where they were placed; delete and reorder
	 * change the text they show instead of moving them.
	 */
	TextView[][] textarray = new TextView[4][50];
	TextView[][] timearray = new TextView[4][50];
	
	LinearLayout[][] layoutarray = new LinearLayout[4][50];
	/**
	 * layout1array and spacearray use only slots 1 to 4 of each tab and are overwritten for every
	 * row built, so they hold the last row's containers; earlier rows' containers are reachable
	 * only through the view tree.
	 */
	LinearLayout[][] layout1array = new LinearLayout[4][50];
	LinearLayout[][] layout_1array = new LinearLayout[4][50];
	LinearLayout[][] layout_2array = new LinearLayout[4][50];

	Button[][] up_btn = new Button[4][50];
	Button[][] down_btn = new Button[4][50];
	Button btn_sound;
	Button[][] cleararray = new Button[4][50];
	Button[][] rearray = new Button[4][50];
	Button[][] playarray = new Button[4][50];
	Button[][] stoparray = new Button[4][50];
	Button btn_vibration;

	Space[][] spacearray = new Space[4][50];

	/**
	 * dbHelper serves the timer tables and dbstateHelper the settings table.
	 */
	DBHelper dbHelper;
	DBHelper dbstateHelper;

	/**
	 * db and sql are shared by every method and listener and are reassigned before each use, so no
	 * method can rely on the value another left behind.
	 */
	SQLiteDatabase db;

	String sql;
	
	/**
	 * Created with the activity on the main thread, so TimerThread posts every view change through
	 * it.
	 */
	Handler handler = new Handler();
	
	EditText etxt_name;
	EditText etxt_min;
	EditText etxt_sec;	
	
	String dbName = "Timer.db";
	int dbVersion = 1;
	String dbstate = "Timerstate.db";
	/**
	 * Table name per tab, pasted into every query for that tab.
	 */
	String[] sql_tab = new String[4];

	/**
	 * Shared weight settings for the row views; several views take the same object, so changing a
	 * field here changes all of them.
	 */
	LinearLayout.LayoutParams params_full = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
	LinearLayout.LayoutParams params_2 = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.MATCH_PARENT, 3.0f);
	LinearLayout.LayoutParams params_3 = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.MATCH_PARENT, 3.0f);
	LinearLayout.LayoutParams params_4 = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.MATCH_PARENT, 3.8f);
	LinearLayout.LayoutParams params_6 = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.MATCH_PARENT, 4.0f);
	LinearLayout.LayoutParams params_7 = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.MATCH_PARENT, 3.5f);
	LinearLayout.LayoutParams params_9 = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.MATCH_PARENT, 19f);

	/**
	 * Builds the four tabs, binds the fixed views, loads the ads, the alarm sound and the saved
	 * settings, then rebuilds every tab's rows from its table.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		sql_tab[0] = "Timer";
		sql_tab[1] = "Timer2";
		sql_tab[2] = "Timer3";
		sql_tab[3] = "Timer4";

		tabHost = (TabHost)findViewById(R.id.tabHost) ;
		tabHost.setup() ;

		TabHost.TabSpec ts1 = tabHost.newTabSpec("tab1") ;
		ts1.setIndicator("tab1") ;
		ts1.setContent(R.id.tab1) ;

		tabHost.addTab(ts1) ;

		TabHost.TabSpec ts2 = tabHost.newTabSpec("tab2") ;
		ts2.setIndicator("tab2") ;
		ts2.setContent(R.id.tab2) ;

		tabHost.addTab(ts2) ;

		TabHost.TabSpec ts3 = tabHost.newTabSpec("tab3") ;
		ts3.setIndicator("tab3") ;
		ts3.setContent(R.id.tab3) ;

		tabHost.addTab(ts3) ;

		TabHost.TabSpec ts4 = tabHost.newTabSpec("tab4") ;
		ts4.setIndicator("tab4") ;
		ts4.setContent(R.id.tab4) ;

		tabHost.addTab(ts4) ;

		// Every tab starts with no edit pending, and each tab title is enlarged and bolded.
		TabWidget tw = tabHost.getTabWidget() ;
		for(int i=0; i<4; i++)
		{
			restate[i] = -1;
			TextView tv = (TextView)tw.getChildTabViewAt(i).findViewById(android.R.id.title) ;

			tv.setTextSize(20) ;
			tv.setPaintFlags(tv.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG) ;
		}
		// tab is 0 by default, matching the tab selected here.
		tabHost.setOnTabChangedListener(this);
		tabHost.setCurrentTab(0);

		layout_tinpor = (LinearLayout) findViewById(R.id.layout_tinpor);

		layout_main[0] = (LinearLayout) findViewById(R.id.layout_main1);
		layout_main[1] = (LinearLayout) findViewById(R.id.layout_main2);
		layout_main[2] = (LinearLayout) findViewById(R.id.layout_main3);
		layout_main[3] = (LinearLayout) findViewById(R.id.layout_main4);

		layout_menu = (LinearLayout) findViewById(R.id.layout_menu);
		menubar = (LinearLayout) findViewById(R.id.menubar);
		layout_guide = (LinearLayout) findViewById(R.id.layout_guide);
		layout_display = (RelativeLayout)findViewById(R.id.layout_display);

		etxt_name = (EditText) findViewById(R.id.etxt_name);
		etxt_min = (EditText) findViewById(R.id.etxt_min);
		etxt_sec = (EditText) findViewById(R.id.etxt_sec);


		scrollView[0] = (ScrollView)findViewById(R.id.scrollView1);	
		scrollView[1] = (ScrollView)findViewById(R.id.scrollView2);
		scrollView[2] = (ScrollView)findViewById(R.id.scrollView3);
		scrollView[3] = (ScrollView)findViewById(R.id.scrollView4);

		btn_vibration = (Button) findViewById(R.id.btn_vibration);

		btn_sound = (Button) findViewById(R.id.btn_sound);
		
		context = this;

		
		AdView mAdView = (AdView)findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		// The same request object serves the banner and the full-screen ad.
		mAdView.loadAd(adRequest);
		
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getResources().getString(R.string.full_ad_unit_id));
		interstitial.loadAd(adRequest);

		// Up to 50 streams may play at once on the music stream; load() returns the sample id
		// later used by the thread.
		sound = new SoundPool(50, AudioManager.STREAM_MUSIC, 0);
		soundinfor = sound.load(getApplicationContext(), R.raw.dangdang, 1);

		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Keeps the screen on while this activity is in front, so countdowns stay visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Only the helper from the last pass stays in dbHelper, and every timer-table query below
		// and in the listeners goes through it.
		for(int i=0;i<4;i++)
			dbHelper = new DBHelper(this, sql_tab[i]+".db", null,
					dbVersion);

		dbstateHelper = new DBHelper(this, dbstate, null,
				dbVersion);

		db = dbstateHelper.getReadableDatabase();

		// If the table holds several rows the last one read wins; with none, both settings stay 0
		// and show as on.
		sql = "SELECT * FROM Timerstate;";

		Cursor cursorstate = db.rawQuery(sql, null);

		while (cursorstate.moveToNext()) {
			vibrationstate = cursorstate.getInt(0);
			soundstate = cursorstate.getInt(1);
		}
		cursorstate.close();

		if (vibrationstate == 0) {
			btn_vibration.setBackgroundResource(R.drawable.on_btn);
		} else if (vibrationstate == 1) {
			btn_vibration.setBackgroundResource(R.drawable.off_btn);
		}

		if (soundstate == 0) {
			btn_sound.setBackgroundResource(R.drawable.on_btn);
		} else if (soundstate == 1) {
			btn_sound.setBackgroundResource(R.drawable.off_btn);
		}

		// Boolean array slots start as null, and the listeners unbox them in if tests, so every
		// flag must be set false before any row can be clicked.
		for (int j = 0; j < 4; j++) {
			for (int i = 0; i < 50; i++) {
				clearstate[j][i] = false;
				timerstate[j][i] = false;
				playstate[j][i] = false;
				stopstate[j][i] = false;
			}
		}

		// Reads each tab's table; a record's count column is its position and indexes every array,
		// and count[i] ends one past the last position.
		for(int i=0; i<4; i++)
		{
			db = dbHelper.getReadableDatabase();

			sql = "SELECT * FROM " + sql_tab[i] + ";";

			Cursor cursor = db.rawQuery(sql, null);

			while (cursor.moveToNext()) {
				count[i] = cursor.getInt(0);
				namearray[i][count[i]] = cursor.getString(1);
				min[i][count[i]] = cursor.getInt(2);
				sec[i][count[i]] = cursor.getInt(3);

				// Row structure: the outer vertical layout holds a horizontal strip of a column
				// plus a spacer, and the column stacks a top space, an upper line (up, name, time,
				// edit, delete), a lower line (down, play, stop) and a bottom space.
				LinearLayout layout = new LinearLayout(context);
				LinearLayout layout1 = new LinearLayout(context);
				LinearLayout layout2 = new LinearLayout(context);
				TextView name = new TextView(context);
				TextView time = new TextView(context);
				Button up = new Button(context);
				Button down = new Button(context);
				Button clear = new Button(context);

				Button re = new Button(context);
				LinearLayout layout_1 = new LinearLayout(context);
				LinearLayout layout_2 = new LinearLayout(context);
				Button play = new Button(context);
				Button stop = new Button(context);

				Space spacet = new Space(context);
				Space spaceb = new Space(context);
				Space spacer = new Space(context);
				Space spacel = new Space(context);

				up_btn[i][count[i]] = up;
				down_btn[i][count[i]] = down;

				layoutarray[i][count[i]] = layout;
				layout1array[i][1] = layout1;
				layout1array[i][2] = layout2;

				textarray[i][count[i]] = name;
				timearray[i][count[i]] = time;

				cleararray[i][count[i]] = clear;

				rearray[i][count[i]] = re;
				layout_1array[i][count[i]] = layout_1;
				layout_2array[i][count[i]] = layout_2;
				playarray[i][count[i]] = play;
				stoparray[i][count[i]] = stop;

				spacearray[i][1] = spacet;
				spacearray[i][2] = spaceb;
				spacearray[i][3] = spacer;
				spacearray[i][4] = spacel;

				layout_main[i].addView(layoutarray[i][count[i]]);

				layoutarray[i][count[i]].setOrientation(LinearLayout.VERTICAL);
				layoutarray[i][count[i]].setLayoutParams(params_full);
				layoutarray[i][count[i]].setBackgroundResource(R.drawable.list_layer);
				layoutarray[i][count[i]].addView(layout1array[i][1]);

				layout1array[i][1].setOrientation(LinearLayout.HORIZONTAL);
				layout1array[i][1].setLayoutParams(params_full);
				layout1array[i][1].addView(layout1array[i][2]);
				layout1array[i][2].setOrientation(LinearLayout.VERTICAL);
				layout1array[i][2].setLayoutParams(params_full);

				layout1array[i][2].addView(spacearray[i][1]);
				spacearray[i][1].setLayoutParams(params_4);

				layout1array[i][2].addView(layout_1array[i][count[i]]);
				layout_1array[i][count[i]]
						.setOrientation(LinearLayout.HORIZONTAL);
				layout_1array[i][count[i]].setLayoutParams(params_3);

				layout1array[i][2].addView(layout_2array[i][count[i]]);
				layout_2array[i][count[i]]
						.setOrientation(LinearLayout.HORIZONTAL);
				layout_2array[i][count[i]].setLayoutParams(params_3);

				layout1array[i][2].addView(spacearray[i][2]);
				spacearray[i][2].setLayoutParams(params_4);

				layout1array[i][1].addView(spacearray[i][3]);
				spacearray[i][3].setLayoutParams(params_9);

				layout_1.addView(up_btn[i][count[i]]);
				up_btn[i][count[i]].setLayoutParams(params_7);
				layout_1.addView(textarray[i][count[i]]);
				textarray[i][count[i]].setLayoutParams(params_3);
				layout_1.addView(timearray[i][count[i]]);
				timearray[i][count[i]].setLayoutParams(params_7);
				layout_1.addView(rearray[i][count[i]]);
				rearray[i][count[i]].setLayoutParams(params_4);
				layout_1.addView(cleararray[i][count[i]]);
				cleararray[i][count[i]].setLayoutParams(params_4);
				layout_2.addView(down_btn[i][count[i]]);
				down_btn[i][count[i]].setLayoutParams(params_6);
				layout_2.addView(playarray[i][count[i]]);
				playarray[i][count[i]].setLayoutParams(params_2);
				layout_2.addView(stoparray[i][count[i]]);
				stoparray[i][count[i]].setLayoutParams(params_2);

				textarray[i][count[i]].setText("" + namearray[i][count[i]]);
				textarray[i][count[i]].setTextSize(20);
				textarray[i][count[i]].setTextColor(Color.BLACK);
				textarray[i][count[i]].setGravity(Gravity.CENTER);
				timearray[i][count[i]].setText(min[i][count[i]] + "min \n"
						+ sec[i][count[i]] + "sec");
				timearray[i][count[i]].setGravity(Gravity.CENTER);
				timearray[i][count[i]].setTextColor(Color.BLACK);
				timearray[i][count[i]].setTextSize(20);

				rearray[i][count[i]].setBackgroundResource(R.drawable.edit_btn);
				cleararray[i][count[i]]
						.setBackgroundResource(R.drawable.delete_btn);
				playarray[i][count[i]]
						.setBackgroundResource(R.drawable.start_btn_1);
				stoparray[i][count[i]].setBackgroundResource(R.drawable.stop_btn_1); 

				up_btn[i][count[i]].setBackgroundResource(R.drawable.up_btn);
				down_btn[i][count[i]].setBackgroundResource(R.drawable.down_btn);
				
				// The listeners capture this position and tab, so they stay tied to this row of
				// views.
				button(count[i],i);
				count[i]++;
			}
			cursor.close();
		}
	}		

	@Override
	public void onTabChanged(String tabId) {
		// The tab index chooses which row arrays, table and count every handler uses.
		if(tabId.equals("tab1"))
			tab=0;
		else if(tabId.equals("tab2"))
			tab=1;
		else if(tabId.equals("tab3"))
			tab=2;
		else if(tabId.equals("tab4"))
			tab=3;
	}

	/**
	 * Back closes the topmost overlay in turn: the guide, then the menu, then the form; with none
	 * open it shows the full-screen ad if loaded and asks to quit. Other keys pass through
	 * untouched.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (layout_guide.getVisibility() == View.VISIBLE) {
				layout_guide.setVisibility(View.GONE);
				menubar.setVisibility(View.VISIBLE);
				layout_display.setVisibility(View.VISIBLE);
			} else if (layout_menu.getVisibility() == View.VISIBLE) {
				layout_menu.setVisibility(View.GONE);
				menustate = false;
				tabHost.setVisibility(View.VISIBLE);
			} else if (layout_tinpor.getVisibility() == View.VISIBLE) {
				layout_tinpor.setVisibility(View.GONE);
				tabHost.setVisibility(View.VISIBLE);
			} else {
				displayInterstitial();
				showDialog(QUITDIALOG);
			}
		}
		return false;
	}

	/**
	 * Handles the layout's fixed buttons by their view id.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_guide:
			layout_guide.setVisibility(View.GONE);
			break;
		case R.id.btn_menu:
			if (!menustate) {
				menustate = true;
				layout_menu.setVisibility(View.VISIBLE);
				tabHost.setVisibility(View.INVISIBLE);
				layout_tinpor.setVisibility(View.GONE);
			} else {
				if (menustate) {
					menustate = false;
					layout_menu.setVisibility(View.GONE);
					tabHost.setVisibility(View.VISIBLE);
				}
			}
			break;
		case R.id.btn_help:
			layout_guide.setVisibility(View.VISIBLE);
			break;
		// Before handing the tab over, stops each running timer here and re-reads the table, so
		// min and sec carry stored durations rather than counted-down ones.
		case R.id.btn_play:
			layout_menu.setVisibility(View.GONE);
			menustate = false;
			layout_tinpor.setVisibility(View.GONE);
			tabHost.setVisibility(View.VISIBLE);
			
			for (int i = 0; i < count[tab]; i++) {
				if (playstate[tab][i]) {
					stopstate[tab][i] = true;
					playstate[tab][i] = false;
				}
				playarray[tab][i].setBackgroundResource(R.drawable.start_btn);
				timearray[tab][i].setTextColor(Color.BLACK);
			}
			
			db = dbHelper.getReadableDatabase();

			sql = "SELECT * FROM " + sql_tab[tab] + ";";

			Cursor cursor = db.rawQuery(sql, null);

			while (cursor.moveToNext()) {
				count[tab] = cursor.getInt(0);
				namearray[tab][count[tab]] = cursor.getString(1);
				min[tab][count[tab]] = cursor.getInt(2);
				sec[tab][count[tab]] = cursor.getInt(3);
				
				timearray[tab][count[tab]].setText(min[tab][count[tab]] + "min "
						+ sec[tab][count[tab]] + "sec");
				
				count[tab]++;
				
			}
			cursor.close();
			
			
			// count gives how many leading entries of these 50-slot arrays hold rows.
			Intent intent = new Intent(this, PlayActivity.class);
			intent.putExtra("count", count[tab]);
			intent.putExtra("name", namearray[tab]);
			intent.putExtra("min", min[tab]);
			intent.putExtra("sec", sec[tab]);
			intent.putExtra("soundstate", soundstate);
			intent.putExtra("vibrationstate", vibrationstate);
			startActivity(intent);
			break;
		case R.id.btn_plus:
			layout_tinpor.setVisibility(View.VISIBLE);
			tabHost.setVisibility(View.INVISIBLE);			
			layout_menu.setVisibility(View.GONE);
			menustate = false;
			// The form opens for a new timer, so an edit left with Back or the menu ends here.
			restate[tab] = -1;
			etxt_name.setText("");
			etxt_min.setText("");
			etxt_sec.setText("");
			break;

		// Each toggle flips between 0 and 1 and saves both settings; the UPDATE has no WHERE, so
		// every row of Timerstate receives the same values.
		case R.id.btn_sound:
			if (soundstate == 0) {
				soundstate = 1;
				btn_sound.setBackgroundResource(R.drawable.off_btn);
			} else if (soundstate == 1) {
				soundstate = 0;
				btn_sound.setBackgroundResource(R.drawable.on_btn);
			}
			db = dbstateHelper.getWritableDatabase();
			sql = "UPDATE Timerstate SET vibration='" + vibrationstate
					+ "',sound='" + soundstate + "';";
			db.execSQL(sql);
			break;

		case R.id.btn_vibration:
			if (vibrationstate == 0) {
				vibrationstate = 1;
				btn_vibration.setBackgroundResource(R.drawable.off_btn);
			} else if (vibrationstate == 1) {
				vibrationstate = 0;
				btn_vibration.setBackgroundResource(R.drawable.on_btn);
			}
			db = dbstateHelper.getWritableDatabase();
			sql = "UPDATE Timerstate SET vibration='" + vibrationstate
					+ "',sound='" + soundstate + "';";
			db.execSQL(sql);
			break;

		case R.id.btn_quit:
			displayInterstitial();
			showDialog(QUITDIALOG);
			break;

		// Confirms the form. The row views are created up front but are only used on the insert
		// path.
		case R.id.btn_tok:
			LinearLayout layout = new LinearLayout(context);
			LinearLayout layout1 = new LinearLayout(context);
			LinearLayout layout2 = new LinearLayout(context);
			TextView name = new TextView(context);
			TextView time = new TextView(context);
			Button up = new Button(context);
			Button down = new Button(context);
			Button clear = new Button(context);
			Button re = new Button(context);
			LinearLayout layout_1 = new LinearLayout(context);
			LinearLayout layout_2 = new LinearLayout(context);
			Button play = new Button(context);
			Button stop = new Button(context);

			Space spacet = new Space(context);
			Space spaceb = new Space(context);
			Space spacer = new Space(context);
			Space spacel = new Space(context);

			layout_tinpor.setVisibility(View.GONE);
			tabHost.setVisibility(View.VISIBLE);
			
			// Empty fields fall back to the name "-" and to 0 minutes and 0 seconds, so parseInt
			// below gets digits for empty input.
			if (etxt_name.getText().toString().equals(""))
				etxt_name.setText("-");
			if (etxt_min.getText().toString().equals(""))
				etxt_min.setText("0");
			if (etxt_sec.getText().toString().equals(""))
				etxt_sec.setText("0");

			// restate is -1 when not editing, so confirm inserts a new row at position count, while
			// the tab has fewer than 50 rows. Otherwise it rewrites the row being edited.
			if (restate[tab] != -1) {

				textarray[tab][restate[tab]]
						.setText("" + etxt_name.getText());

				timearray[tab][restate[tab]].setText(etxt_min.getText()
						+ "min " + etxt_sec.getText() + "sec");

				namearray[tab][restate[tab]] = etxt_name.getText().toString();
				min[tab][restate[tab]] = Integer.parseInt(etxt_min.getText()
						.toString());
				sec[tab][restate[tab]] = Integer.parseInt(etxt_sec.getText()
						.toString());

				
				// The name is a bound argument while the numbers are pasted into the SQL; e.g.
				// editing row 2 to 3 min 15 sec runs SET name=?,min='3',sec='15' WHERE count=2.
				db = dbHelper.getWritableDatabase();
				sql = "UPDATE "+sql_tab[tab]+" SET name=?,min='"
						+ min[tab][restate[tab]] + "',sec='"
						+ sec[tab][restate[tab]] + "' WHERE count="
						+ restate[tab] + ";";
				db.execSQL(sql, new Object[] { namearray[tab][restate[tab]] });
				
				restate[tab] = -1;

			} else if (count[tab] < 50) {
				up_btn[tab][count[tab]] = up;
				down_btn[tab][count[tab]] = down;

				layoutarray[tab][count[tab]] = layout;

				layout1array[tab][1] = layout1;
				layout1array[tab][2] = layout2;

				textarray[tab][count[tab]] = name;
				timearray[tab][count[tab]] = time;
				cleararray[tab][count[tab]] = clear;
				rearray[tab][count[tab]] = re;
				layout_1array[tab][count[tab]] = layout_1;
				layout_2array[tab][count[tab]] = layout_2;
				playarray[tab][count[tab]] = play;
				stoparray[tab][count[tab]] = stop;

				spacearray[tab][1] = spacet;
				spacearray[tab][2] = spaceb;
				spacearray[tab][3] = spacer;
				spacearray[tab][4] = spacel;

				
				// Same view structure as in onCreate, appended after the tab's existing rows.
				layout_main[tab].addView(layoutarray[tab][count[tab]]);

				layoutarray[tab][count[tab]]
						.setOrientation(LinearLayout.VERTICAL);
				layoutarray[tab][count[tab]].setLayoutParams(params_full);
				layoutarray[tab][count[tab]]
						.setBackgroundResource(R.drawable.list_layer);
				layoutarray[tab][count[tab]].addView(layout1array[tab][1]);
								
				layout1array[tab][1]
						.setOrientation(LinearLayout.HORIZONTAL);
				layout1array[tab][1].setLayoutParams(params_full);
				layout1array[tab][1].addView(layout1array[tab][2]);
				layout1array[tab][2]
						.setOrientation(LinearLayout.VERTICAL);
				layout1array[tab][2].setLayoutParams(params_full);

				layout1array[tab][2].addView(spacearray[tab][1]);
				spacearray[tab][1].setLayoutParams(params_4);

				layout1array[tab][2].addView(layout_1array[tab][count[tab]]);
				layout_1array[tab][count[tab]]
						.setOrientation(LinearLayout.HORIZONTAL);
				layout_1array[tab][count[tab]]
						.setLayoutParams(params_3);

				layout1array[tab][2].addView(layout_2array[tab][count[tab]]);
				layout_2array[tab][count[tab]]
						.setOrientation(LinearLayout.HORIZONTAL);
				layout_2array[tab][count[tab]]
						.setLayoutParams(params_3);

				layout1array[tab][2].addView(spacearray[tab][2]);
				spacearray[tab][2].setLayoutParams(params_4);

				layout1array[tab][1].addView(spacearray[tab][3]);
				spacearray[tab][3].setLayoutParams(params_9);

				layout_1.addView(up_btn[tab][count[tab]]);
				up_btn[tab][count[tab]].setLayoutParams(params_7);
				layout_1.addView(textarray[tab][count[tab]]);
				textarray[tab][count[tab]].setLayoutParams(params_3);
				layout_1.addView(timearray[tab][count[tab]]);
				timearray[tab][count[tab]].setLayoutParams(params_7);
				layout_1.addView(rearray[tab][count[tab]]);
				rearray[tab][count[tab]].setLayoutParams(params_4);
				layout_1.addView(cleararray[tab][count[tab]]);
				cleararray[tab][count[tab]].setLayoutParams(params_4);
				layout_2.addView(down_btn[tab][count[tab]]);
				down_btn[tab][count[tab]].setLayoutParams(params_6);
				layout_2.addView(playarray[tab][count[tab]]);
				playarray[tab][count[tab]].setLayoutParams(params_2);
				layout_2.addView(stoparray[tab][count[tab]]);
				stoparray[tab][count[tab]].setLayoutParams(params_2);

				textarray[tab][count[tab]]
						.setText("" + etxt_name.getText());
				textarray[tab][count[tab]].setTextSize(20);
				textarray[tab][count[tab]].setTextColor(Color.BLACK);
				textarray[tab][count[tab]].setGravity(Gravity.CENTER);
				timearray[tab][count[tab]].setText(etxt_min.getText()
						+ "min " + etxt_sec.getText() + "sec");
				timearray[tab][count[tab]].setGravity(Gravity.CENTER);
				timearray[tab][count[tab]].setTextSize(20);
				timearray[tab][count[tab]].setTextColor(Color.BLACK);

				rearray[tab][count[tab]].setBackgroundResource(R.drawable.edit_btn);
				cleararray[tab][count[tab]]
						.setBackgroundResource(R.drawable.delete_btn);
				playarray[tab][count[tab]]
						.setBackgroundResource(R.drawable.start_btn);
				stoparray[tab][count[tab]].setBackgroundResource(R.drawable.stop_btn); 

				up_btn[tab][count[tab]].setBackgroundResource(R.drawable.up_btn);
				down_btn[tab][count[tab]].setBackgroundResource(R.drawable.down_btn);

				namearray[tab][count[tab]] = etxt_name.getText().toString();
				min[tab][count[tab]] = Integer.parseInt(etxt_min.getText()
						.toString());
				sec[tab][count[tab]] = Integer.parseInt(etxt_sec.getText()
						.toString());

				// Stores the row at position count; e.g. with rows 0 to 2 the new row gets count 3
				// and count[tab] becomes 4 below.
				db = dbHelper.getWritableDatabase();
				sql = String.format("INSERT INTO "+sql_tab[tab]+" VALUES('%d',?,'%d','%d');",
						count[tab],
						min[tab][count[tab]], sec[tab][count[tab]]);
				db.execSQL(sql, new Object[] { namearray[tab][count[tab]] });

				button(count[tab],tab);
				count[tab]++;
			}
			break;
		// Drops any pending edit so the next confirm adds a row instead of rewriting one.
		case R.id.btn_cancel:
			if (restate[tab] != -1) {
				restate[tab] = -1;
			}
			layout_tinpor.setVisibility(View.GONE);
			tabHost.setVisibility(View.VISIBLE);

			break;
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		sound.release();
		dbHelper.close();
		dbstateHelper.close();
	}

	/**
	 * Shows the full-screen ad only once it has finished loading; otherwise nothing is shown.
	 */
	private void displayInterstitial() {
		if(interstitial.isLoaded()){
			interstitial.show();
		}
	}

	/**
	 * Called the first time each id is shown; the activity keeps and reuses the dialog, so both
	 * read tab and count when clicked rather than when built. Unknown ids give null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DELETEDIALOG:
			dialog = deleteDialog();
			break;
		case QUITDIALOG:
			dialog = quitDialog();
			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * The negative button carries the delete action and the positive one cancels. Delete moves
	 * every later row's data up one position and then drops the last position, so views and
	 * listener positions stay put.
	 */
	private Dialog deleteDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("삭제하시겠습니까? \n(Do you want to delete this timer?)")
				.setTitle("삭제(Delete)")
				.setCancelable(false)
				.setNegativeButton("삭제(Delete)",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Example with rows A, B, C and B marked: position 1 takes C, the
								// table row with count 2 is deleted, position 2's layout is hidden
								// and count becomes 2.
								for(int i=0;i<count[tab];i++)
								{
									if (clearstate[tab][i]) {
										// Every row from here on moves or goes, so each is stopped and
										// takes its stored duration, as its stop button does: no timer
										// thread counts down another entry's time, and no counted-down
										// time is copied into the table.
										db = dbHelper.getReadableDatabase();
										sql = "SELECT * FROM " + sql_tab[tab] + " WHERE count>=?;";
										Cursor cursor = db.rawQuery(sql, new String[] { "" + i });
										while (cursor.moveToNext()) {
											int row = cursor.getInt(0);
											min[tab][row] = cursor.getInt(2);
											sec[tab][row] = cursor.getInt(3);
											timearray[tab][row].setText(min[tab][row] + "min "
													+ sec[tab][row] + "sec");
											timearray[tab][row].setTextColor(Color.BLACK);
											playarray[tab][row].setBackgroundResource(R.drawable.start_btn);
											if (playstate[tab][row]) {
												stopstate[tab][row] = true;
												playstate[tab][row] = false;
											}
										}
										cursor.close();
										// shift every following entry up by one row
										for (int j = i; j < count[tab] - 1; j++) {
											db = dbHelper.getWritableDatabase();
											sql = "UPDATE "+sql_tab[tab]+" SET name=?"
													+ ",min='" + min[tab][j + 1]
													+ "',sec='"
													+ sec[tab][j + 1]
													+ "' WHERE count=" + j + ";";
											db.execSQL(sql, new Object[] { namearray[tab][j + 1] });

											textarray[tab][j]
													.setText(""
															+ textarray[tab][j + 1]
																	.getText());
											timearray[tab][j]
													.setText(""
															+ timearray[tab][j + 1]
																	.getText());

											namearray[tab][j] = namearray[tab][j + 1];
											min[tab][j] = min[tab][j + 1];
											sec[tab][j] = sec[tab][j + 1];
										}
										clearstate[tab][i] = false;
									} 
								}
								
								// The last position now repeats the one before it, or is the
								// deleted row itself when the last row was chosen, so it leaves
								// the table and its views are blanked.
								db = dbHelper.getReadableDatabase();
								sql = "DELETE FROM "+sql_tab[tab]+" WHERE count="
										+ (count[tab] - 1) + ";";
								db.execSQL(sql);

								textarray[tab][count[tab] - 1].setText("");
								timearray[tab][count[tab] - 1].setText("");

								namearray[tab][count[tab] - 1] = "";
								min[tab][count[tab] - 1] = 0;
								sec[tab][count[tab] - 1] = 0;

								// The hidden layout stays in the tab's container; a later insert
								// at this position builds fresh views.
								layoutarray[tab][count[tab] - 1]
										.setVisibility(View.GONE);

								count[tab]--;
							}
						})
				.setPositiveButton("취소(Cancel)",
						new DialogInterface.OnClickListener() {
							// Unmarks the row so a later delete does not remove it as well.
							public void onClick(DialogInterface dialog, int id) {
								for(int i=0;i<count[tab];i++)
									if (clearstate[tab][i]) {
										clearstate[tab][i] = false;
									}
								
								dialog.cancel();
							}
						});
		return builder.create();
	}
	

	/**
	 * Same button layout as the delete dialog: negative quits and positive cancels.
	 */
	private Dialog quitDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("종료하시겠습니까? \n (Are you sure you want to quit ?)")
				.setTitle("종료(Quit)")
				.setCancelable(false)
				.setNegativeButton("종료(Quit)",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Timers run on their own tab, so those of every tab are stopped.
								for(int j=0;j<4;j++)
									for(int i=0;i<count[j];i++)
										stopstate[j][i] = true;

								// Removes any alarm notification still shown before the activity
								// closes.
								mNM.cancel(7777);

								finish();
							}
						})
				.setPositiveButton("취소(Cancel)",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		return builder.create();
	}

	/**
	 * Wires one row's listeners. index and tabSlot are fixed when the row is built and stay
	 * meaningful because delete and reorder move data between rows, not the rows themselves.
	 */
	public void button(final int index, final int tabSlot) {

		up_btn[tabSlot][index].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Re-reads the table first so the swap writes stored durations, not counted-down
				// ones, and count matches the stored rows.
				db = dbHelper.getReadableDatabase();
				sql = "SELECT * FROM " + sql_tab[tabSlot] + ";";
				Cursor cursor = db.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					count[tabSlot] = cursor.getInt(0);
					namearray[tabSlot][count[tabSlot]] = cursor.getString(1);
					min[tabSlot][count[tabSlot]] = cursor.getInt(2);
					sec[tabSlot][count[tabSlot]] = cursor.getInt(3);
					count[tabSlot]++;
				}
				cursor.close();
				String text;
				// Position 0 has nothing above it, so only the refresh and the stop below run.
				if (index >= 1) {
					// swap this row with the one above it
					text = namearray[tabSlot][index - 1];
					int min_ex, sec_ex;

					min_ex = min[tabSlot][index - 1];
					sec_ex = sec[tabSlot][index - 1];

					db = dbHelper.getWritableDatabase();
					// SQLite evaluates the WHERE text: for index 3 it reads count=3-1, row 2. This
					// row's data moves up first, then the saved data of the row above comes down.
					sql = "UPDATE "+sql_tab[tabSlot]+" SET name=?"
									+ ",min='" + min[tabSlot][index]
									+ "',sec='" + sec[tabSlot][index]
									+ "' WHERE count=" + index + "-1;";
					db.execSQL(sql, new Object[] { namearray[tabSlot][index] });

					db = dbHelper.getWritableDatabase();
					sql = "UPDATE "+sql_tab[tabSlot]+" SET name=?"
							+ ",min='" + min_ex + "',sec='" + sec_ex
							+ "' WHERE count=" + index + ";";
					db.execSQL(sql, new Object[] { text });

				}
				
				// Reloads the table and rewrites every row's text, so both swapped rows show their
				// stored values.
				db = dbHelper.getReadableDatabase();
				sql = "SELECT * FROM " + sql_tab[tabSlot] + ";";
				Cursor cursor2 = db.rawQuery(sql, null);
				while (cursor2.moveToNext()) {
					count[tabSlot] = cursor2.getInt(0);
					namearray[tabSlot][count[tabSlot]] = cursor2.getString(1);
					min[tabSlot][count[tabSlot]] = cursor2.getInt(2);
					sec[tabSlot][count[tabSlot]] = cursor2.getInt(3);

					textarray[tabSlot][count[tabSlot]]
							.setText(""
									+ namearray[tabSlot][count[tabSlot]]);
					timearray[tabSlot][count[tabSlot]]
							.setText(min[tabSlot][count[tabSlot]] + "min "
									+ sec[tabSlot][count[tabSlot]] + "sec");
					count[tabSlot]++;
				}
				cursor2.close();
				// The view stays put but now shows the other entry, so a countdown on it is
				// stopped.
				if (playstate[tabSlot][index]) {
					stopstate[tabSlot][index] = true;
					playstate[tabSlot][index] = false;
				}
				timearray[tabSlot][index].setTextColor(Color.BLACK);
				playarray[tabSlot][index].setBackgroundResource(R.drawable.start_btn);
				// The row it swapped with moved too, so a timer running there is stopped as well.
				if (index >= 1 && playstate[tabSlot][index - 1]) {
					stopstate[tabSlot][index - 1] = true;
					playstate[tabSlot][index - 1] = false;
					timearray[tabSlot][index - 1].setTextColor(Color.BLACK);
					playarray[tabSlot][index - 1].setBackgroundResource(R.drawable.start_btn);
				}


			}

		});

		down_btn[tabSlot][index].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirror of the up listener, swapping with the row below.
				db = dbHelper.getReadableDatabase();
				sql = "SELECT * FROM " + sql_tab[tabSlot] + ";";
				Cursor cursor = db.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					count[tabSlot] = cursor.getInt(0);
					namearray[tabSlot][count[tabSlot]] = cursor.getString(1);
					min[tabSlot][count[tabSlot]] = cursor.getInt(2);
					sec[tabSlot][count[tabSlot]] = cursor.getInt(3);
					count[tabSlot]++;
				}
				cursor.close();
				String text;
				// The last row has nothing below it; e.g. with 4 rows only positions 0 to 2 swap.
				if (index < count[tabSlot]-1) {
					// swap this row with the one below it
					text = namearray[tabSlot][index + 1];
					int min_ex, sec_ex;

					min_ex = min[tabSlot][index + 1];
					sec_ex = sec[tabSlot][index + 1];

					db = dbHelper.getWritableDatabase();
					// For index 1 the WHERE reads count=1+1, row 2.
					sql = "UPDATE "+sql_tab[tabSlot]+" SET name=?,min='"
							+ min[tabSlot][index] + "',sec='" + sec[tabSlot][index] + "' WHERE count="
							+ index + "+1;";
					db.execSQL(sql, new Object[] { namearray[tabSlot][index] });

					db = dbHelper.getWritableDatabase();
					sql = "UPDATE "+sql_tab[tabSlot]+" SET name=?,min='" + min_ex
							+ "',sec='" + sec_ex + "' WHERE count=" + index + ";";
					db.execSQL(sql, new Object[] { text });

				} 
				
				db = dbHelper.getReadableDatabase();
				sql = "SELECT * FROM " + sql_tab[tabSlot] + ";";
				Cursor cursor2 = db.rawQuery(sql, null);
				while (cursor2.moveToNext()) {
					count[tabSlot] = cursor2.getInt(0);
					namearray[tabSlot][count[tabSlot]] = cursor2.getString(1);
					min[tabSlot][count[tabSlot]] = cursor2.getInt(2);
					sec[tabSlot][count[tabSlot]] = cursor2.getInt(3);

					textarray[tabSlot][count[tabSlot]]
							.setText(""
									+ namearray[tabSlot][count[tabSlot]]);
					timearray[tabSlot][count[tabSlot]]
							.setText(min[tabSlot][count[tabSlot]] + "min "
									+ sec[tabSlot][count[tabSlot]] + "sec");
					count[tabSlot]++;
				}
				cursor2.close();
				
				if (playstate[tabSlot][index]) {
					stopstate[tabSlot][index] = true;
					playstate[tabSlot][index] = false;
				}
				timearray[tabSlot][index].setTextColor(Color.BLACK);
				playarray[tabSlot][index].setBackgroundResource(R.drawable.start_btn);
				// The row it swapped with moved too, so a timer running there is stopped as well.
				if (index < count[tabSlot] - 1 && playstate[tabSlot][index + 1]) {
					stopstate[tabSlot][index + 1] = true;
					playstate[tabSlot][index + 1] = false;
					timearray[tabSlot][index + 1].setTextColor(Color.BLACK);
					playarray[tabSlot][index + 1].setBackgroundResource(R.drawable.start_btn);
				}
			}

		});

		// Stops the row's countdown, opens the form filled with the stored minutes and seconds and
		// the in-memory name, and records the position in restate so confirm rewrites this row.
		rearray[tabSlot][index].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (playstate[tabSlot][index]) {
					stopstate[tabSlot][index] = true;
					playstate[tabSlot][index] = false;
				}
				playarray[tabSlot][index].setBackgroundResource(R.drawable.start_btn);
				
				timearray[tabSlot][index].setTextColor(Color.BLACK);

				layout_tinpor.setVisibility(View.VISIBLE);
				tabHost.setVisibility(View.GONE);
				layout_menu.setVisibility(View.GONE);

				db = dbHelper.getReadableDatabase();
				sql = "SELECT * FROM " + sql_tab[tabSlot] + ";";
				Cursor cursor = db.rawQuery(sql, null);

				while (cursor.moveToNext()) {
					// If no stored row has this position, the form keeps its earlier text and
					// restate is left as it was.
					if (cursor.getInt(0) == index) {
						min[tabSlot][index] = cursor.getInt(2);
						sec[tabSlot][index] = cursor.getInt(3);

						etxt_name.setText("" + namearray[tabSlot][index]);
						etxt_min.setText("" + min[tabSlot][index]);
						etxt_sec.setText("" + sec[tabSlot][index]);
						restate[tabSlot] = index;
					}
				}
				cursor.close();
			}
		});
		// Marks this row and opens the delete dialog, which removes the marked rows of the visible
		// tab.
		cleararray[tabSlot][index].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clearstate[tabSlot][index] = true;
				showDialog(DELETEDIALOG);
			}
		});

		// A start flags the row and starts a thread for the tab, which runs the row from its
		// in-memory time, so after a pause it resumes where it left off. A second press pauses by
		// asking the thread to stop, leaving min and sec at the remaining time.
		playarray[tabSlot][index].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!playstate[tabSlot][index]) {
					timerstate[tabSlot][index] = true;
					playstate[tabSlot][index] = true;
					playarray[tabSlot][index].setBackgroundResource(R.drawable.pause_btn);			
					
					TimerThread timerthread = new TimerThread(tabSlot);
					timerthread.start();
	
				} else if (playstate[tabSlot][index]) {
					stopstate[tabSlot][index] = true;
					playstate[tabSlot][index] = false;
					playarray[tabSlot][index].setBackgroundResource(R.drawable.start_btn);
				}
			}
		});

		// Cancels the shared alarm notification, restores the stored duration and stops a running
		// countdown, so unlike pause the next start begins from the full time.
		stoparray[tabSlot][index].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mNM.cancel(7777);
				
				db = dbHelper.getReadableDatabase();
				sql = "SELECT * FROM " + sql_tab[tabSlot] + ";";
				Cursor cursor = db.rawQuery(sql, null);

				while (cursor.moveToNext()) {
					if (cursor.getInt(0) == index) {
						min[tabSlot][index] = cursor.getInt(2);
						sec[tabSlot][index] = cursor.getInt(3);

						timearray[tabSlot][index].setText(min[tabSlot][index]
								+ "min " + sec[tabSlot][index] + "sec");

						if (playstate[tabSlot][index]) {
							stopstate[tabSlot][index] = true;
							playstate[tabSlot][index] = false;
						}
						
						timearray[tabSlot][index].setTextColor(Color.BLACK);
						playarray[tabSlot][index].setBackgroundResource(R.drawable.start_btn);

					}
				}
				cursor.close();
			}
		});
	}

	/**
	 * Started once per play press; it counts down the flagged rows of its tab one after another
	 * and ends when each has finished or been stopped.
	 */
	class TimerThread extends Thread {
		// The tab of the row the thread was started for, kept when the visible tab changes.
		final int tab;

		TimerThread(int tab) {
			this.tab = tab;
		}

		@Override
		public void run() {

			Vibrator vibrator;
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

			// Each thread walks every row of its tab but runs only rows whose timerstate
			// was set by a play press. Clearing timerstate on the first tick means a row is picked
			// up by one thread per press.
			for (int i = 0; i < count[tab]; i++) {
				if (timerstate[tab][i]) {
					do {
						timerstate[tab][i] = false;
						
						// Shows the current time before the first sleep, so the row updates as
						// soon as play is pressed.
						TimerText(i, Integer.toString(min[tab][i]),
								Integer.toString(sec[tab][i]));
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
						}

						// Checked after the sleep, so a pause or stop takes effect within one
						// second and leaves the shown time as it was.
						if (stopstate[tab][i]) {
							stopstate[tab][i] = false;
							break;
						}

						// The alarm fires on the tick that removes the last second: 0 min 5 sec
						// alarms on the fifth tick and ends on the sixth, while a row started at 0
						// min 0 sec ends on its first tick without an alarm.
						if (sec[tab][i] == 1 && min[tab][i] == 0) {

							// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent
							// and replaces its extras, so the notification opens AlarmActivity
							// with the name of the latest row to finish.
							PendingIntent alarmIntent = PendingIntent
									.getActivity(
											getApplicationContext(),
											0,
											new Intent(
													getApplicationContext(),
													AlarmActivity.class)
													.putExtra("name", namearray[tab][i]),
											PendingIntent.FLAG_UPDATE_CURRENT);

							mNoti = new NotificationCompat.Builder(
									getApplicationContext())
									.setContentTitle("Timer Player")
									.setContentText(namearray[tab][i] + "Timer End!!")
									.setSmallIcon(R.drawable.icon)
									.setTicker(namearray[tab][i]+ "Timer End!!")
									.setAutoCancel(true)
									.setContentIntent(alarmIntent).build();

							mNM.notify(7777, mNoti);
							
							if (soundstate == 0) {
								sound.play(soundinfor, 1, 1, 0, 0, 1);
							}

							if (vibrationstate == 0) {
								vibrator.vibrate(1000);
							}
						}

						// Borrowing a minute sets sec to 60 so the decrement below leaves 59; e.g.
						// 2 min 0 sec becomes 1 min 59 sec after one tick.
						if (sec[tab][i] <= 0 && min[tab][i] != 0) {
							min[tab][i]--;
							TimerText(i, Integer.toString(min[tab][i]),
									Integer.toString(sec[tab][i]));
							sec[tab][i] = 60;
						} else if (sec[tab][i] == 0 && min[tab][i] == 0) {
							playstate[tab][i] = false;
							final int row = i;
							handler.post(new Runnable() {
								@Override
								public void run() {
									playarray[tab][row].setBackgroundResource(R.drawable.start_btn);
								}
							});
							break;
						}

						sec[tab][i]--;
						TimerText(i, Integer.toString(min[tab][i]),
								Integer.toString(sec[tab][i]));

					} while (true);
				}
			}
		}

		/**
		 * Posts the text to the main thread. The colour comes from the arrays at the moment the
		 * runnable runs, not from the strings passed, which is why the fields are reached through
		 * MainActivity.this past the parameter names: red once the row has 0 minutes and no
		 * seconds left, black otherwise.
		 */
		public void TimerText(final int index, final String min, final String sec) {

			handler.post(new Runnable() {
				@Override
				public void run() {
					
					timearray[tab][index].setText(min + "min " + sec + "sec");
					if (MainActivity.this.sec[tab][index] <= 0
							&& MainActivity.this.min[tab][index] == 0)
						timearray[tab][index].setTextColor(Color.RED);
					else
						timearray[tab][index].setTextColor(Color.BLACK);

				}
			});
		}
	}
}
