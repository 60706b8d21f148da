/*
 * Shows a Realm-backed list of posts in the feed layout, binding each post through a
 * PostsViewHolder. It asks the LoadMoreListener for more when the user nears the end. The
 * collection is handed to the base adapter with automatic updates on, so rows follow changes to
 * it.
 */
package com.rensavia.pickmystyle.ui.adapter;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensavia.pickmystyle.R;
import com.rensavia.pickmystyle.listener.LoadMoreListener;
import com.rensavia.pickmystyle.models.Post;
import com.rensavia.pickmystyle.ui.adapter.ViewHolder.PostsViewHolder;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

public class PostAdapter extends RealmRecyclerViewAdapter<Post, PostsViewHolder> {
    /**
     * Number of rows from the end at which the next page is requested.
     */
    static int VISIBLE_THRESHOLD = 10;
    AppCompatActivity mActivity;
    LoadMoreListener mLoadMoreListener;

    public PostAdapter(AppCompatActivity activity, OrderedRealmCollection<Post> posts, LoadMoreListener loadMoreListener) {
        super(activity, posts, true);
        mActivity = activity;
        mLoadMoreListener = loadMoreListener;
    }

    @Override
    public PostsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View convertView = LayoutInflater.from(mActivity).inflate(R.layout.adapter_feed, viewGroup, false);
        return new PostsViewHolder(convertView, mActivity);
    }

    public void onBindViewHolder(PostsViewHolder holder, int position) {
        holder.bindView(getItem(position));
        // Fires only on an exact match: with 30 posts it fires when position 20 is bound, with
        // exactly 10 at position 0, and with fewer than 10 never. A null listener turns paging
        // off.
        if (position == getItemCount() - VISIBLE_THRESHOLD) {
            if (mLoadMoreListener != null) {
                mLoadMoreListener.loadMore();
            }
        }
    }
}
