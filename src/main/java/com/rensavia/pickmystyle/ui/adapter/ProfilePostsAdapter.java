/*
 * Lists a user's posts from a Realm collection in the profile-post layout. The delete and item
 * click listeners given at construction are handed to each ProfilePostViewHolder, which receives
 * its post on bind. The caller decides through automaticUpdate whether rows follow changes to the
 * collection. Binding the row that sits VISIBLE_THRESHOLD from the end triggers the
 * LoadMoreListener.
 */
package com.rensavia.pickmystyle.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensavia.pickmystyle.R;
import com.rensavia.pickmystyle.listener.ItemClickListener;
import com.rensavia.pickmystyle.listener.LoadMoreListener;
import com.rensavia.pickmystyle.models.Post;
import com.rensavia.pickmystyle.ui.adapter.ViewHolder.ProfilePostViewHolder;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

public class ProfilePostsAdapter extends RealmRecyclerViewAdapter<Post, ProfilePostViewHolder> {
    /**
     * Rows from the end at which loading more starts; with 40 posts the trigger is position 24.
     */
    static int VISIBLE_THRESHOLD = 16;
    View.OnClickListener mDeleteClickListener;
    ItemClickListener mItemClickListener;
    LoadMoreListener mLoadMoreListener;

    public ProfilePostsAdapter(Context context,
                               OrderedRealmCollection<Post> posts,
                               boolean automaticUpdate,
                               View.OnClickListener deleteClickListener,
                               ItemClickListener itemClickListener,
                               LoadMoreListener loadMoreListener) {
        super(context, posts, automaticUpdate);
        mDeleteClickListener = deleteClickListener;
        mItemClickListener = itemClickListener;
        mLoadMoreListener = loadMoreListener;
    }

    @Override
    public ProfilePostViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // The inflater comes from the parent's context, since this adapter stores no activity.
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.adapter_profile_posts, parent, false);
        return new ProfilePostViewHolder(v, mDeleteClickListener, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(ProfilePostViewHolder holder, int i) {
        holder.setPost(getItem(i));
        // Exact-match check, so a list of fewer than 16 posts never triggers paging, and a null
        // listener disables it.
        if (i == getItemCount() - VISIBLE_THRESHOLD) {
            if (mLoadMoreListener != null) {
                mLoadMoreListener.loadMore();
            }
        }
    }
}
