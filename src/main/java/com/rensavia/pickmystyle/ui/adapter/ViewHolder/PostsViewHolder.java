/*
 * Binds one stored Post into a feed row and turns taps on its parts into votes, bookmarks,
 * follows, dialogs and screen changes. The constructor looks up every child view once and, unless
 * told not to, attaches the private listeners. bindView then fills the row and records the post in
 * mPost, which each listener reads when tapped. Every listener except the profile one first calls
 * canProceed, which needs the post to still be valid and the network to be up. The option views
 * and vote labels are public so PostStyleHelper, which receives this holder, can style them.
 */
package com.rensavia.pickmystyle.ui.adapter.ViewHolder;

import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.rensavia.pickmystyle.R;
import com.rensavia.pickmystyle.database.PostDataManager;
import com.rensavia.pickmystyle.helpers.DateHelper;
import com.rensavia.pickmystyle.helpers.GAHelper;
import com.rensavia.pickmystyle.helpers.PostStyleHelper;
import com.rensavia.pickmystyle.helpers.ProfileDataHelper;
import com.rensavia.pickmystyle.models.Post;
import com.rensavia.pickmystyle.models.Profile;
import com.rensavia.pickmystyle.ui.activity.MainActivity;
import com.rensavia.pickmystyle.ui.activity.PostDetailActivity;
import com.rensavia.pickmystyle.ui.dialog.ReportCancelDialogFragment;
import com.rensavia.pickmystyle.ui.dialog.SharePostDialogFragment;
import com.rensavia.pickmystyle.ui.fragments.ProfileFragment;
import com.rensavia.pickmystyle.utils.Constants;
import com.rensavia.pickmystyle.utils.GAConstants;
import com.rensavia.pickmystyle.utils.Utils;

public class PostsViewHolder extends RecyclerView.ViewHolder {
    ImageView ivPostImage;
    TextView tvPostCaption;
    TextView tvName;
    TextView tvTime;
    TextView tvAgeRange;
    TextView tvCountry;
    /**
     * Public, like the option views below, so code that is handed this holder, such as
     * PostStyleHelper, can write into it.
     */
    public TextView tvTotalVotes;
    ImageView ivVS;
    LinearLayout llOptions;
    ProgressBar progressBar;
    public LinearLayout llLeft;
    public LinearLayout llRight;
    public TextView tvLeftFirst, tvLeftSecond;
    public ImageView ivLeft;
    public TextView tvRightFirst, tvRightSecond;
    public ImageView ivRight;

    ImageView ivSave;
    ImageView ivComments;
    FrameLayout flSave;
    FrameLayout flComment;
    FrameLayout flMore;
    ImageButton ivFollowUser;
    TextView tvCommentsCount;
    TextView tvSaveCount;

    /**
     * Set only by bindView after its checks pass. The listeners dereference it, so they assume
     * bindView has succeeded at least once for this row.
     */
    Post mPost;
    /**
     * Source of strings, resources, the Glide context, the fragment manager and the context used
     * to start other screens.
     */
    AppCompatActivity mActivity;

    public PostsViewHolder(View convertView, AppCompatActivity activity) {
        this(convertView, activity, true);
    }

    /**
     * With setupListeners false no tap handler is attached here, so the caller must wire its own;
     * hijackClickListeners still works in that case. The listener fields are initialised before
     * this body runs, so they are non-null when attached.
     */
    public PostsViewHolder(View convertView, AppCompatActivity activity, boolean setupListeners) {
        super(convertView);

        mActivity = activity;
        ivPostImage = (ImageView) convertView.findViewById(R.id.ivPostImage);
        tvPostCaption = (TextView) convertView.findViewById(R.id.tvPostCaption);

        // Without a LinkMovementMethod, clickable spans in the caption would not respond to taps.
        tvPostCaption.setMovementMethod(LinkMovementMethod.getInstance());

        tvName = (TextView) convertView.findViewById(R.id.tvName);
        tvTime = (TextView) convertView.findViewById(R.id.tvTime);
        tvAgeRange = (TextView) convertView.findViewById(R.id.tvAgeRange);
        tvCountry = (TextView) convertView.findViewById(R.id.tvCountry);
        tvTotalVotes = (TextView) convertView.findViewById(R.id.tvTotalVotes);
        ivVS = (ImageView) convertView.findViewById(R.id.ivVS);
        llOptions = (LinearLayout) convertView.findViewById(R.id.llOptions);
        progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);

