/*
 * Binds a post's comments, read from Realm, to rows inflated from item_comment, passing the post
 * owner's id to each row.
 */
package com.rensavia.pickmystyle.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.rensavia.pickmystyle.R;
import com.rensavia.pickmystyle.models.Comment;
import com.rensavia.pickmystyle.ui.adapter.ViewHolder.CommentViewHolder;

import io.realm.RealmRecyclerViewAdapter;
import io.realm.RealmResults;

/**
 * The comments of one post, kept up to date with Realm. The post's owner may delete any of them.
 */
public class CommentAdapter extends RealmRecyclerViewAdapter<Comment, CommentViewHolder> {
    private int mPostOwnerId;

    public CommentAdapter(int postOwnerId, Activity activity, RealmResults<Comment> comments) {
        // The last argument turns on auto-update, so the list refreshes by itself when the
        // RealmResults change and no notify calls are needed.
        super(activity, comments, true);
        mPostOwnerId = postOwnerId;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        // The row gets both the comment and the owner's id, so it can decide whether to offer
        // deletion.
        holder.bindView(getItem(position), mPostOwnerId);
    }
}
