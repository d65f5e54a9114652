/*
 * Runs a six-wheel number draw, showing the user's six picks from SessionManager next to wheels
 * that spin and stop on the drawn numbers. onCreate parses the result string, sets each wheel to
 * its number, starts the wheel sounds and posts two delayed messages to TaskPbrHandler.
 * START_WHEEL spins the wheels with staggered durations, and DISPLAY_RESULT later calls
 * updateStatus, which highlights matching picks, plays the alert and fades in the message.
 * drawnNosArr, message and mSoundPool are the state these steps share, and onPause releases the
 * pool, so the alert is skipped if the screen was paused before the result.
 */
package com.ralvatix.ice.powerball;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvatix.ice.R;
import com.ralvatix.ice.utilities.SessionManager;
import com.ralvatix.ice.widgets.wheelpicker.WheelView;
import com.ralvatix.ice.widgets.wheelpicker.adapters.NumericWheelAdapter;

public class PowerBallResultActivity1 extends Activity {
	private String result = "";
	FrameLayout frameLayoutBallSelectedNo1, frameLayoutBallSelectedNo2, frameLayoutBallSelectedNo3, frameLayoutBallSelectedNo4, frameLayoutBallSelectedNo5, frameLayoutBallSelectedNo;
	private FrameLayout frameLayoutPbr;
	private SessionManager smsp;
	private final int BALL1 = 1, BALL2 = 2, BALL3 = 3, BALL4 = 4, BALL5 = 5, BALL6 = 6;
	private TextView textviewPowerBallSelectedNo1, textviewPowerBallSelectedNo2, textviewPowerBallSelectedNo3, textviewPowerBallSelectedNo4, textviewPowerBallSelectedNo5, textviewPowerBallSelectedNo, textViewMessage;

	/**
	 * Message codes for TaskPbrHandler, set apart from the BALL values so the switch can tell them
	 * apart.
	 */
	private final int START_WHEEL = 7, DISPLAY_RESULT = 8;
	private SoundPool mSoundPool;
	private int mSoundIdWheel, mSoundIdWheelFinish, mSoundIdWheelAlert;

	/**
	 * Set by the "viewResult" extra to replay a draw with shorter timings and one sound repeat.
	 */
	private boolean viewResult;
	private String[] drawnNosArr;
	private String message = "";

