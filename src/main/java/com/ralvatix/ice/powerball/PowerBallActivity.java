/*
 * Lets the user pick five ball numbers and a power ball number from a wheel of 1 to 59, keeps each
 * pick in the SessionManager instance smsp, and sends the full set to a server through a
 * SendMessageThread. The field selectedBall, from 1 to 6, is the shared cursor: wheel changes, the
 * Next and Previous buttons and taps on a ball all read or move it, and
 * loadTheTextViewForSelectedNumber writes the wheel's number into the slot it names. The
 * highlighted slot follows the cursor through startAnimateABall and stopAnimateABall. A SoundPool
 * is built in onResume and released in onPause, and the Next button is enabled when its sound
 * finishes loading. Play only goes ahead once all six stored values are nonzero.
 */
package com.ralvatix.ice.powerball;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvatix.ice.R;
import com.ralvatix.ice.main.MainActivity;
import com.ralvatix.ice.socketconnection.SendMessageThread;
import com.ralvatix.ice.utilities.NetworkUtils;
import com.ralvatix.ice.utilities.SessionManager;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.ralvatix.ice.widgets.wheelpicker.OnWheelChangedListener;
import com.ralvatix.ice.widgets.wheelpicker.WheelView;
import com.ralvatix.ice.widgets.wheelpicker.adapters.NumericWheelAdapter;

/**
 * Slots 1 to 5 map to textviewPowerBall1..5 and linearLayoutPowerBall1..5, and slot 6 maps to
 * textviewPowerBall and linearLayoutPowerBall, which is bound to the layout id
 * linearLayoutPowerBall6.
 */