        llLeft = (LinearLayout) convertView.findViewById(R.id.llLeft);
        llRight = (LinearLayout) convertView.findViewById(R.id.llRight);

        tvLeftFirst = (TextView) convertView.findViewById(R.id.tvLeftFirst);
        tvLeftSecond = (TextView) convertView.findViewById(R.id.tvLeftSecond);

        ivLeft = (ImageView) convertView.findViewById(R.id.ivLeft);

        tvRightFirst = (TextView) convertView.findViewById(R.id.tvRightFirst);
        tvRightSecond = (TextView) convertView.findViewById(R.id.tvRightSecond);

        ivRight = (ImageView) convertView.findViewById(R.id.ivRight);

        ivSave = (ImageView) convertView.findViewById(R.id.ivSave);
        ivComments = (ImageView) convertView.findViewById(R.id.ivComments);

        flSave = (FrameLayout) convertView.findViewById(R.id.flSave);
        flComment = (FrameLayout) convertView.findViewById(R.id.flComment);
        flMore = (FrameLayout) convertView.findViewById(R.id.flMore);

        ivFollowUser = (ImageButton) convertView.findViewById(R.id.ivFollowUser);

        if (setupListeners) {
            llLeft.setOnClickListener(leftClickListener);
            llRight.setOnClickListener(rightClickListener);

            flSave.setOnClickListener(saveClickListener);
            flMore.setOnClickListener(moreClickListener);
            flComment.setOnClickListener(commentsClickListener);

            tvName.setOnClickListener(profileClickListener);

            ivFollowUser.setOnClickListener(followUserClickListener);
        }

        tvCommentsCount = (TextView) convertView.findViewById(R.id.tvCommentsCount);
        tvSaveCount = (TextView) convertView.findViewById(R.id.tvSaveCount);

