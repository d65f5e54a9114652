/*
 * Shows the player's five saved numbers and power ball, then reveals six drawn numbers taken from
 * the "result" intent extra one at a time. onCreate parses the extra, starts a spinning animator
 * for each result view with staggered start delays, and posts six delayed messages to
 * TaskPbrHandler. Each message stops one ball's animator, changes the background and jump-ball
 * color, writes the drawn number and highlights it when it matches a saved number. The handler
 * depends on drawnNosArr, objectAnimators and message being filled by onCreate, and messages are
 * posted only after every animator exists.
 */
package com.ralvatix.ice.powerball;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvatix.ice.R;
import com.ralvatix.ice.utilities.SessionManager;
import com.ralvatix.ice.widgets.anim.JumpBall;
import com.ralvatix.ice.widgets.anim.PathTextView;

import java.util.Arrays;
import java.util.HashSet;

public class PowerBallResultActivity extends Activity{

	/**
	 * These constants serve as message codes for TaskPbrHandler, and minus one as the index into
	 * objectAnimators (0 to 5).
	 */
	private final int BALL1 = 1;
	private final int BALL2 = 2;
	private final int BALL3 = 3;
	private final int BALL4 = 4;
	private final int BALL5 = 5;
	private final int BALL6 = 6;
	
	private FrameLayout frameLayoutPbr;
	private TextView
	textviewPowerBallResult, textviewPowerBallSelectedNo, textviewPowerBallSelectedNo1, textviewPowerBallSelectedNo2,
	textviewPowerBallSelectedNo3, textviewPowerBallSelectedNo4, textviewPowerBallSelectedNo5,
	textviewPowerBallResult1, textviewPowerBallResult2, textviewPowerBallResult3, textviewPowerBallResult4, textviewPowerBallResult5,
	textViewMessage;
	/**
	 * result stays "" when the intent has no extras, but getString returns null when the "result"
	 * key is absent, so later code checks for null.
	 */
	private String result = "", message = "";
	private PathTextView pathTextViewResult;
	private SessionManager smsp;
	/**
	 * Null until a result with at least six drawn numbers is parsed; the handler checks it before
	 * reading any entry.
	 */
	private String drawnNosArr[];

