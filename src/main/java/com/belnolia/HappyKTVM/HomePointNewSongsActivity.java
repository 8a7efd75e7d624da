/*
 * Hosts the point-song screens in one container and swaps fragments into it in response to layout
 * clicks. initView picks the first fragment from the "type" extra of the starting intent, and
 * forwards the whole extras bundle to HomePointNewSongsFragment, which reads the same key to
 * choose its title and query. selectSinger and selectSong turn a tapped category view into a
 * numeric code and open the singer or song list with it. clickReturn either finishes the activity
 * or steps back to the category page that led to the current list. Each handler is public, takes
 * one View and returns void, the shape a layout android:onClick reference needs.
 */
package com.belnolia.HappyKTVM;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

public class HomePointNewSongsActivity extends FragmentActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_point_new_songs);
		initView();
	}
	
	//初始化控件
	private void initView(){
		// getExtras returns null when the intent carries no extras, so the starting intent must
		// always supply a bundle here.
		Bundle bundle = getIntent().getExtras();
		// A missing "type" key reads as 0 and so opens the new-songs page; values outside 0 to 5
		// leave the container empty.
		int type = bundle.getInt("type");
		
		HomePointNewSongsFragment newsongsFragment = new HomePointNewSongsFragment();
		newsongsFragment.setArguments(bundle);
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		
		switch (type) {
		// Cases 0 and 3 share HomePointNewSongsFragment; it tells them apart by reading the same
		// "type" from the forwarded bundle.
		case 0:     //新歌
			fragmentTransaction.replace(R.id.layout_home_point_container, newsongsFragment).commit();
			break;
		case 1:     //明星
			fragmentTransaction.replace(R.id.layout_home_point_container, new AllStarsFragment()).commit();
			break;
		case 2:     //歌曲分类
			fragmentTransaction.replace(R.id.layout_home_point_container, new SongCategoryFragment()).commit();
			break;
		case 3:     //热门
			fragmentTransaction.replace(R.id.layout_home_point_container, newsongsFragment).commit();
			break;
		case 4:     //合唱
			fragmentTransaction.replace(R.id.layout_home_point_container, new HomePointChorusFragment()).commit();
			break;
		case 5:		//本地点歌
			fragmentTransaction.replace(R.id.layout_home_point_container, new HomePointLocalFragment()).commit();
			break;
		default:
			break;
		}
	}
	
	//return事件
	public void clickReturn(View view){
		// The transaction is begun for every tap but committed only on the two branches that step
		// back; the other return buttons just finish the activity.
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		
		switch (view.getId()) {
		case R.id.imageView_home_news_return:
			finish();
			break;
		case R.id.imageView_allstars_return:
			finish();
		    break;
		case R.id.imageView_singer_return:
			// Back from a singer list goes to the star page rather than closing the screen.
			fragmentTransaction.replace(R.id.layout_home_point_container, new AllStarsFragment()).commit();
			break;
		case R.id.imageView_home_chorus_return:
			finish();
			break;
		case R.id.imageView_home_local_return:
			finish();
			break;
		case R.id.imageView_songcategory_return:
			finish();
			break;
		case R.id.imageView_songs_return:
			// Back from a song list returns to the song category page.
			fragmentTransaction.replace(R.id.layout_home_point_container, new SongCategoryFragment()).commit();
			break;
		default:
			break;
		}
	}
	
	//按钮点击
	public void clickButton(View view){
		switch (view.getId()) {
		case R.id.imageView_point_search:     //搜索
			// Search opens its own activity and leaves this one underneath it.
			Intent intent = new Intent(this, HomePointSearchActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	public void selectSinger(View v){
		// A view not matched below keeps category 0, which is still sent to HomeSingerFragment.
		int singer_category = 0;
		switch (v.getId()) {
		case R.id.layout_allstars_male:
			singer_category = 7;
			break;
		case R.id.layout_allstars_female:
			singer_category = 8;
			break;
		case R.id.layout_allstars_group:
			singer_category = 9;
			break;
		case R.id.layout_allstars_all:
			singer_category = 10;
			break;
		default:
			break;
		}
		
		// HomeSingerFragment reads this value as "singer_category" to set its title and query,
		// e.g. tapping the female layout sends 8.
		Bundle bundle = new Bundle();
		HomeSingerFragment singerFragment = new HomeSingerFragment();
		bundle.putInt("singer_category", singer_category);
		singerFragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().replace(R.id.layout_home_point_container, singerFragment).commit();
	}
	
	public void selectSong(View view){
		// Same pattern as selectSinger: an unmatched view sends 0; otherwise the code set below is
		// passed as "song_category" to HomeSongsFragment.
		int song_category = 0;
		switch (view.getId()) {
		case R.id.layout_songcategory_children:
			song_category = 3;
			break;
		case R.id.layout_songcategory_redsong:
			song_category = 5;
			break;
		case R.id.layout_songcategory_movies:
			song_category = 7;
			break;
		case R.id.layout_songcategory_opera:
			song_category = 4;
			break;
		case R.id.layout_songcategory_mingge:
			song_category = 6;
			break;
		case R.id.layout_songcategory_oldsong:
			song_category = 2;
			break;
		default:
			break;
		}
		Bundle bundle = new Bundle();
		HomeSongsFragment songsFragment = new HomeSongsFragment();
		bundle.putInt("song_category", song_category);
		songsFragment.setArguments(bundle);
		// The replace is not added to the back stack, so the device back key leaves the activity
		// instead of returning to the category page; only clickReturn steps back.
		getSupportFragmentManager().beginTransaction().replace(R.id.layout_home_point_container, songsFragment).commit();
	}

}
