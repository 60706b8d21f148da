/*
 * Binds one notification row and routes taps on it. The type string is matched against
 * NotificationType names to pick a summary line. Comment, Follow and bookmark show the sender's
 * round avatar, name, summary and time, while any other type shows only tvUpdatedResult. Taps on
 * the name or avatar open the sender's profile, and a tap on the row opens the profile, the post's
 * comments or the post itself depending on type; both listeners read mNotification, so bindView
 * must run first.
 */
package com.rensavia.pickmystyle.ui.adapter.ViewHolder;

import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.rensavia.pickmystyle.R;
import com.rensavia.pickmystyle.helpers.DateHelper;
import com.rensavia.pickmystyle.models.Notification;
import com.rensavia.pickmystyle.models.NotificationType;
import com.rensavia.pickmystyle.ui.activity.MainActivity;
import com.rensavia.pickmystyle.ui.activity.PostDetailActivity;

public class NotificationViewHolder extends RecyclerView.ViewHolder {
    Notification mNotification;
    ImageView ivPost, ivProfilePic;
    TextView tvSummary, tvName, tvTime, tvUpdatedResult;

    public NotificationViewHolder(View itemView) {
        super(itemView);
        ivPost = (ImageView) itemView.findViewById(R.id.ivPost);
        tvSummary = (TextView) itemView.findViewById(R.id.tvSummary);
        tvName = (TextView) itemView.findViewById(R.id.tvName);
        tvTime = (TextView) itemView.findViewById(R.id.tvTime);
        tvUpdatedResult = (TextView) itemView.findViewById(R.id.tvUpdatedResult);
        ivProfilePic = (ImageView) itemView.findViewById(R.id.ivProfilePic);
        // Both listener fields are initialised before this constructor body runs, so they are not
        // null here.
        tvName.setOnClickListener(mUsernameClickListener);
        ivProfilePic.setOnClickListener(mUsernameClickListener);
        itemView.setOnClickListener(notificationClickListener);
    }

    public void bindView(Notification notification) {
        mNotification = notification;
        // Matched ignoring case, as the click handler does. An unknown type takes the default
        // branch, as Result does.
        NotificationType type = NotificationType.Result;
        // A null type string never matches, since equalsIgnoreCase returns false for null, so it
        // also stays Result.
        for (NotificationType value : NotificationType.values()) {
            if (value.name().equalsIgnoreCase(notification.getType())) {
                type = value;
            }
        }
        // Reset on every bind because the Follow case hides it and holders are recycled.
        ivPost.setVisibility(View.VISIBLE);
        // The thumbnail is requested for every type, including Follow, where the view is then
        // hidden.
        Glide.with(ivPost.getContext()).load(notification.getThumbUrl()).into(ivPost);
        String summary = null;
        switch (type) {
            case Comment:
                summary = "commented on your style post";
                break;
            case Follow:
                summary = "added you as a favorite user";
                ivPost.setVisibility(View.GONE);
                break;
            case bookmark:
                summary = "saved your style post";
                break;
            default:
                break;
        }
        if (summary != null) {
            tvSummary.setText(summary);
            // The avatar is loaded as a center-cropped bitmap and shown through a circular
            // RoundedBitmapDrawable instead of being set directly.
            Glide.with(ivProfilePic.getContext())
                    .load(notification.getPturl())
                    .asBitmap()
                    .centerCrop()
                    .into(new BitmapImageViewTarget(ivProfilePic) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(ivProfilePic.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            ivProfilePic.setImageDrawable(circularBitmapDrawable);
                        }
                    });
            tvName.setText(notification.getGeneratorUsername());
            // The created string must be at least 4 characters long or substring throws; for a
            // 10-character string the next line keeps characters 0 to 5 plus the last one.
            String time = notification.getCreated();
            // drop the three characters before the trailing one so the date parser accepts it
            time = time.substring(0, time.length() - 4) + time.charAt(time.length() - 1);
            tvTime.setText(DateHelper.getDisplayableTime(DateHelper.stringDateToMilli(time)));
            tvUpdatedResult.setVisibility(View.GONE);

            // Made visible again because the else branch may have hidden them on a recycled
            // holder.
            tvSummary.setVisibility(View.VISIBLE);
            tvTime.setVisibility(View.VISIBLE);
            ivProfilePic.setVisibility(View.VISIBLE);
            tvName.setVisibility(View.VISIBLE);
        } else {
            tvUpdatedResult.setVisibility(View.VISIBLE);
            tvSummary.setVisibility(View.GONE);
            tvTime.setVisibility(View.GONE);
            ivProfilePic.setVisibility(View.GONE);
            tvName.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener mUsernameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            tvTime.getContext().startActivity(MainActivity.getIntentWithClearTop("pms://profile/" + mNotification.getGeneratorUser(), tvTime.getContext()));
        }
    };

    View.OnClickListener notificationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Follow opens the sender's profile, as a name tap does. Comment opens the comments and
            // every other type opens the post only.
            if (mNotification.getType().equalsIgnoreCase(NotificationType.Follow.toString())) {
                mUsernameClickListener.onClick(v);
            } else if (mNotification.getType().equalsIgnoreCase(NotificationType.Comment.toString())) {
                PostDetailActivity.startActivity(mNotification.getPost(), PostDetailActivity.TYPE_OPEN_COMMENTS, ivPost.getContext());
            } else {
                PostDetailActivity.startActivity(mNotification.getPost(), PostDetailActivity.TYPE_POST_ONLY, ivPost.getContext());
            }
        }
    };
}
