/*
 * Switches between two variants of TranscribeSoundFragment in layout_transcribe_container: a sound
 * variant with transcribeType 1 and a video variant with transcribeType 2. Both get the rankId and
 * rankType that this fragment received in its own arguments. The sound variant is shown as soon as
 * the view is created. A button click replaces the child with the other variant. The button for
 * the active variant is disabled and drawn in the normal colour, while the other stays enabled in
 * yellow.
 */
package com.belnolia.HappyKTVM;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class HomeTranscribeFragment extends Fragment implements View.OnClickListener
{
	private Button button_transcribe_video;
	private Button button_transcribe_sound;
	private boolean isVideo = false;
	private FragmentManager manager;
	private int rankId;
	private int rankType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getArguments(); 
		rankId = bundle.getInt("rankId");
		rankType = bundle.getInt("rankType");
		
		// Uses the activity's fragment manager rather than a child manager, so the replaced child
		// belongs to the activity.
		manager = getActivity().getSupportFragmentManager();
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_home_transcribe, container, false);
        
		button_transcribe_video = (Button)view.findViewById(R.id.button_transcribe_video);
		button_transcribe_sound = (Button)view.findViewById(R.id.button_transcribe_sound);
		button_transcribe_sound.setOnClickListener(this);
		button_transcribe_video.setOnClickListener(this);
		
		ShowSoundTrans();
		
		return view;
	}
	
	/**
	 * Disabling the active button stops a repeat click from rebuilding the child that is already
	 * shown.
	 */
	private void ShowSoundTrans()
	{
		isVideo = false;
		button_transcribe_sound.setEnabled(false);
		button_transcribe_sound.setTextColor(getResources().getColor(R.color.drawer_text_normal));
		button_transcribe_video.setEnabled(true);
		button_transcribe_video.setTextColor(getResources().getColor(R.color.drawer_text_yellow));
		TranscribeSoundFragment soundFragment = new TranscribeSoundFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("transcribeType", 1);
		bundle.putInt("rankId", rankId);
		bundle.putInt("rankType", rankType);
		soundFragment.setArguments(bundle);
		manager.beginTransaction().replace(R.id.layout_transcribe_container, soundFragment).commit();
	}
	
	/**
	 * Mirrors ShowSoundTrans with the two buttons swapped and transcribeType 2.
	 */
	private void ShowVideoTrans()
	{
		isVideo = true;
		button_transcribe_video.setEnabled(false);
		button_transcribe_video.setTextColor(getResources().getColor(R.color.drawer_text_normal));
		button_transcribe_sound.setEnabled(true);
		button_transcribe_sound.setTextColor(getResources().getColor(R.color.drawer_text_yellow));
		TranscribeSoundFragment videoFragment = new TranscribeSoundFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("transcribeType", 2);
		bundle.putInt("rankId", rankId);
		bundle.putInt("rankType", rankType);
		videoFragment.setArguments(bundle);
		manager.beginTransaction().replace(R.id.layout_transcribe_container, videoFragment).commit();
	}

	@Override
	public void onClick(View v) {
		// Only the two buttons registered in onCreateView send clicks here; any other id is
		// ignored.
		switch(v.getId())
		{
		case R.id.button_transcribe_sound:
			ShowSoundTrans();
			break;
		case R.id.button_transcribe_video:
			ShowVideoTrans();
			break;
		}
	}
}
