/*
 * Connects the game to the Scoreloop library. The constructor initialises the singleton, asks the
 * user to accept the terms of service unless they have rejected them, and registers itself so that
 * every score submission ends in onScoreSubmit. reportScore and showLeaderboard read the same
 * rejection flag and post their work to the activity's job handler. onExit destroys the singleton.
 */
package com.ralsaro.engine;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.scoreloop.client.android.core.model.Continuation;
import com.scoreloop.client.android.ui.EntryScreenActivity;
import com.scoreloop.client.android.ui.OnScoreSubmitObserver;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

public class GameCenterHandler implements OnScoreSubmitObserver {

	/**
	 * Used both to initialise the library and to show the toast.
	 */
	private Context mContext = null;
	
	public GameCenterHandler(Context context) {
		mContext = context;
		
		ScoreloopManagerSingleton.init(mContext, "YOUR_SCORELOOP_GAME_SECRET");
		// Holds the result of userRejectedTermsOfService: the prompt is shown only when the user
		// has not rejected the terms.
		boolean termsOfServiceNeedConfirmAgain = ScoreloopManagerSingleton.get().userRejectedTermsOfService(null);
		if (!termsOfServiceNeedConfirmAgain) {
			// The answer passed to this continuation is not acted on.
			ScoreloopManagerSingleton.get().askUserToAcceptTermsOfService(EngineActivity.getInstance(), new Continuation<Boolean>() {
				@Override
				public void withValue(Boolean value, Exception error) {
					if (value != null) {
					}
				}
			});
		}
		// From here on each score submission calls onScoreSubmit on this instance.
		ScoreloopManagerSingleton.get().setOnScoreSubmitObserver(this);
	}

	//==========================================================================================
	// ACTIVITY
	//==========================================================================================

	public void login() {
	}
	
	public void onPause() {
	}
	
	public void onResume() {
	}
	
	public void onExit() {
		ScoreloopManagerSingleton.destroy();
	}
	
	//==========================================================================================
	// PUBLIC
	//==========================================================================================
	
	public void reportScore(final long score, final String leaderBoardId) {
		// A score is submitted only while the user has not rejected the terms.
		boolean termsOfServiceNeedConfirmAgain = ScoreloopManagerSingleton.get().userRejectedTermsOfService(null);
		if (!termsOfServiceNeedConfirmAgain){
			EngineActivity.getInstance().getJobHandler().post(new Runnable() {
				public void run() {
					// The long score is passed as a Double with a null mode.
					ScoreloopManagerSingleton.get().onGamePlayEnded(Double.valueOf(score), null);
				}
			});
		}
	}
	
	public void showLeaderboard(final String leaderBoardId) {
		boolean termsOfServiceNeedConfirmAgain = ScoreloopManagerSingleton.get().userRejectedTermsOfService(null);
		// If the terms were rejected, the user is asked again, and the entry screen opens only
		// when the answer is true; otherwise it opens at once.
		if (termsOfServiceNeedConfirmAgain) {
			EngineActivity.getInstance().getJobHandler().post(new Runnable() {
				public void run() {
			        ScoreloopManagerSingleton.get().askUserToAcceptTermsOfService(EngineActivity.getInstance(), new Continuation<Boolean>() {
			            @Override
			            public void withValue(Boolean value, Exception error) {
			                if ((value != null) && value) {
			                	// The continuation posts again to the job handler, so
			                	// startActivity runs there and not in the callback.
			                	EngineActivity.getInstance().getJobHandler().post(new Runnable() {
			                		public void run() {
			    			            EngineActivity.getInstance().startActivity(new Intent(EngineActivity.getInstance(),
			    			                    EntryScreenActivity.class));     			                			
			                		}
			                	});
			                }
			            }
			        });    			
				}
			});
		} else {
			EngineActivity.getInstance().getJobHandler().post(new Runnable() {
				public void run() {
			        EngineActivity.getInstance().startActivity(new Intent(EngineActivity.getInstance(),
			                EntryScreenActivity.class));
				}
			});
		}
	}
	
	@Override
	public void onScoreSubmit(int status, Exception error) {
		// The same message is shown for every status and error value.
		Toast.makeText(mContext,"Score sent!",Toast.LENGTH_SHORT).show();
	}
}