    /**
     * Static, so each onCreate replaces it with a handler for the newest instance.
     */
    public static TaskPbrHandler mTaskHandler;
	private JumpBall jump_ball;
	/**
	 * One slot per ball, filled only by doAnimation; the handler ends the animator at index code
	 * minus one.
	 */
	ObjectAnimator[] objectAnimators = new ObjectAnimator[6];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_power_ball_result);
		smsp = SessionManager.getInstance(this);
		
		textviewPowerBallSelectedNo1 = (TextView)findViewById(R.id.textviewPowerBallSelectedNo1);
		textviewPowerBallSelectedNo2 = (TextView)findViewById(R.id.textviewPowerBallSelectedNo2);
		textviewPowerBallSelectedNo3 = (TextView)findViewById(R.id.textviewPowerBallSelectedNo3);
		textviewPowerBallSelectedNo4 = (TextView)findViewById(R.id.textviewPowerBallSelectedNo4);
		textviewPowerBallSelectedNo5 = (TextView)findViewById(R.id.textviewPowerBallSelectedNo5);
		textviewPowerBallSelectedNo = (TextView)findViewById(R.id.textviewPowerBallSelectedNo);
		
		frameLayoutPbr = (FrameLayout)findViewById(R.id.frameLayoutPbr);
		pathTextViewResult = (PathTextView)findViewById(R.id.pathTextViewResult);
		textviewPowerBallResult1 = (TextView)findViewById(R.id.textviewPowerBallResult1);
		textviewPowerBallResult2 = (TextView)findViewById(R.id.textviewPowerBallResult2);
		textviewPowerBallResult3 = (TextView)findViewById(R.id.textviewPowerBallResult3);
		textviewPowerBallResult4 = (TextView)findViewById(R.id.textviewPowerBallResult4);
		textviewPowerBallResult5 = (TextView)findViewById(R.id.textviewPowerBallResult5);
		textviewPowerBallResult = (TextView)findViewById(R.id.textviewPowerBallResult);
		textViewMessage = (TextView)findViewById(R.id.textViewMessage);
		textViewMessage.setVisibility(View.GONE);

		// Created on the UI thread, so its messages run there and may touch views. It must exist
		// before the delayed messages below are posted.
		mTaskHandler = new TaskPbrHandler();
		
		// The empty-string concatenation turns each stored number into text before it reaches
		// setText.
		textviewPowerBallSelectedNo1.setText(""+smsp.getKEY_POWERBALL1());
		textviewPowerBallSelectedNo2.setText(""+smsp.getKEY_POWERBALL2());
		textviewPowerBallSelectedNo3.setText(""+smsp.getKEY_POWERBALL3());
		textviewPowerBallSelectedNo4.setText(""+smsp.getKEY_POWERBALL4());
		textviewPowerBallSelectedNo5.setText(""+smsp.getKEY_POWERBALL5());
		textviewPowerBallSelectedNo.setText(""+smsp.getKEY_POWERBALL());
		
		final Bundle extras = getIntent().getExtras();
        if(extras != null){
        	result = extras.getString("result");
        }
        
        jump_ball = (JumpBall) findViewById(R.id.jump_ball);
        
        HashSet<String> drawnNosHashSet = new HashSet<String>();
               
        // The second "@@" part holds the drawn numbers separated by "@", the third part a message
        if(result != null && result.contains("@@")){
        	// The second "@@" part holds the drawn numbers separated by "@", the third part a
        	// message.
        	String[] arr1 = result.split("@@");
        	
        	if(arr1.length > 1){
	        	// For "x@@5@12@20@33@41@7@@Good luck" this gives "5@12@20@33@41@7", and message
	        	// becomes "Good luck". Without the message part, message stays "".
	        	String drawnNos = arr1[1];
	        	if(arr1.length > 2)
	        		message = arr1[2];
	        	
				// The six balls need six drawn numbers.
				if(drawnNos != null && drawnNos.split("@").length >= 6){
					// Only indexes 0 to 5 are used; any extra numbers are ignored.
					drawnNosArr = drawnNos.split("@");
					
		        	drawnNosHashSet = new HashSet<String>(Arrays.asList(drawnNosArr));
		        	
		        	// Each ball starts spinning when the previous ball's message stops its
		        	// animator. Ball 2, for example, spins from 8 s until the BALL2 message at 12
		        	// s, and ball 6 spins from 30 s to 36 s.
		        	doAnimation(textviewPowerBallResult1, 0, drawnNosArr[0], BALL1 - 1);
		        	doAnimation(textviewPowerBallResult2, 8000, drawnNosArr[1], BALL2 - 1);
		        	doAnimation(textviewPowerBallResult3, 12000, drawnNosArr[2], BALL3 - 1);
		        	doAnimation(textviewPowerBallResult4, 18000, drawnNosArr[3], BALL4 - 1);
		        	doAnimation(textviewPowerBallResult5, 24000, drawnNosArr[4], BALL5 - 1);
		        	doAnimation(textviewPowerBallResult, 30000, drawnNosArr[5], BALL6 - 1);
		        	
		        	// Each delay equals the next ball's start delay above, so only one ball spins
		        	// at a time.
		        	mTaskHandler.sendEmptyMessageDelayed(BALL1, 8000);
		        	mTaskHandler.sendEmptyMessageDelayed(BALL2, 12000);
		        	mTaskHandler.sendEmptyMessageDelayed(BALL3, 18000);
		        	mTaskHandler.sendEmptyMessageDelayed(BALL4, 24000);
		        	mTaskHandler.sendEmptyMessageDelayed(BALL5, 30000);
		        	mTaskHandler.sendEmptyMessageDelayed(BALL6, 36000);
		        	
		        }
			}
        }

        
        drawnNosHashSet.add(""+smsp.getKEY_POWERBALL1());
    }
	
	
	/**
	 * Builds an endlessly repeating rotationY spin (0 to 360 degrees every 100 ms) that starts
	 * after delay ms and stores it at objectAnimators[ballMode]. The background, jump-ball and
	 * label calls run at once, not after the delay, so onCreate's six calls repeat them six times
	 * in a row.
	 */
	private void doAnimation(final View view, int delay, final String drawnNo, int ballMode){
		 // The animator is built without a target; setTarget below attaches the view before start.
		 ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(null,
	                "rotationY", 0, 360);
	        objectAnimator.setStartDelay(delay);
	        objectAnimator.setDuration(100);
	        // With infinite repeats the view spins until the handler calls end() for this ball.
	        objectAnimator.setRepeatCount(Animation.INFINITE);
	        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
	        
	        // ballMode must be 0 to 5 or the array store throws.
	        objectAnimators[ballMode] = objectAnimator;
	    	objectAnimators[ballMode].setTarget(view);

	        objectAnimators[ballMode].start();
	        frameLayoutPbr.setBackgroundColor(getResources().getColor(R.color.black1));
	        
	        jump_ball.start(R.color.light_blue_pressed);
	        pathTextViewResult.setText("Drawn started !");

	}
	
	@SuppressLint("HandlerLeak") public class TaskPbrHandler extends Handler {
	    @Override
	    public void handleMessage(Message msg) {
	    	// Cases arrive in order BALL1 to BALL6, 8 to 36 seconds after onCreate.
	    	switch (msg.what) {
				case BALL1:
					frameLayoutPbr.setBackgroundColor(getResources().getColor(R.color.black3));
					// end() moves the animator to its final value of 360 degrees, leaving the ball
					// face-forward.
					objectAnimators[BALL1 - 1].end();
					jump_ball.finishVisiable();
					
					jump_ball = (JumpBall) findViewById(R.id.jump_ball);
			        jump_ball.start(R.color.light_blue_release);
			        
			        if(drawnNosArr != null && drawnNosArr.length >= 6){
				        textviewPowerBallResult1.setText(""+drawnNosArr[BALL1 - 1]);
				        // This text is replaced at once by "Matched" or "Unmatch" below.
				        pathTextViewResult.setText(drawnNosArr[BALL1 - 1] + " selected, Unmatch");
				        // checkMatch compares the drawn number only with the five saved main
				        // numbers, not with the power ball.
				        if(checkMatch(drawnNosArr[BALL1 - 1])){	        	
				        	pathTextViewResult.setText("Matched");
				        	textviewPowerBallResult1.setBackgroundResource(R.drawable.shape5);
				        }
				        else pathTextViewResult.setText("Unmatch");
			        }
					break;
				case BALL2:
					frameLayoutPbr.setBackgroundColor(getResources().getColor(R.color.black2));
					objectAnimators[BALL2 - 1].end();
					jump_ball.finishVisiable();
					
					jump_ball = (JumpBall) findViewById(R.id.jump_ball);
			        jump_ball.start(R.color.blue);
			        if(drawnNosArr != null && drawnNosArr.length >= 6){
				        textviewPowerBallResult2.setText(""+drawnNosArr[BALL2 - 1]);
				        if(checkMatch(drawnNosArr[BALL2 - 1])){
				        	pathTextViewResult.setText("Matched");
				        	textviewPowerBallResult2.setBackgroundResource(R.drawable.shape5);
				        }
				        else pathTextViewResult.setText("Unmatch");
			        }
					break;
				case BALL3:
					frameLayoutPbr.setBackgroundColor(getResources().getColor(R.color.black4));
					objectAnimators[BALL3 - 1].end();
					jump_ball.finishVisiable();
					
					jump_ball = (JumpBall) findViewById(R.id.jump_ball);
			        jump_ball.start(R.color.fbutton_default_color);
			        
			        // This black5 color replaces the black4 set above, so black5 is the one that
			        // stays.
			        frameLayoutPbr.setBackgroundColor(getResources().getColor(R.color.black5));
			        
			        if(drawnNosArr != null && drawnNosArr.length >= 6){
				        textviewPowerBallResult3.setText(""+drawnNosArr[BALL3 - 1]);
				        if(checkMatch(drawnNosArr[BALL3 - 1])){
				        	pathTextViewResult.setText("Matched");
				        	textviewPowerBallResult3.setBackgroundResource(R.drawable.shape5);
				        }
				        else pathTextViewResult.setText("Unmatch");
			        }
					break;
				case BALL4:
					frameLayoutPbr.setBackgroundColor(getResources().getColor(R.color.black2));
					objectAnimators[BALL4 - 1].end();
					jump_ball.finishVisiable();
					
			        // BALL4 and BALL5 restart the same jump_ball without looking it up again.
			        jump_ball.start(R.color.fbutton_color_turquoise);
			        
			        if(drawnNosArr != null && drawnNosArr.length >= 6){
				        textviewPowerBallResult4.setText(""+drawnNosArr[BALL4 - 1]);
				        if(checkMatch(drawnNosArr[BALL4 - 1])){
				        	pathTextViewResult.setText("Matched");
				        	textviewPowerBallResult4.setBackgroundResource(R.drawable.shape5);
				        }
				        else pathTextViewResult.setText("Unmatch");
			        }
					break;
				case BALL5:
					frameLayoutPbr.setBackgroundColor(getResources().getColor(R.color.black6));
					objectAnimators[BALL5 - 1].end();
					jump_ball.finishVisiable();
					
			        jump_ball.start(R.color.fbutton_color_peter_river);		        
			        
			        if(drawnNosArr != null && drawnNosArr.length >= 6){
				        textviewPowerBallResult5.setText(""+drawnNosArr[BALL5 - 1]);
				        if(checkMatch(drawnNosArr[BALL5 - 1])){
				        	pathTextViewResult.setText("Matched");
				        	textviewPowerBallResult5.setBackgroundResource(R.drawable.shape5);
				        }
				        else pathTextViewResult.setText("Unmatch");
			        }
					break;
				case BALL6:
					// The last ball stops the jump ball fully and hides it instead of restarting
					// it.
					objectAnimators[BALL6 - 1].end();
					jump_ball.finish();
					jump_ball.setVisibility(View.GONE);
					
					frameLayoutPbr.setBackgroundColor(getResources().getColor(R.color.black1));
					
					if(drawnNosArr != null && drawnNosArr.length >= 6){
				        textviewPowerBallResult.setText(""+drawnNosArr[BALL6 - 1]);
				        boolean isMatching = false;
				        try{
				        	// The sixth number is compared only with the saved power ball. For "7"
				        	// with a saved power ball of 7 the label reads "Matching!". Text that
				        	// does not parse throws and counts as no match.
				        	int powerBall = Integer.parseInt(drawnNosArr[BALL6 - 1]);
					        if(smsp.getKEY_POWERBALL() == powerBall){
					        	isMatching = true;
					        }
				        }catch(Exception e){
				        	isMatching = false;
				        }
				        if(isMatching){
				        	pathTextViewResult.setText("Matching!");
				        	textviewPowerBallResult.setBackgroundResource(R.drawable.shape5);
				        }
				        else pathTextViewResult.setText("Unmatch");
				        // The result label is hidden right after being set, so after the last ball
				        // only the optional message remains.
				        pathTextViewResult.setVisibility(View.GONE);
				        
				        // message holds the third "@@" part, or "" when there was none, so the
				        // message view appears only when text came with the result.
				        if(message.length() > 0){
				        	textViewMessage.setVisibility(View.VISIBLE);
				        	textViewMessage.setText(message);
				        }
			        }
					break;
				default:
					break;
			}
	    }
	}

	/**
	 * Parses ballNo and returns true when it equals any of the five saved main numbers. Text that
	 * Integer.parseInt rejects, such as " 5" with a space, throws and yields false, as does null.
	 */
	private boolean checkMatch(String ballNo){
		boolean isFound = false;
		try{
        	int powerBall = Integer.parseInt(ballNo);
        	if(smsp.getKEY_POWERBALL1() == powerBall ||
            	smsp.getKEY_POWERBALL2() == powerBall ||
            	smsp.getKEY_POWERBALL3() == powerBall ||
            	smsp.getKEY_POWERBALL4() == powerBall ||
            	smsp.getKEY_POWERBALL5() == powerBall)
            {
            	isFound = true;
            }
        }catch(Exception e){
        	isFound = false;
        }
		
		return isFound;
	}

}
