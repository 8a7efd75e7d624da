/*
 * Switches between two lists of chorus songs inside layout_chorus_container. Each button puts a
 * new HomeChorusSelledFragment there through the child fragment manager, with chorusType 5 for the
 * selled list and 6 for the attented list. The active button is disabled and shown in the normal
 * color, and the other is enabled and shown in yellow. The selled list is shown when the view is
 * first created.
 */
package com.belnolia.HappyKTVM;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class HomePointChorusFragment extends Fragment implements View.OnClickListener{
	private Button button_chorus_selled;
	private Button button_chorus_attented;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home_point_chorus,
				container, false);
		button_chorus_selled = (Button) view
				.findViewById(R.id.button_chorus_selled);
		button_chorus_attented = (Button) view
				.findViewById(R.id.button_chorus_attented);
		button_chorus_selled.setOnClickListener(this);
		button_chorus_attented.setOnClickListener(this);
		// Shows the selled list by default each time the view is created.
		ShowSelled();
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_chorus_selled:
			ShowSelled();
			break;
		case R.id.button_chorus_attented:
			ShowAttented();
			break;
		}
		
	}
	
	//关注列表
	private void ShowAttented() {
		// Disabling the current button stops a repeat click from rebuilding the same list.
		button_chorus_attented.setEnabled(false);
		button_chorus_attented.setTextColor(getResources().getColor(
				R.color.drawer_text_normal));
		button_chorus_selled.setEnabled(true);
		button_chorus_selled.setTextColor(getResources().getColor(
				R.color.drawer_text_yellow));
		// A new instance on every switch means the list reloads from page 0 rather than keeping
		// its earlier rows.
		HomeChorusSelledFragment fragment = new HomeChorusSelledFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("chorusType", 6);
		fragment.setArguments(bundle);
		// Uses this fragment's child fragment manager. commit() only schedules the transaction, so
		// the container needs to be found in this fragment's view when it runs, not during
		// onCreateView.
		getChildFragmentManager().beginTransaction()
				.replace(R.id.layout_chorus_container, fragment).commit();
	}
	
	//待合唱作品
	private void ShowSelled() {
		// Mirrors ShowAttented with the roles swapped and chorusType 5.
		button_chorus_selled.setEnabled(false);
		button_chorus_selled.setTextColor(getResources().getColor(
				R.color.drawer_text_normal));
		button_chorus_attented.setEnabled(true);
		button_chorus_attented.setTextColor(getResources().getColor(
				R.color.drawer_text_yellow));
		HomeChorusSelledFragment fragment = new HomeChorusSelledFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("chorusType", 5);
		fragment.setArguments(bundle);
		getChildFragmentManager().beginTransaction()
				.replace(R.id.layout_chorus_container, fragment).commit();
	}
	

}
