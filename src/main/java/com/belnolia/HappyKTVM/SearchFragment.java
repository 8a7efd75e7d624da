/*
 * Hosts a two-tab search screen with a point-song tab and a chorus tab. Each tab is a child
 * fragment, built with the same search "text" argument and swapped into
 * layout_search_songs_container. The point tab is shown when the view is created, and the two
 * buttons switch between the tabs.
 */
package com.belnolia.HappyKTVM;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class SearchFragment extends Fragment implements View.OnClickListener {

	private Button button_search_point;
	private Button button_search_charus;

	private String text;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "text" argument is only forwarded to each tab's fragment; this fragment does not
		// search by itself.
		text = getArguments().getString("text");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search, container, false);

		button_search_point = (Button) view
				.findViewById(R.id.button_search_point);
		button_search_charus = (Button) view
				.findViewById(R.id.button_search_charus);

		button_search_point.setOnClickListener(this);
		button_search_charus.setOnClickListener(this);

		showPointSongs();

		return view;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.button_search_point:
			showPointSongs();
			break;
		case R.id.button_search_charus:
			showCharusSongs();
			break;
		}
	}

	private void showPointSongs() {
		// The current tab's button is disabled and drawn in the normal colour, while the other is
		// enabled and drawn in yellow, so the showing tab cannot be selected again.
		button_search_point.setEnabled(false);
		button_search_point
				.setTextColor(getResources().getColor(R.color.drawer_text_normal));
		button_search_charus.setEnabled(true);
		button_search_charus.setTextColor(getResources().getColor(
				R.color.drawer_text_yellow));

		// A new fragment is made on each switch, so returning to a tab reruns its search from page
		// 0 instead of restoring the old list.
		SearchPointFragment pointFragment = new SearchPointFragment();
		Bundle bundle = new Bundle();
		bundle.putString("text", text);
		pointFragment.setArguments(bundle);
		// The child manager keeps the results inside this fragment, and replace drops whichever
		// tab was shown before.
		getChildFragmentManager()
				.beginTransaction()
				.replace(R.id.layout_search_songs_container, pointFragment)
				.commit();
	}

	private void showCharusSongs() {
		button_search_charus.setEnabled(false);
		button_search_charus.setTextColor(getResources().getColor(
				R.color.drawer_text_normal));
		button_search_point.setEnabled(true);
		button_search_point.setTextColor(getResources().getColor(
				R.color.drawer_text_yellow));

		SearchCharusFragment charusFragment = new SearchCharusFragment();
		Bundle bundle = new Bundle();
		bundle.putString("text", text);
		charusFragment.setArguments(bundle);
		getChildFragmentManager()
				.beginTransaction()
				.replace(R.id.layout_search_songs_container, charusFragment)
				.commit();
	}
}