        // Forces the options row visible whatever the layout declares.
        llOptions.setVisibility(View.VISIBLE);
    }

    /**
     * If the post is invalid or has no profile, the method returns before touching any view or
     * mPost, so a recycled row keeps showing the previous post.
     */
    public void bindView(Post post) {
        if (!post.isValid() || post.getProfile() == null) {
            return;
        }

        mPost = post;
        Profile profile = post.getProfile();
        String name = String.format(mActivity.getString(R.string.posted_by), profile.getUser().getUsername());
        tvName.setText(name);
        tvAgeRange.setText(ProfileDataHelper.getAgeRange(profile.getYob()));
        tvCountry.setText(profile.getCountry());
        // The created string is converted to milliseconds first, because DateHelper builds the
        // display text from a time value.
        tvTime.setText(DateHelper.getDisplayableTime(DateHelper.stringDateToMilli(post.getCreated())));
        // The spinner is hidden when the image is ready or its load fails.
        progressBar.setVisibility(View.VISIBLE);
        // DiskCacheStrategy.ALL keeps both the downloaded and the resized image on disk. Both
        // callbacks return false so Glide still sets the image, or its error handling, on the
        // target as usual.
        Glide.with(mActivity).load(post.getPhotos().getUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).listener(new RequestListener<String, GlideDrawable>() {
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

        // The VS marker is hidden only for exactly one photo; any other count, including zero,
        // shows it.
        if (post.getNoOfPhotos() == 1) {
            //single photo options
            ivVS.setVisibility(View.GONE);
        } else {
            ivVS.setVisibility(View.VISIBLE);
        }

        // The author always sees their own post in the voted state, with the flag set to true.
        // Other users see it only after voting, with the flag false.
        if (PostStyleHelper.isPostByCurrentUser(post)) {
            PostStyleHelper.setOptionViewsForVotedState(mActivity.getResources(), post, this, true);
        } else {
            if (!post.isUserLiked()) {
                //User has not voted
                PostStyleHelper.setOptionViewsForUnVotedState(mActivity.getResources(), post.getNoOfPhotos(), this);
            } else {
                PostStyleHelper.setOptionViewsForVotedState(mActivity.getResources(), post, this, false);
            }
        }

        tvSaveCount.setText(String.valueOf(mPost.getBookmarkCount()));
        tvCommentsCount.setText(String.valueOf(mPost.getCommentCount()));

        setupButtonState();
    }

    /**
     * Button state depends on mPost, so it must run after mPost is assigned in bindView.
     */
    private void setupButtonState() {
        if (!mPost.isUserLiked() && !PostStyleHelper.isPostByCurrentUser(mPost)) {
            // Comment and save stay hidden until the user has voted, except on their own post.
            // INVISIBLE keeps their space, so the row layout does not shift when they appear.
            flComment.setVisibility(View.INVISIBLE);
            flSave.setVisibility(View.INVISIBLE);
        } else {
            flComment.setVisibility(View.VISIBLE);
            flSave.setVisibility(View.VISIBLE);
        }

        if (PostStyleHelper.isUserBookmarked(mPost)) {
            // The selected state lets state-list drawables and text colours mark the post as
            // bookmarked.
            ivSave.setSelected(true);
            tvSaveCount.setSelected(true);
        } else {
            tvSaveCount.setSelected(false);
            ivSave.setSelected(false);
        }

        if (mPost.isCommentByUser()) {
            ivComments.setSelected(true);
            tvCommentsCount.setSelected(true);
        } else {
            ivComments.setSelected(false);
            tvCommentsCount.setSelected(false);
        }

        // The author cannot follow themselves, so the button is hidden but still takes its space.
        if (PostStyleHelper.isPostByCurrentUser(mPost)) {
            ivFollowUser.setVisibility(View.INVISIBLE);
        } else {
            ivFollowUser.setVisibility(View.VISIBLE);
        }

        if (mPost.isFollowed()) {
            ivFollowUser.setImageResource(R.drawable.following_user);
        } else {
            ivFollowUser.setImageResource(R.drawable.follow_user);
        }
    }

    /**
     * Returns false silently when the post is no longer valid. A Snackbar is shown only for a
     * missing network.
     */
    private boolean canProceed() {
        boolean allowed = false;

        if (mPost.isValid()) {
            if (Utils.isNetworkAvailable(mActivity)) {
                allowed = true;
            } else {
                Snackbar.make(itemView, R.string.error_internet, Snackbar.LENGTH_SHORT).show();
            }
        }

        return allowed;
    }

    /**
     * Toggles the bookmark through PostDataManager. No view changes here, so the icon and count
     * change only when bindView runs again. The event is tracked before the toggle whichever way
     * it goes.
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!canProceed()) {
                return;
            }

            if (PostStyleHelper.isPostByCurrentUser(mPost)) {
                Toast.makeText(v.getContext(), v.getContext().getString(R.string.cannot_save), Toast.LENGTH_SHORT).show();
                return;
            }

            GAHelper.trackEvent(v.getContext(), GAConstants.EVENT_SAVE, GAConstants.ACTION_PRESS, null);
            if (PostStyleHelper.isUserBookmarked(mPost)) {
                PostDataManager.deleteBookmark(mPost);
            } else {
                PostDataManager.addBookmark(mPost);
            }
        }
    };

    /**
     * Replaces only the comment tap handler. The other listeners stay as the constructor left
     * them.
     */
    public void hijackClickListeners(View.OnClickListener commentClickListener) {
        flComment.setOnClickListener(commentClickListener);
    }

    /**
     * A vote counts only once: if the user already liked the post, the tap does nothing. The like
     * type depends on the photo count: exactly 1 gives LIKE_ONE_STYLE_LEFT, any other count gives
     * LIKE_TWO_STYLE_LEFT.
     */
    private View.OnClickListener leftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!canProceed()) {
                return;
            }

            if (PostStyleHelper.isPostByCurrentUser(mPost)) {
                Toast.makeText(v.getContext(), v.getContext().getString(R.string.cannot_vote), Toast.LENGTH_SHORT).show();
                return;
            }

            if (!mPost.isUserLiked()) {
                int likeType;
                if (mPost.getNoOfPhotos() == 1) {
                    likeType = Constants.LIKE_ONE_STYLE_LEFT;
                } else {
                    likeType = Constants.LIKE_TWO_STYLE_LEFT;
                }

                PostDataManager.voteOnPost(mPost, likeType);
            }
        }
    };

    /**
     * Same as the left listener with the RIGHT like types. For example, a two-photo post not yet
     * voted on sends LIKE_TWO_STYLE_RIGHT.
     */
    private View.OnClickListener rightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!canProceed()) {
                return;
            }

            if (PostStyleHelper.isPostByCurrentUser(mPost)) {
                Toast.makeText(v.getContext(), v.getContext().getString(R.string.cannot_vote), Toast.LENGTH_SHORT).show();
                return;
            }

            if (!mPost.isUserLiked()) {
                int likeType;
                if (mPost.getNoOfPhotos() == 1) {
                    likeType = Constants.LIKE_ONE_STYLE_RIGHT;
                } else {
                    likeType = Constants.LIKE_TWO_STYLE_RIGHT;
                }

                PostDataManager.voteOnPost(mPost, likeType);
            }
        }
    };

    /**
     * The author gets the share dialog, with its last argument false. Anyone else gets the report
     * or cancel dialog. Both receive the photo URL, post id and caption and are shown without a
     * tag.
     */
    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!canProceed()) {
                return;
            }

            if (PostStyleHelper.isPostByCurrentUser(mPost)) {
                DialogFragment dialogFragment = SharePostDialogFragment.getInstance(mPost.getPhotos().getUrl(), mPost.getId(), mPost.getStatus(), false);
                dialogFragment.show(mActivity.getSupportFragmentManager(), null);
            } else {
                DialogFragment reportCancelDialogFragment = ReportCancelDialogFragment.getInstance(mPost.getPhotos().getUrl(), mPost.getId(), mPost.getStatus());
                reportCancelDialogFragment.show(mActivity.getSupportFragmentManager(), null);
            }
        }
    };

    /**
     * Opens the post detail screen in its comments mode for the bound post.
     */
    private View.OnClickListener commentsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!canProceed()) {
                return;
            }

            PostDetailActivity.startActivity(mPost.getId(), PostDetailActivity.TYPE_OPEN_COMMENTS, mActivity);
        }
    };

    /**
     * Only MainActivity can switch to the profile. On other hosts, or for a post no longer stored,
     * the tap does nothing. No network check is made here.
     */
    private View.OnClickListener profileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mActivity instanceof MainActivity && mPost.isValid()) {
                ((MainActivity) mActivity).switchFragment(ProfileFragment.getInstance(mPost.getProfile()), true);
            }
        }
    };

    /**
     * Taps on the author's own post are ignored silently, even though the button is invisible
     * then. Otherwise the follow state is toggled by PostDataManager, and the icon updates only on
     * the next bind.
     */
    private View.OnClickListener followUserClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!canProceed() || PostStyleHelper.isPostByCurrentUser(mPost)) {
                return;
            }

            PostDataManager.followOrUnFollow(mPost);
        }
    };
}
