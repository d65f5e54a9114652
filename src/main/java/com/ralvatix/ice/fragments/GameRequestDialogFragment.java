/*
 * Shows an incoming game request, parsed from the "@@"-separated "game_request" argument, and lets
 * the user accept or reject it. Accepting sends two messages, each on its own maximum-priority
 * thread: one to the requester's address and one to MainActivity's server address. It then opens
 * GameActivity with this device as player one taking the first turn, and closes the dialog.
 * Rejecting only closes the dialog.
 */
package com.ralvatix.ice.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralvatix.ice.R;
import com.ralvatix.ice.games.Model;
import com.ralvatix.ice.main.GameActivity;
import com.ralvatix.ice.main.MainActivity;
import com.ralvatix.ice.socketconnection.SendMessageThread;
import com.ralvatix.ice.utilities.NetworkUtils;

public class GameRequestDialogFragment extends DialogFragment {

	SharedPreferences prefs;
	/**
	 * The default requester name, used when the fourth field of the request is empty.
	 */
	String nameOfRequster="Guest";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		Bundle bundle =getArguments();
		// Arguments with a "game_request" string are required. A null Bundle or a null string
		// throws here.
		final String gameRequest=bundle.getString("game_request");
		View view = inflater.inflate(R.layout.fragment_games_request, null, false);

		prefs= PreferenceManager.getDefaultSharedPreferences(getActivity());

		Button bAccept=(Button)view.findViewById(R.id.buttonFgrAccept);
		Button bReject=(Button)view.findViewById(R.id.buttonFgrReject);
		TextView textViewTitle=(TextView)view.findViewById(R.id.textViewFgrTitle);
		gameRequest.split("@@");
		// Fields used: index 1 is the game code, index 2 the requester's address, and index 3 the
		// requester's name. A string with fewer than four fields makes details[3] throw. For
		// example, "x@@ttt@@peer@@Ann" gives the title "Ann is requesting to play the game Tic Tac
		// Toe !".
		final String details[]=gameRequest.split("@@");

		// The title is set only when a name is present. Otherwise the layout's own title text
		// stays.
		if(details[3]!=null && details[3].length()>0){
			nameOfRequster=details[3];
			if(details[1]!=null && details[1].equalsIgnoreCase("ttt")){
				details[1]="Tic Tac Toe";
			}
			textViewTitle.setText(details[3]+" is requesting to play the game "+details[1]+" !");
		}
			
		
		bAccept.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(details[2]!=null){
					String sOppnentNameName=prefs.getString("name", "Guest");
					// Replies to the requester with this device's address and the stored "name"
					// preference, which defaults to "Guest".
					SendMessageThread sEachGroupClientMsgThread=new SendMessageThread(getActivity(), details[2],"gameAcceptedToYou@@ttt@@"+NetworkUtils.getIPAddress()+"@@"+sOppnentNameName, -1, false);
					sEachGroupClientMsgThread.setPriority(Thread.MAX_PRIORITY);
					sEachGroupClientMsgThread.start();

					// Tells the server that a "ttt" game has started between this device and the
					// requester's address.
					SendMessageThread loadGame=new SendMessageThread(getActivity(), MainActivity.mServerIpaddress, "gameStartedResponse@@ttt@@"+NetworkUtils.getIPAddress()+"@@"+0+"@@"+"name"+"@@"+details[2], -1, false);
					loadGame.setPriority(Thread.MAX_PRIORITY);
					loadGame.start();

					//Handle the case for accept request user

					Intent gameActivity	=new Intent(getActivity(),GameActivity.class);
					Model model=new Model();
					model.setMode(2);
					model.setInitTurn(0);
					
					if(sOppnentNameName.equalsIgnoreCase("guest")){
						sOppnentNameName=sOppnentNameName+" "+1;
					}
					// The local player is "Me" and the requester is player two. The title and the
					// whoIsFirstToogle extra both mark the local side as moving first.
					model.setPlayer1Name("Me");
					model.setPlayer2Name(nameOfRequster);
					gameActivity.putExtra("Model", model);
					gameActivity.putExtra("oppnentIp",details[2]);
					gameActivity.putExtra("title", "Game started with co- passenger "+nameOfRequster+" yours is initial turn !");
					gameActivity.putExtra("whoIsFirstToogle", true);
					getActivity().startActivity(gameActivity);
					GameRequestDialogFragment.this.dismiss();
				}
			}
		});
		
		bReject.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GameRequestDialogFragment.this.dismiss();
			}
		});

		// requestFeature must run before the dialog's content is set, and DialogFragment sets that
		// content after onCreateView returns.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