public class PowerBallActivity extends AppCompatActivity {
    private TextView textviewPowerBall1;
    private FrameLayout linearLayoutPowerBall1, linearLayoutPowerBall2, linearLayoutPowerBall3, linearLayoutPowerBall4, linearLayoutPowerBall5, linearLayoutPowerBall;
    private TextView textviewPowerBall2;
    private TextView textviewPowerBall3;
    private TextView textviewPowerBall4;
    private TextView textviewPowerBall5;
    private TextView textviewPowerBall;
    /**
     * Current slot the wheel writes into, kept in the range 1 to 6 where 6 is the power ball; it
     * starts at 1 to match the highlight started when slot 1's entry animation ends.
     */
    private int selectedBall = 1;
    private Button buttonNextBall, buttonPreviousBall, buttonPlay, buttonPbResultpage;
    /**
     * Holds the six picks; 0 is treated as "not chosen" by both the duplicate check and the Play
     * check.
     */
    SessionManager smsp;
    private SoundPool mSoundPool;
    private AudioManager mAudioManager;
    /**
     * Last animation drawable touched by startAnimateABall or stopAnimateABall; each call
     * overwrites it, so it does not track any one slot.
     */
    private AnimationDrawable frameAnimation;
    /**
     * Sample id returned by SoundPool.load in onResume; it is only valid for the pool that
     * produced it, which is recreated after every pause.
     */
    private int mSoundId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_powerball1);
        intilizeViews();
    }

    /**
     * Binds views, applies the font, fills the six balls from stored picks, starts the entry
     * animations and wires the wheel and the three buttons.
     */
    private void intilizeViews() {
        smsp = SessionManager.getInstance(PowerBallActivity.this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarPb);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setLogo(R.drawable.dfoelogo);
        toolbar.setLogoDescription("Win power ball");


        textviewPowerBall1 = (TextView) findViewById(R.id.textviewPowerBall1);
        textviewPowerBall2 = (TextView) findViewById(R.id.textviewPowerBall2);
        textviewPowerBall3 = (TextView) findViewById(R.id.textviewPowerBall3);
        textviewPowerBall4 = (TextView) findViewById(R.id.textviewPowerBall4);
        textviewPowerBall5 = (TextView) findViewById(R.id.textviewPowerBall5);
        textviewPowerBall = (TextView) findViewById(R.id.textviewPowerBall);

        linearLayoutPowerBall1 = (FrameLayout) findViewById(R.id.linearLayoutPowerBall1);
        linearLayoutPowerBall2 = (FrameLayout) findViewById(R.id.linearLayoutPowerBall2);
        linearLayoutPowerBall3 = (FrameLayout) findViewById(R.id.linearLayoutPowerBall3);
        linearLayoutPowerBall4 = (FrameLayout) findViewById(R.id.linearLayoutPowerBall4);
        linearLayoutPowerBall5 = (FrameLayout) findViewById(R.id.linearLayoutPowerBall5);
        linearLayoutPowerBall = (FrameLayout) findViewById(R.id.linearLayoutPowerBall6);

        buttonNextBall = (Button) findViewById(R.id.buttonNextBall);
        buttonPreviousBall = (Button) findViewById(R.id.buttonPreviousBall);
        buttonPlay = (Button) findViewById(R.id.buttonPlay);
        buttonPbResultpage = (Button) findViewById(R.id.buttonPbResultpage);
        final WheelView wheelViewPowerBallNumbers = (WheelView) findViewById(R.id.wheelViewPowerBallNumbers);
        TextView titleView = (TextView) findViewById(R.id.main_title);


        // One Typeface loaded from assets is shared by the title and all six ball labels.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/SkaterGirlsRock.ttf");
        titleView.setTypeface(typeface);
        textviewPowerBall1.setTypeface(typeface);
        textviewPowerBall2.setTypeface(typeface);
        textviewPowerBall3.setTypeface(typeface);
        textviewPowerBall4.setTypeface(typeface);
        textviewPowerBall5.setTypeface(typeface);
        textviewPowerBall.setTypeface(typeface);

        // Values are shown exactly as stored, so a slot never chosen shows "0" here rather than
        // the "?" that loadTheTextViewForSelectedNumber uses.
        textviewPowerBall1.setText(smsp.getKEY_POWERBALL1() + "");
        textviewPowerBall2.setText(smsp.getKEY_POWERBALL2() + "");
        textviewPowerBall3.setText(smsp.getKEY_POWERBALL3() + "");
        textviewPowerBall4.setText(smsp.getKEY_POWERBALL4() + "");
        textviewPowerBall5.setText(smsp.getKEY_POWERBALL5() + "");
        textviewPowerBall.setText(smsp.getKEY_POWERBALL() + "");

        // Each slot gets its own entry animation resource and duration (2000 ms for slots 1 to 3,
        // 1500 ms for slot 4, 1000 ms for slots 5 and 6); only the view, duration and animation
        // resource are used by doAnimateTrans.
        doAnimateTrans(linearLayoutPowerBall1, 750, 2000, "rotationX", R.anim.grow_from_topright_to_bottomleft);
        doAnimateTrans(linearLayoutPowerBall2, 0, 2000, "rotationX", R.anim.grow_from_top);
        doAnimateTrans(linearLayoutPowerBall3, -750, 2000, "rotationX", R.anim.grow_from_bottomright_to_topleft);
        doAnimateTrans(linearLayoutPowerBall4, 500, 1500, "rotationY", R.anim.grow_from_bottomright_to_topleft);
        doAnimateTrans(linearLayoutPowerBall5, -500, 1000, "rotationY", R.anim.grow_from_bottomleft_to_topright);
        doAnimateTrans(linearLayoutPowerBall, 0, 1000, "rotationX", R.anim.grow_from_bottom);
        // The wheel offers the numbers 1 to 59.
        wheelViewPowerBallNumbers.setViewAdapter(new NumericWheelAdapter(this, 1, 59));
        wheelViewPowerBallNumbers.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The code treats item index 0 as number 1, so index 58 gives 59; each wheel move
                // immediately tries to store the number in the current slot.
                int selectedNumber = wheelViewPowerBallNumbers.getCurrentItem() + 1;
                loadTheTextViewForSelectedNumber(selectedNumber);
            }
        });
        // Stores the wheel's number in the current slot before moving forward, so the number lands
        // in the slot being left; moving first would write it into the next slot instead.
        buttonNextBall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedNumber = wheelViewPowerBallNumbers.getCurrentItem() + 1;
                loadTheTextViewForSelectedNumber(selectedNumber);
                // false means forward, so slot 6 wraps to slot 1.
                moveSelectedPostionOfBall(false);
                playTheSound();
            }
        });
        // Same order as Next: store into the current slot, then step back, with slot 1 wrapping to
        // 6.
        buttonPreviousBall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedNumber = wheelViewPowerBallNumbers.getCurrentItem() + 1;
                loadTheTextViewForSelectedNumber(selectedNumber);
                moveSelectedPostionOfBall(true);
                playTheSound();
            }
        });
        // Validates the six picks, shows them for confirmation, and on Send posts them to the
        // server.
        buttonPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any slot still at 0 blocks sending and shows the "select all numbers" dialog
                // instead.
                if (smsp.getKEY_POWERBALL() != 0 && smsp.getKEY_POWERBALL1() != 0 && smsp.getKEY_POWERBALL2() != 0 && smsp.getKEY_POWERBALL3() != 0 && smsp.getKEY_POWERBALL4() != 0 && smsp.getKEY_POWERBALL5() != 0) {
                    // Display order is balls 1 to 5 then the power ball, for example
                    // "3,39,9,5,28,35"; the sent message puts the power ball first.
                    final String selectedNumbers = smsp.getKEY_POWERBALL1() + "," + smsp.getKEY_POWERBALL2() + "," + smsp.getKEY_POWERBALL3() + "," + smsp.getKEY_POWERBALL4() + "," + smsp.getKEY_POWERBALL5() + "," + smsp.getKEY_POWERBALL();
                    SweetAlertDialog sds = new SweetAlertDialog(PowerBallActivity.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("Selected Numbers !")
                            .setContentText(selectedNumbers)
                            .setConfirmText("Send")
                            .showCancelButton(true)
                            .setCancelText("back")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    // Sender identity comes from default shared preferences,
                                    // falling back to "0" for the mobile number and "Guest" for
                                    // the name when those keys are absent.
                                    SharedPreferences prefss = PreferenceManager.getDefaultSharedPreferences(PowerBallActivity.this);
                                    String mobile = prefss.getString("mobile_number", "0");
                                    String name = prefss.getString("name", "Guest");
                                    // Join message: powerBallJoin@@ip@@mobile@@name@@powerBall@@ball1@ball2@ball3@ball4@ball5
                                    String msg = "powerBallJoin@@" + NetworkUtils.getIPAddress() + "@@" + mobile + "@@" + name + "@@" + smsp.getKEY_POWERBALL() + "@@" + smsp.getKEY_POWERBALL1() + "@" + smsp.getKEY_POWERBALL2() + "@" + smsp.getKEY_POWERBALL3() + "@" + smsp.getKEY_POWERBALL4() + "@" + smsp.getKEY_POWERBALL5();
                                    // The send runs on its own thread started here, so the dialog
                                    // switches to "Sent!" right after start() and does not wait
                                    // for the server.
                                    SendMessageThread sendMessageThread = new SendMessageThread(PowerBallActivity.this, MainActivity.mServerIpaddress, msg, -1, false);
                                    sendMessageThread.setPriority(Thread.MAX_PRIORITY);
                                    sendMessageThread.start();
                                    // Reuses the same dialog as the confirmation; its OK button
                                    // now dismisses it and finishes this activity.
                                    sweetAlertDialog.setTitleText("Sent!")
                                            .setContentText("Your Numbers sent  !")
                                            .setConfirmText("OK")
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    sweetAlertDialog.dismiss();
                                                    finish();
                                                }
                                            })
                                            .changeAlertType(2);
                                }
                            });
                          sds.show();

                } else {
                    // Shown when at least one pick is missing; it only dismisses, leaving the
                    // picks and the cursor unchanged.
                    new SweetAlertDialog(PowerBallActivity.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("Power ball")
                            .setContentText("Please select all numbers !")
                            .setConfirmText("Ok")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        });
    }

    /**
     * The null check matters because the pool exists only between onResume and onPause.
     */
    private void playTheSound() {
        if (mSoundPool != null) {
            // Plays once at full volume on both channels with priority 1, no looping and normal
            // rate.
            mSoundPool.play(mSoundId, 1, 1, 1, 0, 1f);
        }
    }

    /**
     * Each case rejects a number already held by any of the other five slots, so all six picks
     * stay distinct. Example: slot 3 holds 7, the cursor is on slot 1 and the wheel shows 7; slot
     * 1 keeps its old value, or shows "?" if it is still 0. Otherwise the number is shown and
     * stored. A selectedBall outside 1 to 6 matches no case and nothing changes.
     */
    private void loadTheTextViewForSelectedNumber(int selectedNumber) {
        switch (selectedBall) {
            case 1:
                if (selectedNumber == smsp.getKEY_POWERBALL2() || selectedNumber == smsp.getKEY_POWERBALL3() || selectedNumber == smsp.getKEY_POWERBALL4() || selectedNumber == smsp.getKEY_POWERBALL5() || selectedNumber == smsp.getKEY_POWERBALL()) {
                    if (smsp.getKEY_POWERBALL1() == 0)
                        textviewPowerBall1.setText("?");
                } else {
                    textviewPowerBall1.setText(selectedNumber + "");
                    smsp.putKEY_POWERBALL1(selectedNumber);
                }
                break;
            case 2:
                if (selectedNumber == smsp.getKEY_POWERBALL1() || selectedNumber == smsp.getKEY_POWERBALL3() || selectedNumber == smsp.getKEY_POWERBALL4() || selectedNumber == smsp.getKEY_POWERBALL5() || selectedNumber == smsp.getKEY_POWERBALL()) {
                    if (smsp.getKEY_POWERBALL2() == 0)
                        textviewPowerBall2.setText("?");
                } else {
                    textviewPowerBall2.setText(selectedNumber + "");
                    smsp.putKEY_POWERBALL2(selectedNumber);
                }
                break;
            case 3:
                if (selectedNumber == smsp.getKEY_POWERBALL1() || selectedNumber == smsp.getKEY_POWERBALL2() || selectedNumber == smsp.getKEY_POWERBALL4() || selectedNumber == smsp.getKEY_POWERBALL5() || selectedNumber == smsp.getKEY_POWERBALL()) {
                    if (smsp.getKEY_POWERBALL3() == 0)
                        textviewPowerBall3.setText("?");
                } else {
                    textviewPowerBall3.setText(selectedNumber + "");
                    smsp.putKEY_POWERBALL3(selectedNumber);
                }
                break;
            case 4:
                if (selectedNumber == smsp.getKEY_POWERBALL1() || selectedNumber == smsp.getKEY_POWERBALL2() || selectedNumber == smsp.getKEY_POWERBALL3() || selectedNumber == smsp.getKEY_POWERBALL5() || selectedNumber == smsp.getKEY_POWERBALL()) {
                    if (smsp.getKEY_POWERBALL4() == 0)
                        textviewPowerBall4.setText("?");
                } else {
                    textviewPowerBall4.setText(selectedNumber + "");
                    smsp.putKEY_POWERBALL4(selectedNumber);
                }
                break;
            case 5:
                if (selectedNumber == smsp.getKEY_POWERBALL1() || selectedNumber == smsp.getKEY_POWERBALL2() || selectedNumber == smsp.getKEY_POWERBALL3() || selectedNumber == smsp.getKEY_POWERBALL4() || selectedNumber == smsp.getKEY_POWERBALL()) {
                    if (smsp.getKEY_POWERBALL5() == 0)
                        textviewPowerBall5.setText("?");
                } else {
                    textviewPowerBall5.setText(selectedNumber + "");
                    smsp.putKEY_POWERBALL5(selectedNumber);
                }
                break;
            case 6:
                if (selectedNumber == smsp.getKEY_POWERBALL1() || selectedNumber == smsp.getKEY_POWERBALL2() || selectedNumber == smsp.getKEY_POWERBALL3() || selectedNumber == smsp.getKEY_POWERBALL4() || selectedNumber == smsp.getKEY_POWERBALL5()) {
                    if (smsp.getKEY_POWERBALL() == 0)
                        textviewPowerBall.setText("?");
                } else {
                    textviewPowerBall.setText(selectedNumber + "");
                    smsp.putKEY_POWERBALL(selectedNumber);
                }
                break;
        }

    }

    /**
     * Dispatches on the clicked view's id: a ball sets the cursor to that slot, and the two
     * buttons open PowerBallResultActivity1.
     */
    public void onBallClick(View view) {
        switch (view.getId()) {

            case R.id.textviewPowerBall1:
                moveToSelectedPostion(1);
                break;
            case R.id.textviewPowerBall2:
                moveToSelectedPostion(2);
                break;
            case R.id.textviewPowerBall3:
                moveToSelectedPostion(3);
                break;
            case R.id.textviewPowerBall4:
                moveToSelectedPostion(4);
                break;
            case R.id.textviewPowerBall5:
                moveToSelectedPostion(5);
                break;
            case R.id.textviewPowerBall:
                moveToSelectedPostion(6);
                break;
            case R.id.buttonPbResultpage:
                // Passes the stored result string plus a viewResult flag set to true; the
                // sample-draw branch below passes no such flag.
                Intent intent = new Intent(PowerBallActivity.this, PowerBallResultActivity1.class);
                intent.putExtra("result", SessionManager.getInstance(PowerBallActivity.this).getKEY_POWERBALL_RESULT());
                intent.putExtra("viewResult", true);
                startActivity(intent);
                break;
            case R.id.button:
                 // Opens the result screen with a fixed sample draw
                 Intent intent2 = new Intent(PowerBallActivity.this, PowerBallResultActivity1.class);
                 intent2.putExtra("result", "powerBallDrawnNumber@@3@39@9@5@28@35@@Better Luck Next Time");
                 startActivity(intent2);
                break;

        }
    }

    /**
     * The pool is created only when absent, so a resume without a prior pause keeps the existing
     * pool and sound.
     */
    @Override
    protected void onResume() {
        if (mSoundPool == null) {
            // At most one stream plays at a time, on the music stream.
            mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            mSoundId = mSoundPool.load(this, R.raw.cash, 1);
            // Load completes asynchronously; status 0 means success, and only then is the Next
            // button enabled.
            mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    if (status == 0) {
                        buttonNextBall.setEnabled(true);
                    }
                }
            });
        }
        super.onResume();
    }

    /**
     * Unloads and releases the pool, then nulls it so playTheSound skips playback and onResume
     * builds a fresh pool and sample id.
     */
    @Override
    protected void onPause() {
        if (mSoundPool != null) {
            mSoundPool.unload(mSoundId);
            mSoundPool.release();
            mSoundPool = null;
        }
        super.onPause();

    }

    /**
     * Sets the cursor directly and restarts the highlight so exactly one of the six slots shows
     * it; any value other than 1 to 6 still sets the cursor but changes no highlight.
     */
    private void moveToSelectedPostion(int i) {
        selectedBall = i;
        switch (selectedBall) {
            case 1:
                startAnimateABall(linearLayoutPowerBall1);
                stopAnimateABall(linearLayoutPowerBall2);
                stopAnimateABall(linearLayoutPowerBall3);
                stopAnimateABall(linearLayoutPowerBall4);
                stopAnimateABall(linearLayoutPowerBall5);
                stopAnimateABall(linearLayoutPowerBall);
                break;
            case 2:
                stopAnimateABall(linearLayoutPowerBall1);
                startAnimateABall(linearLayoutPowerBall2);
                stopAnimateABall(linearLayoutPowerBall3);
                stopAnimateABall(linearLayoutPowerBall4);
                stopAnimateABall(linearLayoutPowerBall5);
                stopAnimateABall(linearLayoutPowerBall);
                break;
            case 3:
                stopAnimateABall(linearLayoutPowerBall1);
                stopAnimateABall(linearLayoutPowerBall2);
                startAnimateABall(linearLayoutPowerBall3);
                stopAnimateABall(linearLayoutPowerBall4);
                stopAnimateABall(linearLayoutPowerBall5);
                stopAnimateABall(linearLayoutPowerBall);
                break;
            case 4:
                stopAnimateABall(linearLayoutPowerBall1);
                stopAnimateABall(linearLayoutPowerBall2);
                stopAnimateABall(linearLayoutPowerBall3);
                startAnimateABall(linearLayoutPowerBall4);
                stopAnimateABall(linearLayoutPowerBall5);
                stopAnimateABall(linearLayoutPowerBall);
                break;
            case 5:
                stopAnimateABall(linearLayoutPowerBall1);
                stopAnimateABall(linearLayoutPowerBall2);
                stopAnimateABall(linearLayoutPowerBall3);
                stopAnimateABall(linearLayoutPowerBall4);
                startAnimateABall(linearLayoutPowerBall5);
                stopAnimateABall(linearLayoutPowerBall);
                break;
            case 6:
                stopAnimateABall(linearLayoutPowerBall1);
                stopAnimateABall(linearLayoutPowerBall2);
                stopAnimateABall(linearLayoutPowerBall3);
                stopAnimateABall(linearLayoutPowerBall4);
                stopAnimateABall(linearLayoutPowerBall5);
                startAnimateABall(linearLayoutPowerBall);
                break;
            default:
                break;
        }
    }

    /**
     * Steps the cursor one slot and moves the highlight with it, wrapping at both ends: forward 6
     * goes to 1, back 1 goes to 6.
     */
    private void moveSelectedPostionOfBall(boolean isPrevious) {
        switch (selectedBall) {
            case 1:
                if (isPrevious) {
                    selectedBall = 6;
                    stopAnimateABall(linearLayoutPowerBall1);
                    startAnimateABall(linearLayoutPowerBall);
                } else {
                    selectedBall = 2;
                    stopAnimateABall(linearLayoutPowerBall1);
                    startAnimateABall(linearLayoutPowerBall2);
                }
                break;
            case 2:
                if (isPrevious) {
                    selectedBall = 1;
                    stopAnimateABall(linearLayoutPowerBall2);
                    startAnimateABall(linearLayoutPowerBall1);
                } else {
                    selectedBall = 3;
                    stopAnimateABall(linearLayoutPowerBall2);
                    startAnimateABall(linearLayoutPowerBall3);
                }
                break;
            case 3:
                if (isPrevious) {
                    selectedBall = 2;
                    stopAnimateABall(linearLayoutPowerBall3);
                    startAnimateABall(linearLayoutPowerBall2);
                } else {
                    selectedBall = 4;
                    stopAnimateABall(linearLayoutPowerBall3);
                    startAnimateABall(linearLayoutPowerBall4);
                }
                break;
            case 4:
                if (isPrevious) {
                    selectedBall = 3;
                    stopAnimateABall(linearLayoutPowerBall4);
                    startAnimateABall(linearLayoutPowerBall3);

                } else {
                    selectedBall = 5;
                    stopAnimateABall(linearLayoutPowerBall4);
                    startAnimateABall(linearLayoutPowerBall5);
                }
                break;
            case 5:
                if (isPrevious) {
                    selectedBall = 4;
                    stopAnimateABall(linearLayoutPowerBall5);
                    startAnimateABall(linearLayoutPowerBall4);
                } else {
                    selectedBall = 6;
                    stopAnimateABall(linearLayoutPowerBall5);
                    startAnimateABall(linearLayoutPowerBall);
                }

                break;
            // In this case the cursor is updated after the highlight calls rather than before;
            // both calls take explicit views, so the order does not change which slot is
            // highlighted.
            case 6:
                if (isPrevious) {
                    stopAnimateABall(linearLayoutPowerBall);
                    startAnimateABall(linearLayoutPowerBall5);
                    selectedBall = 5;
                } else {
                    stopAnimateABall(linearLayoutPowerBall);
                    startAnimateABall(linearLayoutPowerBall1);
                    selectedBall = 1;
                }

                break;
        }

    }

    /**
     * Sets the animated background on the slot and starts it.
     */
    private void startAnimateABall(View linearLayout) {
        linearLayout.setBackgroundResource(R.drawable.anim_bg);
        frameAnimation = (AnimationDrawable) linearLayout.getBackground();
        frameAnimation.start();
    }


    /**
     * Sets and stops the animated background, then clears the background entirely, so the slot
     * shows no highlight afterward.
     */
    private void stopAnimateABall(View view) {
        view.setBackgroundResource(R.drawable.anim_bg);
        frameAnimation = (AnimationDrawable) view.getBackground();
        if (frameAnimation != null && frameAnimation.isRunning()) {
            frameAnimation.stop();

        }
        view.setBackgroundResource(0);
    }

    /**
     * Loads the animation resource, gives it the requested duration and a bounce interpolator, and
     * starts it on the view.
     */
    private void doAnimateTrans(final View view, int value, int duration, String rotation, int animation) {
        Animation myFadeTransAnimation = AnimationUtils.loadAnimation(getApplicationContext(), animation);
        myFadeTransAnimation.setDuration(duration);
        // Keeps the view at the animation's end state after it finishes instead of snapping back
        // to its start.
        myFadeTransAnimation.setFillAfter(true);
        view.startAnimation(myFadeTransAnimation);
        myFadeTransAnimation.setInterpolator(new BounceInterpolator());
        myFadeTransAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Highlight the initially selected first ball once its entry animation ends
                if (view.getId() == R.id.linearLayoutPowerBall1)
                    startAnimateABall(linearLayoutPowerBall1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


}
