/*
 * Entry screen for finding friends, with a search box, a contacts row and a recommendations row.
 * The box's confirm callback and the search button both open AddFriendsSearchActivity with the
 * text under "key". The rows open AddressListActivity with flag 0 or AddFriendsRecommendActivity.
 */
package com.belnolia.HappyKTVM;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belnolia.HappyKTVM.customview.HorizontalActivity;
import com.belnolia.HappyKTVM.customview.SearchEditText;

public class AddFriendActivity extends HorizontalActivity implements SearchEditText.ComfirmListener {

    private SearchEditText searchEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);
        searchEditText = (SearchEditText) findViewById(R.id.editText_add) ;
        searchEditText.setOnComfirmListener(this);
    }

    public void returnButton(View v){
        switch (v.getId()) {

        case R.id.imageView_add_return:
            finish();
            break;
        case R.id.textView_add_search:
            
            // The button path trims the text before searching, while the confirm callback passes
            // its key on unchanged.
            String key = searchEditText.getText().trim() ;
            SkipToSearch(key) ;
            break;
        }
    }

    public void AddFriends(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.layout_add_maillist:
                intent.setClass(AddFriendActivity.this, AddressListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("flag", 0);
                intent.putExtras(bundle);
                break;
            case R.id.layout_add_attention:
                intent.setClass(AddFriendActivity.this, AddFriendsRecommendActivity.class);
                break;
        }
        // Runs after the switch, so both rows share this single launch.
        startActivity(intent);
    }

    @Override
    public void onComfirmListener(String key) {
        SkipToSearch(key) ;
    }

    private void SkipToSearch(String key){
        Intent intent = new Intent(AddFriendActivity.this,
                AddFriendsSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("key", key);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
