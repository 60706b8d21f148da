/*
 * Binds a post into a row of a profile's post list, showing its time, photo, caption and two
 * option panels, with an optional delete link. The constructor looks up the views, wires the
 * delete listener or hides the link, and routes taps on the whole row to an ItemClickListener.
 * setPost stores the post, which the row tap passes on, and tags the delete view with it so the
 * delete listener can read the post from the tapped view.
 */
package com.rensavia.pickmystyle.ui.adapter.ViewHolder;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.rensavia.pickmystyle.R;
import com.rensavia.pickmystyle.helpers.DateHelper;
import com.rensavia.pickmystyle.helpers.PostStyleHelper;
import com.rensavia.pickmystyle.listener.ItemClickListener;
import com.rensavia.pickmystyle.models.Post;

public class ProfilePostViewHolder extends RecyclerView.ViewHolder {
    ImageView ivPostImage;
    TextView tvPostCaption;
    TextView tvTime;
    TextView tvDelete;
    ImageView ivVS;
    LinearLayout llOptions;
    ProgressBar progressBar;
    public LinearLayout llLeft;
    public LinearLayout llRight;
    public TextView tvLeftFirst, tvLeftSecond;
    public ImageView ivLeft;
    public TextView tvRightFirst, tvRightSecond;
    public ImageView ivRight;

    /**
     * Null until setPost runs, so a row tapped before binding reports null to the item listener.
     */
    Post post;
    ItemClickListener mItemClickListener;

    /**
     * A null delete listener removes the delete link entirely (GONE frees its space). The item
     * listener may be null, and clickListener checks for that.
     */
    public ProfilePostViewHolder(View itemView, View.OnClickListener mDeleteClickListener, ItemClickListener itemClickListener) {
        super(itemView);

        mItemClickListener = itemClickListener;
        ivPostImage = (ImageView) itemView.findViewById(R.id.ivPostImage);
        tvPostCaption = (TextView) itemView.findViewById(R.id.tvPostCaption);
        tvTime = (TextView) itemView.findViewById(R.id.tvTime);
        tvDelete = (TextView) itemView.findViewById(R.id.tvDelete);
        // OR-ing with the current flags adds the underline and keeps any flags already set.
        tvDelete.setPaintFlags(tvDelete.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        ivVS = (ImageView) itemView.findViewById(R.id.ivVS);
        llOptions = (LinearLayout) itemView.findViewById(R.id.llOptions);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);

        llLeft = (LinearLayout) itemView.findViewById(R.id.llLeft);
        llRight = (LinearLayout) itemView.findViewById(R.id.llRight);

        tvLeftFirst = (TextView) itemView.findViewById(R.id.tvLeftFirst);
        tvLeftSecond = (TextView) itemView.findViewById(R.id.tvLeftSecond);

        ivLeft = (ImageView) itemView.findViewById(R.id.ivLeft);

        tvRightFirst = (TextView) itemView.findViewById(R.id.tvRightFirst);
        tvRightSecond = (TextView) itemView.findViewById(R.id.tvRightSecond);

        ivRight = (ImageView) itemView.findViewById(R.id.ivRight);

        if (mDeleteClickListener == null) {
            tvDelete.setVisibility(View.GONE);
        } else {
            tvDelete.setOnClickListener(mDeleteClickListener);
        }

        // clickListener is a field initialiser, so it already exists here because initialisers run
        // before the constructor body.
        itemView.setOnClickListener(clickListener);
    }

    /**
     * Unlike the feed holder there is no validity check: the post, its creation date and its
     * photos must all be present.
     */
    public void setPost(Post newPost) {
        post = newPost;

        tvTime.setText(DateHelper.getDisplayableTime(DateHelper.stringDateToMilli(post.getCreated())));
        progressBar.setVisibility(View.VISIBLE);
        // The view's own context is used for Glide. DiskCacheStrategy.SOURCE caches only the
        // downloaded original. Returning false lets Glide set the image as usual.
        Glide.with(tvDelete.getContext()).load(post.getPhotos().getUrl()).diskCacheStrategy(DiskCacheStrategy.SOURCE).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }
        }).into(ivPostImage);
        tvPostCaption.setText(post.getStatus());

        if (post.getNoOfPhotos() == 1) {
            //single photo options
            ivVS.setVisibility(View.GONE);
        } else {
            ivVS.setVisibility(View.VISIBLE);
        }

        // Own posts and voted posts share the profile voted style. Only posts by others that the
        // user has not voted on get the unvoted style.
        if (PostStyleHelper.isPostByCurrentUser(post)) {
            PostStyleHelper.setOptionViewsForProfileVotedState(tvDelete.getContext().getResources(), post, this);
        } else {
            if (!post.isUserLiked()) {
                //User has not voted
                PostStyleHelper.setOptionViewsForProfileUnVotedState(tvDelete.getContext().getResources(), post.getNoOfPhotos(), this);
            } else {
                PostStyleHelper.setOptionViewsForProfileVotedState(tvDelete.getContext().getResources(), post, this);
            }
        }

        // Re-tagging on every bind keeps the delete link tied to the post currently shown, even
        // when the row is recycled.
        tvDelete.setTag(post);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClicked(post);
            }
        }
    };
}
