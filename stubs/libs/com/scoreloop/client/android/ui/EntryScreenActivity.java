// Stand-in for Scoreloop's leaderboard screen (the scores service is not rebuilt): lists the
// scores kept by ScoreloopManagerSingleton, best first.
package com.scoreloop.client.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EntryScreenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lists only the scores kept in memory in this process, not the online leaderboard the
		// Scoreloop screen shows.
		List<Double> scores = new ArrayList<Double>(ScoreloopManagerSingleton.get().getScores());
		Collections.sort(scores, Collections.reverseOrder());
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < scores.size(); i++) {
			text.append(i + 1).append(". ").append(scores.get(i).longValue()).append("\n");
		}
		TextView view = new TextView(this);
		view.setText(text);
		setContentView(view);
	}
}
