/*
 * Feedback screen with two tabs: a missing-song form (SonglessFragment) and a general feedback
 * form (FeedbackFragment). The visible tab is swapped into feedback_container. m_NowPosition
 * records which tab is showing so the submit button goes to the matching fragment. The active
 * tab's button is disabled and drawn in the normal colour; the other is enabled and yellow.
 */
package com.belnolia.HappyKTVM;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class FeedBackActivity extends FragmentActivity {

	private static final String TAG = "FeedBackActivity";
	/**
	 * Index 0 holds the missing-song form and index 1 the feedback form. Both show methods and
	 * submit rely on that order.
	 */
	private List<Fragment> m_FragmentList;

	private FragmentManager m_FragmentManager;

	private Button m_SonglessButton;
	private Button m_FeedbackButton;
	private int m_NowPosition;

	private int m_NomalColor;
	private int m_YellowColor;

	/**
	 * A single Toast is reused, so a new tip replaces the text on screen instead of queuing behind
	 * the old one.
	 */
	private Toast m_Toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		m_Toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		m_SonglessButton = (Button) findViewById(R.id.feedback_songless);
		m_FeedbackButton = (Button) findViewById(R.id.feedback_feedback);
		m_NomalColor = getResources().getColor(R.color.drawer_text_normal);
		m_YellowColor = getResources().getColor(R.color.drawer_text_yellow);
		// initFragments must run first because the show methods use m_FragmentManager and
		// m_FragmentList.
		initFragments();
		showSonglessFragment();
	}

	public void clickButton(View v) {

		switch (v.getId()) {
		case R.id.imageView_feedback_return:
			finish();
			break;
		case R.id.feedback_submit:
			submit();
			break;
		case R.id.feedback_songless:
			showSonglessFragment();
			break;
		case R.id.feedback_feedback:
			showFeedbackFragment();
			break;
		}
	}

	private void showSonglessFragment() {
		m_NowPosition = 0;
		m_SonglessButton.setEnabled(false);
		m_SonglessButton.setTextColor(m_NomalColor);
		m_FeedbackButton.setEnabled(true);
		m_FeedbackButton.setTextColor(m_YellowColor);
		FragmentTransaction transaction = m_FragmentManager.beginTransaction();
		// replace removes whichever form is in the container before adding this one.
		transaction.replace(R.id.feedback_container, m_FragmentList.get(0));
		transaction.commit();
	}

	private void showFeedbackFragment() {
		m_NowPosition = 1;
		m_SonglessButton.setEnabled(true);
		m_SonglessButton.setTextColor(m_YellowColor);
		m_FeedbackButton.setEnabled(false);
		m_FeedbackButton.setTextColor(m_NomalColor);
		FragmentTransaction transaction2 = m_FragmentManager
				.beginTransaction();
		transaction2.replace(R.id.feedback_container, m_FragmentList.get(1));
		transaction2.commit();
	}

	private void submit() {
		Log.d(TAG, "----->submit: m_NowPosition=" + m_NowPosition);
		if (m_NowPosition == 0) {
			SonglessFragment fragment = (SonglessFragment) m_FragmentList
					.get(0);
			if (fragment.submit()) {
				showTip(R.string.feedback_success);
				finish();
			} else {
				showTip(fragment.getError());
			}
		} else {
			FeedbackFragment fragment = (FeedbackFragment) m_FragmentList
					.get(1);
			// FeedbackFragment.submit returns false even after queuing its request. Its loading
			// message is shown here, and the fragment closes the activity itself when the reply
			// arrives.
			if (fragment.submit()) {
				showTip(R.string.feedback_success);
				finish();
			} else {
				showTip(fragment.getError());
			}
		}
	}

	private void initFragments() {
		m_FragmentList = new ArrayList<Fragment>();
		FeedbackFragment feedbackFragment = new FeedbackFragment();
		SonglessFragment songlessFragment = new SonglessFragment();
		m_FragmentList.add(songlessFragment);
		m_FragmentList.add(feedbackFragment);
		// The platform FragmentManager is used because the fragments extend android.app.Fragment,
		// not the support class.
		m_FragmentManager = getFragmentManager();
	}

	private void showTip(int resId) {
		m_Toast.setText(resId);
		m_Toast.show();
	}

	private void showTip(String tip) {
		m_Toast.setText(tip);
		m_Toast.show();
	}
}
