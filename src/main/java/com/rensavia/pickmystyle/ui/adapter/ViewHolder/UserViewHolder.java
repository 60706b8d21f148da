/*
 * Shows one user from the all-users list in a RecyclerView row and handles taps on it. The
 * constructor looks up the row's views once and attaches two listeners. bindView then fills the
 * views from a Person and stores it in mPerson, which both listeners read, so bindView must run
 * before any tap. Tapping the follow button calls FollowDataManager and flips the local follow
 * flag. Tapping the name or picture saves the profile to Realm and opens that profile in
 * MainActivity.
 */
package com.rensavia.pickmystyle.ui.adapter.ViewHolder;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.rensavia.pickmystyle.R;
import com.rensavia.pickmystyle.database.FollowDataManager;
import com.rensavia.pickmystyle.helpers.ProfileDataHelper;
import com.rensavia.pickmystyle.models.manager.ProfileManager;
import com.rensavia.pickmystyle.network.response.AllUsersListResponse;
import com.rensavia.pickmystyle.ui.activity.MainActivity;

import io.realm.Realm;

public class UserViewHolder extends RecyclerView.ViewHolder {

    TextView tvFansCount;
    TextView tvName;
    TextView tvGender;
    TextView tvDob;
    TextView tvCountry;
    ImageButton ivFollowUser;
    ImageView ivProfilePic;

    /**
     * Person last bound to this row. It is replaced on every bindView as the holder is recycled,
     * and is null until the first bind.
     */
    AllUsersListResponse.Person mPerson;

    public UserViewHolder(final View itemView) {
        super(itemView);
        tvFansCount = (TextView) itemView.findViewById(R.id.tvFansCount);
        tvName = (TextView) itemView.findViewById(R.id.tvName);
        tvGender = (TextView) itemView.findViewById(R.id.tvGender);
        tvDob = (TextView) itemView.findViewById(R.id.tvDob);
        tvCountry = (TextView) itemView.findViewById(R.id.tvCountry);
        ivFollowUser = (ImageButton) itemView.findViewById(R.id.ivFollowUser);
        ivProfilePic = (ImageView) itemView.findViewById(R.id.ivProfilePic);

        // The listener fields are instance initializers, which Java runs before this constructor
        // body, so they are already non-null here.
        ivFollowUser.setOnClickListener(mFollowClickListener);

        tvName.setOnClickListener(mUsernameClickListener);
        ivProfilePic.setOnClickListener(mUsernameClickListener);
    }

    public void bindView(AllUsersListResponse.Person person) {
        mPerson = person;

        tvName.setText(person.getProfile().getUser().getUsername());
        tvGender.setText(String.valueOf(person.getProfile().getGender()));
        tvCountry.setText(person.getProfile().getCountry());
        tvDob.setText(ProfileDataHelper.getAgeRange(person.getProfile().getYob()));
        // The fans_count string is a format pattern filled with the follower count.
        tvFansCount.setText(String.format(tvCountry.getContext().getResources().getString(R.string.fans_count),
                person.getFollow().getFollowersCount()));

        // The icon must be refreshed on each bind, since a recycled row may still show the
        // previous user's follow state.
        setupButtonState();

        // The signed-in user's own row hides the follow button. INVISIBLE keeps the button's
        // space, so the row layout does not shift.
        if (ProfileManager.getInstance().getUserId() == mPerson.getProfile().getUser().getId()) {
            ivFollowUser.setVisibility(View.INVISIBLE);
        } else {
            ivFollowUser.setVisibility(View.VISIBLE);
        }

        // Loads the profile URL as a bitmap center-cropped to the view. It then sets a circular
        // RoundedBitmapDrawable in place of the square bitmap.
        Glide
                .with(ivProfilePic.getContext())
                .load(person.getProfile().getUrl())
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

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                    }
                });
    }

    private void setupButtonState() {
        if (mPerson.getFollow().isFollowed()) {
            ivFollowUser.setImageResource(R.drawable.following_user);
        } else {
            ivFollowUser.setImageResource(R.drawable.follow_user);
        }
    }

    private View.OnClickListener mFollowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same own-profile check as in bindView, so a tap on one's own row does nothing even
            // if the button is visible.
            if (ProfileManager.getInstance().getUserId() != mPerson.getProfile().getUser().getId()) {
                if (mPerson.getFollow().isFollowed()) {
                    FollowDataManager.unFollowUser(mPerson.getProfile().getUser().getId());
                } else {
                    FollowDataManager.followUser(mPerson.getProfile().getUser().getId());
                }

                // The local flag is flipped right after the FollowDataManager call, so the icon
                // changes at once. The follower count text is not updated here.
                mPerson.getFollow().setFollowed(!mPerson.getFollow().isFollowed());
                setupButtonState();
            }
        }
    };

    private View.OnClickListener mUsernameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // copyToRealmOrUpdate inside a transaction replaces any stored profile with the same
            // primary key. The Realm instance is closed before navigation starts.
            Realm realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.copyToRealmOrUpdate(mPerson.getProfile());
                }
            });
            realm.close();

            tvFansCount.getContext().startActivity(MainActivity.getIntentWithClearTop("pms://profile/"
                    + String.valueOf(mPerson.getProfile().getUser().getId()), tvCountry.getContext()));
        }
    };
}