	/**
	 * Each wheel spins 5000 ms longer than the one before, so they stop one after another. The
	 * replay timings below keep the same order with 3000 ms steps. The result shows once the last
	 * wheel, which starts 100 ms in, has stopped.
	 */
	private int wheel1Speed = 14000, wheel2Speed = 19000, wheel3Speed = 24000, wheel4Speed = 29000, wheel5Speed = 34000, wheel6Speed = 39000;
	/**
	 * soundPoolRepeat is SoundPool's loop count, so 2 plays each wheel sound three times and 1
	 * plays it twice.
	 */
	private int TIME_TO_DISPLAY_RESULT = 40000, soundPoolRepeat = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_power_ball_result1);
		// Session class instance
		smsp = SessionManager.getInstance(this);

		textviewPowerBallSelectedNo1 = (TextView) findViewById(R.id.textviewPowerBallSelectedNo1);
		textviewPowerBallSelectedNo2 = (TextView) findViewById(R.id.textviewPowerBallSelectedNo2);
		textviewPowerBallSelectedNo3 = (TextView) findViewById(R.id.textviewPowerBallSelectedNo3);
		textviewPowerBallSelectedNo4 = (TextView) findViewById(R.id.textviewPowerBallSelectedNo4);
		textviewPowerBallSelectedNo5 = (TextView) findViewById(R.id.textviewPowerBallSelectedNo5);
		textviewPowerBallSelectedNo = (TextView) findViewById(R.id.textviewPowerBallSelectedNo);


		frameLayoutBallSelectedNo1 = (FrameLayout) findViewById(R.id.frameLayoutBallSelectedNo1);
		frameLayoutBallSelectedNo2 = (FrameLayout) findViewById(R.id.frameLayoutBallSelectedNo2);
		frameLayoutBallSelectedNo3 = (FrameLayout) findViewById(R.id.frameLayoutBallSelectedNo3);
		frameLayoutBallSelectedNo4 = (FrameLayout) findViewById(R.id.frameLayoutBallSelectedNo4);
		frameLayoutBallSelectedNo5 = (FrameLayout) findViewById(R.id.frameLayoutBallSelectedNo5);
		frameLayoutBallSelectedNo = (FrameLayout) findViewById(R.id.frameLayoutBallSelectedNo);
		frameLayoutPbr = (FrameLayout) findViewById(R.id.frameLayoutPbr);
		textViewMessage = (TextView) findViewById(R.id.textViewMessage);
		textViewMessage.setVisibility(View.GONE);


		textviewPowerBallSelectedNo1.setText(smsp.getKEY_POWERBALL1() + "");
		textviewPowerBallSelectedNo2.setText(smsp.getKEY_POWERBALL2() + "");
		textviewPowerBallSelectedNo3.setText(smsp.getKEY_POWERBALL3() + "");
		textviewPowerBallSelectedNo4.setText(smsp.getKEY_POWERBALL4() + "");
		textviewPowerBallSelectedNo5.setText(smsp.getKEY_POWERBALL5() + "");
		textviewPowerBallSelectedNo.setText(smsp.getKEY_POWERBALL() + "");

		Bundle b = getIntent().getExtras();
		if (b != null) {
			result = b.getString("result");
			viewResult = b.getBoolean("viewResult");
		}
		if (result == null) {
			result = smsp.getKEY_POWERBALL_RESULT();
		}
		if(viewResult){
			wheel1Speed=3000;
			wheel2Speed=6000;
			wheel3Speed=9000;
			wheel4Speed=12000;
			wheel5Speed=15000;
			wheel6Speed=18000;

			TIME_TO_DISPLAY_RESULT=19000;
			soundPoolRepeat = 1;
		}

		// For example, "x@@5@12@23@34@45@9@@You won" splits into three parts, so finalResult is
		// "5@12@23@34@45@9" and message is "You won". Without a second part, finalResult stays
		// empty, its split gives one element, and no wheels are set up or scheduled.
		if (result != null && result.contains("@@")) {
			String finalResult = "";
			String[] resultArr = result.split("@@");
			if (resultArr.length > 1)
				finalResult = resultArr[1];

			if (resultArr.length == 3)
				message = resultArr[2];
			// The six wheels need six drawn numbers.
			if (finalResult != null && finalResult.split("@").length >= 6) {
				drawnNosArr = finalResult.split("@");
				initWheel(R.id.wheelView1, drawnNosArr[0]);
				initWheel(R.id.wheelView2, drawnNosArr[1]);
				initWheel(R.id.wheelView3, drawnNosArr[2]);
				initWheel(R.id.wheelView4, drawnNosArr[3]);
				initWheel(R.id.wheelView5, drawnNosArr[4]);
				initWheel(R.id.wheelView, drawnNosArr[5]);

				playSound();

				// The handler is created here on the main thread, so its messages run on the UI
				// thread and may touch views.
				TaskPbrHandler mHandler = new TaskPbrHandler();
				mHandler.sendEmptyMessageDelayed(START_WHEEL, 100);
				mHandler.sendEmptyMessageDelayed(DISPLAY_RESULT, TIME_TO_DISPLAY_RESULT);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void playSound() {

		try {
			if (mSoundPool == null) {

				// play sound when results are published
				if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
					SoundPool.Builder poolBuilder = new SoundPool.Builder();
					poolBuilder.setMaxStreams(5);
					mSoundPool = poolBuilder.build();
				} else {
					mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
				}

				mSoundIdWheel = mSoundPool.load(this, R.raw.wheel_sound, 1);
				mSoundIdWheelFinish = mSoundPool.load(this, R.raw.wheel_sound_finish, 1);
				mSoundIdWheelAlert = mSoundPool.load(this, R.raw.alert_powerball, 1);

				// SoundPool calls this after each sample finishes loading, and the wheel sounds
				// are started from here rather than right after load because a sample cannot play
				// before it has loaded.
				mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
					@Override
					public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

						int streamVolume1 = 1;
						int streamVolume2 = 1;
						mSoundPool.play(mSoundIdWheel, streamVolume1, streamVolume1, 1, soundPoolRepeat, 1f);
						mSoundPool.play(mSoundIdWheelFinish, streamVolume2, streamVolume2, 1, soundPoolRepeat, 1f);

					}
				});
			}
		} catch (Exception e) {

		}
	}

	@Override
	protected void onPause() {
		// Unloads and releases the pool, then nulls it so updateStatus skips the alert. playSound
		// is called only from onCreate, so resuming does not bring the sounds back.
		if (mSoundPool != null) {
			mSoundPool.unload(mSoundIdWheel);
			mSoundPool.unload(mSoundIdWheelFinish);
			mSoundPool.unload(mSoundIdWheelAlert);
			mSoundPool.release();
			mSoundPool = null;
		}
		super.onPause();
	}

	public class TaskPbrHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case START_WHEEL:
				// The last wheel holds the powerball and gets the red foreground before spinning.
				WheelView counter = (WheelView) findViewById(R.id.wheelView);
				counter.setWheelForeground(R.drawable.wheel_val_red);

				// Every wheel starts at once, and only the duration differs, so the wheels stop in
				// order from the first to the powerball wheel.
				mixWheel(R.id.wheelView1, wheel1Speed);
				mixWheel(R.id.wheelView2, wheel2Speed);
				mixWheel(R.id.wheelView3, wheel3Speed);
				mixWheel(R.id.wheelView4, wheel4Speed);
				mixWheel(R.id.wheelView5, wheel5Speed);
				mixWheel(R.id.wheelView, wheel6Speed);
				break;

			case DISPLAY_RESULT:
				updateStatus();
				break;
			}
		}
	}

	/**
	 * Each drawn entry must be an integer string, since Integer.parseInt throws on anything else.
	 */
	private void updateStatus() {
		if (drawnNosArr != null) {
			if (drawnNosArr.length > 0) {
				for (int i = 0; i < drawnNosArr.length; i++) {
					int cur = Integer.parseInt(drawnNosArr[i]);
					// The last drawn number is the powerball and is matched only against the
					// powerball pick; the others only against the five regular picks.
					if (i == drawnNosArr.length - 1) {
						if (smsp.getKEY_POWERBALL() == cur) {
							frameLayoutBallSelectedNo.setBackgroundResource(R.drawable.shape4);
						}
					} else if (smsp.getKEY_POWERBALL1() == cur) {
						frameLayoutBallSelectedNo1.setBackgroundResource(R.drawable.shape4);
					} else if (smsp.getKEY_POWERBALL2() == cur) {
						frameLayoutBallSelectedNo2.setBackgroundResource(R.drawable.shape4);
					} else if (smsp.getKEY_POWERBALL3() == cur) {
						frameLayoutBallSelectedNo3.setBackgroundResource(R.drawable.shape4);
					} else if (smsp.getKEY_POWERBALL4() == cur) {
						frameLayoutBallSelectedNo4.setBackgroundResource(R.drawable.shape4);
					} else if (smsp.getKEY_POWERBALL5() == cur) {
						frameLayoutBallSelectedNo5.setBackgroundResource(R.drawable.shape4);
					}
				}
			}
			if (mSoundPool != null) {
				int streamVolume3 = 1;
				mSoundPool.play(mSoundIdWheelAlert, streamVolume3, streamVolume3, 1, 0, 1f);
			}
		}
		textViewMessage.setText(message);
		textViewMessage.setVisibility(View.VISIBLE);
		// The message fades in over 1000 ms and is shown even when it is empty.
		Animation myFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
		myFadeInAnimation.setDuration(1000);
		textViewMessage.setAnimation(myFadeInAnimation);
	}

	private void mixWheel(int wheel, int scrollTimeMilis) {
		// Every wheel gets the same scroll value of 59, and only the duration passed in differs.
		int scrollPerMilisec = 59;

		WheelView currentWheel = getWheel(wheel);
		currentWheel.scroll(scrollPerMilisec, scrollTimeMilis);
	}

	/**
	 * The adapter lists 1 to 59, so a number maps to index number minus one: "12" selects item 11.
	 * Text that fails to parse leaves cur at 0, giving index -1.
	 */
	private void initWheel(int id, String text) {
		int cur = 0;
		try {
			cur = Integer.parseInt(text);
		} catch (Exception e) {
		}
		WheelView wheel = getWheel(id);
		wheel.setViewAdapter(new NumericWheelAdapter(this, 1, 59));
		wheel.setCurrentItem(cur - 1);
		wheel.setCyclic(true);
		// Disabled so the user cannot turn the wheel by hand.
		wheel.setEnabled(false);
	}

	private WheelView getWheel(int id) {
		return (WheelView) findViewById(id);
	}

	/**
	 * Returns true when res parses to a number equal to any of the five regular picks. The
	 * powerball pick is not checked, and text that does not parse returns false.
	 */
	private boolean checkMatch(String res) {
		boolean match = false;
		int cur;
		try {
			cur = Integer.parseInt(res);
			if (smsp.getKEY_POWERBALL1() == cur || smsp.getKEY_POWERBALL2() == cur || smsp.getKEY_POWERBALL3() == cur || smsp.getKEY_POWERBALL4() == cur || smsp.getKEY_POWERBALL5() == cur)
				match = true;
		} catch (Exception e) {
		}
		return match;
	}

}
