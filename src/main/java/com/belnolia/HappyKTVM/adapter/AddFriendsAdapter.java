/*
 * Binds UserItem rows to a head image, name, VIP and level views and a follow button whose text
 * and Boolean tag track the follow state. The row image is loaded through a Volley ImageLoader,
 * and the previous request of a recycled row is cancelled before each bind. Taps on the button
 * notify the optional follow or cancel-follow listener with the user id and flip the button.
 */
package com.belnolia.HappyKTVM.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.belnolia.HappyKTVM.R;
import com.belnolia.HappyKTVM.customview.MKUserLevelView;
import com.belnolia.HappyKTVM.customview.UserVipView;
import com.belnolia.HappyKTVM.domain.UserItem;
import com.belnolia.HappyKTVM.util.MyImageCache;
import com.belnolia.HappyKTVM.util.ViewHolder;

import java.util.List;

public class AddFriendsAdapter extends BaseAdapter {

    private Context context;
    private List<Object> list;
    /**
     * Built from the caller's RequestQueue together with the MyImageCache instance, so all rows
     * share one loader.
     */
    private ImageLoader mImageLoader;

    /**
     * 关注监听
     */
    private followListener followListener;
    /**
     * 取消关注监听
     */
    private cancelFollowListener cancelFollowListener;

    public AddFriendsAdapter(Context context, List<Object> list, RequestQueue mRequestQueue) {
        this.context = context;
        this.list = list;
        mImageLoader = new ImageLoader(mRequestQueue, MyImageCache.getInstance(context));
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_add_friends, parent, false);
        }
        final ImageView imageView_add_friends_head = (ImageView) ViewHolder.get(convertView, R.id.imageView_add_friends_head);
        TextView textView_add_friends_name = (TextView) ViewHolder.get(convertView, R.id.textView_add_friends_name);
        UserVipView vipView_add_friends = (UserVipView) ViewHolder.get(convertView, R.id.vipView_add_friends);
        MKUserLevelView levelView_add_friends = (MKUserLevelView) ViewHolder.get(convertView, R.id.userLevelView_add_friends);
        final Button button_add_friends_follow = (Button) ViewHolder.get(convertView, R.id.button_add_friends_follow);

        final UserItem userItem = (UserItem) list.get(position);

        String url = userItem.getM_PhotoUrl();
        // The container of the previous request is kept as a tag keyed by the image view's id. A
        // recycled row cancels it first, so a late image for the old user cannot land in this row.
        Object oldContainer = imageView_add_friends_head.getTag(R.id.imageView_add_friends_head);
        if (oldContainer instanceof ImageLoader.ImageContainer) {
            ((ImageLoader.ImageContainer) oldContainer).cancelRequest();
        }
        imageView_add_friends_head.setTag(R.id.imageView_add_friends_head, null);
        if (!TextUtils.isEmpty(url)) {
            // The load is capped at 150 by 150 pixels. The returned container is stored for
            // cancelling on the next bind, and pic_sq_small is shown while loading and on error.
            imageView_add_friends_head.setTag(R.id.imageView_add_friends_head, mImageLoader.get(url, ImageLoader.getImageListener(imageView_add_friends_head, R.drawable.pic_sq_small, R.drawable.pic_sq_small), 150, 150));
        } else
            imageView_add_friends_head.setImageResource(R.drawable.pic_sq_small);

        textView_add_friends_name.setText(userItem.getM_UserName());
        vipView_add_friends.initVipView(userItem.getM_Vip());
        levelView_add_friends.initLevelView(userItem.getM_Level());

        // Only 0 and 1 are handled; any other value leaves the button with the text and tag it had
        // before recycling.
        if (userItem.getM_Followed() == 0) {
            doFollow(button_add_friends_follow);
        } else if (userItem.getM_Followed() == 1) {
            unFollow(button_add_friends_follow);
        }

        button_add_friends_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag set by doFollow or unFollow decides the action. A click changes only the
                // button, not userItem, so binding this row again restores the state from
                // getM_Followed.
                if (!(Boolean) button_add_friends_follow.getTag()) {
                    // Either listener may be unset; the button still flips, but no one is told.
                    if (followListener != null) {
                        followListener.onFollowListener(userItem.getM_UserId());
                    }
                    unFollow(button_add_friends_follow);
                } else if ((Boolean) button_add_friends_follow.getTag()) {
                    if (cancelFollowListener != null) {
                        cancelFollowListener.onCancelFollowListener(userItem.getM_UserId());
                    }
                    doFollow(button_add_friends_follow);
                }
            }
        });

        return convertView;
    }

    /**
     * Shows the "cancel follow" text and tags true, meaning the user is already followed.
     */
    private void unFollow(Button view) {
        view.setText("取消关注");
        view.setTag(true);
    }

    /**
     * Shows the "follow" text and tags false, meaning the user is not followed yet.
     */
    private void doFollow(Button view) {
        view.setText("关注");
        view.setTag(false);
    }

    public void setOnFollowListener(followListener listener) {
        this.followListener = listener;
    }

    public void setOnCancelFollowListener(cancelFollowListener cancelFollowListener) {
        this.cancelFollowListener = cancelFollowListener;
    }

    public interface followListener {
        void onFollowListener(long id);
    }

    public interface cancelFollowListener {
        void onCancelFollowListener(long id);
    }
}
