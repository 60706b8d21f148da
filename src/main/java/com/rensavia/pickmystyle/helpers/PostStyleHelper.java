/*
 * Styles the two vote columns of post items and profile post items, and turns the first URL in a
 * comment into a tappable link. The voted-state methods derive left/right percentages from the
 * like counts. They choose heart or broken-heart icons and backgrounds by which side leads and by
 * whether the post has one or two photos, and they dim the losing column. The unvoted methods
 * clear the labels and restore the default icons and backgrounds. Every styling method sets both
 * columns' alpha to 1 before dimming one, so dimming from an earlier call on the same holder does
 * not remain.
 */
package com.rensavia.pickmystyle.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.rensavia.pickmystyle.R;
import com.rensavia.pickmystyle.models.Post;
import com.rensavia.pickmystyle.models.manager.ProfileManager;
import com.rensavia.pickmystyle.ui.activity.WebViewActivity;
import com.rensavia.pickmystyle.ui.adapter.ViewHolder.PostsViewHolder;
import com.rensavia.pickmystyle.ui.adapter.ViewHolder.ProfilePostViewHolder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * This Helper class deals with post style configuration
 */
public class PostStyleHelper {

    /**
     * Change opacity for the loser option post
     */
    static final float LOSS_ALPHA = 0.35f;

    /**
     *  Configure post style for the voted state
     * @param resources - resources
     * @param post - post
     * @param holder - holder
     * @param isMyClosetView - whether to show the total vote count
     */
    public static void setOptionViewsForVotedState(Resources resources, Post post, PostsViewHolder holder, boolean isMyClosetView) {
        // totalLikes is a double, so the division is not integer division. For example, with 2
        // left and 1 right, the left is (int) 66.6 = 66 and the right is 34. Truncation means the
        // right side absorbs the rounding.
        int noOfPhotos = post.getNoOfPhotos();
        int leftLikes = post.getLeftLikes();
        int rightLikes = post.getRightLikes();
        double totalLikes = leftLikes + rightLikes;
        int leftLikePercent = (int) ((leftLikes / totalLikes) * 100);
        int rightLikePercent = 100 - leftLikePercent;

        // With no likes, 0/0.0 is NaN and casting NaN to int gives 0, so the split would read
        // 0%/100%. This check forces 0%/0%, which then takes the equal branch.
        if (totalLikes == 0) {
            leftLikePercent = rightLikePercent = 0;
        }

        holder.tvLeftFirst.setText(String.valueOf(leftLikePercent) + "% ");
        holder.tvRightFirst.setText(String.valueOf(rightLikePercent) + "% ");
        holder.tvLeftSecond.setText(resources.getString(R.string.picked_part));
        // With any photo count other than 1 or 2, tvRightSecond keeps whatever text it already
        // had.
        if (noOfPhotos == 1) {
            holder.tvRightSecond.setText(resources.getString(R.string.kicked_part));
        } else if (noOfPhotos == 2) {
            holder.tvRightSecond.setText(resources.getString(R.string.picked_part));
        }

        // Set Opacity for all column
        holder.llLeft.setAlpha(1f);
        // Both columns are reset first because the branches below dim at most one of them.
        holder.llRight.setAlpha(1f);

        // Set images for options and backgrounds
        if (leftLikePercent == rightLikePercent) {
            // Like both
            if (noOfPhotos == 2) {
                // If 2 photos.
                holder.ivLeft.setImageDrawable(resources.getDrawable(R.drawable.heart));
                // An exact tie with two photos marks both options as picked, with hearts and
                // bordered backgrounds.
                holder.ivRight.setImageDrawable(resources.getDrawable(R.drawable.heart));
                holder.llLeft.setBackgroundResource(R.drawable.pick_left);
                holder.llRight.setBackgroundResource(R.drawable.pick_right);
            } else {
                // If Only 1 Photo
                holder.ivLeft.setImageDrawable(resources.getDrawable(R.drawable.heart));
                // With one photo the left column means pick and the right means kick, so the icons
                // stay heart/heartbroken in every branch; only the backgrounds and alpha show the
                // result.
                holder.ivRight.setImageDrawable(resources.getDrawable(R.drawable.heartbroken));
                holder.llLeft.setBackgroundResource(R.drawable.pick_button_bg);
                holder.llRight.setBackgroundResource(R.drawable.pick_button_bg);
            }
        } else if (leftLikePercent > rightLikePercent) {
            // Like left
            holder.llRight.setAlpha(LOSS_ALPHA);
            // Left leads, for example 60/40. The right column has just been dimmed to LOSS_ALPHA.
            if (noOfPhotos == 2) {
                // 2 photos
                holder.ivLeft.setImageDrawable(resources.getDrawable(R.drawable.heart));
                holder.ivRight.setImageDrawable(resources.getDrawable(R.drawable.heartbroken));
                holder.llLeft.setBackgroundResource(R.drawable.pick_left);
                holder.llRight.setBackgroundResource(R.drawable.pick_right_no_border);
            } else {
                // 1 photos
                holder.ivLeft.setImageDrawable(resources.getDrawable(R.drawable.heart));
                holder.ivRight.setImageDrawable(resources.getDrawable(R.drawable.heartbroken));
                holder.llLeft.setBackgroundResource(R.drawable.pick_button_bg);
                // The losing one-photo column gets a plain colour background instead of the button
                // drawable.
                holder.llRight.setBackgroundResource(R.color.info_bg);
            }
        } else {
            // The right side leads here. Ties and zero-vote posts never reach this branch.
            holder.llLeft.setAlpha(LOSS_ALPHA);
            if (noOfPhotos == 2) {
                // 2 photos
                holder.ivLeft.setImageDrawable(resources.getDrawable(R.drawable.heartbroken));
                holder.ivRight.setImageDrawable(resources.getDrawable(R.drawable.heart));
                holder.llLeft.setBackgroundResource(R.drawable.pick_left_no_border);
                holder.llRight.setBackgroundResource(R.drawable.pick_right);
            } else {
                // 1 photo
                holder.ivLeft.setImageDrawable(resources.getDrawable(R.drawable.heart));
                // The icons stay in pick/kick order for one photo even though the right side won.
                holder.ivRight.setImageDrawable(resources.getDrawable(R.drawable.heartbroken));
                holder.llLeft.setBackgroundResource(R.color.info_bg);
                holder.llRight.setBackgroundResource(R.drawable.pick_button_bg);
            }
        }

        if (isMyClosetView) {
            holder.tvTotalVotes.setVisibility(View.VISIBLE);
            // The label shows post.getTotalLikes(), not the local left+right sum.
            holder.tvTotalVotes.setText(resources.getString(R.string.number_votes, post.getTotalLikes()));
        } else {
            holder.tvTotalVotes.setVisibility(View.GONE);
        }
    }

    /**
     *  Configure post style for the voted state in profile
     * @param resources - resources
     * @param post - post
     * @param holder - holder
     */
    public static void setOptionViewsForProfileVotedState(Resources resources, Post post, ProfilePostViewHolder holder) {
        // Uses the same percentage and icon logic as setOptionViewsForVotedState, but for
        // ProfilePostViewHolder and without the total-votes label. The two copies are separate, so
        // a change to one does not reach the other.
        int noOfPhotos = post.getNoOfPhotos();
        int leftLikes = post.getLeftLikes();
        int rightLikes = post.getRightLikes();
        double totalLikes = leftLikes + rightLikes;
        int leftLikePercent = (int) ((leftLikes / totalLikes) * 100);
        int rightLikePercent = 100 - leftLikePercent;

        // This is the same zero-vote guard, keeping 0/0.0 from showing as 0%/100%.
        if (totalLikes == 0) {
            leftLikePercent = rightLikePercent = 0;
        }

        holder.tvLeftFirst.setText(String.valueOf(leftLikePercent) + "% ");
        holder.tvRightFirst.setText(String.valueOf(rightLikePercent) + "% ");
        holder.tvLeftSecond.setText(resources.getString(R.string.picked_part));
        if (noOfPhotos == 1) {
            holder.tvRightSecond.setText(resources.getString(R.string.kicked_part));
        } else if (noOfPhotos == 2) {
            holder.tvRightSecond.setText(resources.getString(R.string.picked_part));
        }

        // Set Opacity for all column
        holder.llLeft.setAlpha(1f);
        holder.llRight.setAlpha(1f);

        // Set images for options and backgrounds
        if (leftLikePercent == rightLikePercent) {
            // Like both
            if (noOfPhotos == 2) {
                // If 2 photos.
                holder.ivLeft.setImageDrawable(resources.getDrawable(R.drawable.heart));
                holder.ivRight.setImageDrawable(resources.getDrawable(R.drawable.heart));
                holder.llLeft.setBackgroundResource(R.drawable.pick_left);
                holder.llRight.setBackgroundResource(R.drawable.pick_right);
            } else {
                // If Only 1 Photo
                holder.ivLeft.setImageDrawable(resources.getDrawable(R.drawable.heart));
                holder.ivRight.setImageDrawable(resources.getDrawable(R.drawable.heartbroken));
                holder.llLeft.setBackgroundResource(R.drawable.pick_button_bg);
                holder.llRight.setBackgroundResource(R.drawable.pick_button_bg);
            }
        } else if (leftLikePercent > rightLikePercent) {
            // Like left
            holder.llRight.setAlpha(LOSS_ALPHA);
            if (noOfPhotos == 2) {
                // 2 photos
                holder.ivLeft.setImageDrawable(resources.getDrawable(R.drawable.heart));
                holder.ivRight.setImageDrawable(resources.getDrawable(R.drawable.heartbroken));
                holder.llLeft.setBackgroundResource(R.drawable.pick_left);
                holder.llRight.setBackgroundResource(R.drawable.pick_right_no_border);
            } else {
                // 1 photos
                holder.ivLeft.setImageDrawable(resources.getDrawable(R.drawable.heart));
                holder.ivRight.setImageDrawable(resources.getDrawable(R.drawable.heartbroken));
                holder.llLeft.setBackgroundResource(R.drawable.pick_button_bg);
                holder.llRight.setBackgroundResource(R.color.info_bg);
            }
        } else {
            // The left column is dimmed because the right side has more likes.
            holder.llLeft.setAlpha(LOSS_ALPHA);
            if (noOfPhotos == 2) {
                // 2 photos
                holder.ivLeft.setImageDrawable(resources.getDrawable(R.drawable.heartbroken));
                holder.ivRight.setImageDrawable(resources.getDrawable(R.drawable.heart));
                holder.llLeft.setBackgroundResource(R.drawable.pick_left_no_border);
                holder.llRight.setBackgroundResource(R.drawable.pick_right);
            } else {
                // 1 photo
                holder.ivLeft.setImageDrawable(resources.getDrawable(R.drawable.heart));
                holder.ivRight.setImageDrawable(resources.getDrawable(R.drawable.heartbroken));
                holder.llLeft.setBackgroundResource(R.color.info_bg);
                holder.llRight.setBackgroundResource(R.drawable.pick_button_bg);
            }
        }
    }

    /**
     * Configure post style for non voting style
     * @param resources - resources
     * @param noOfPhotos - count of photos in post
     * @param holder - holder
     */
    public static void setOptionViewsForUnVotedState(Resources resources, int noOfPhotos, PostsViewHolder holder) {
        // With any photo count other than 1 or 2, only alpha and the total-votes label are reset;
        // the text, icons and backgrounds keep their earlier state.
        if (noOfPhotos == 1) {
            holder.tvLeftFirst.setText("");
            holder.ivLeft.setImageDrawable(resources.getDrawable(R.drawable.heart));
            holder.tvLeftSecond.setText("");

            holder.tvRightFirst.setText("");
            holder.ivRight.setImageDrawable(resources.getDrawable(R.drawable.heartbroken));
            holder.tvRightSecond.setText("");

            holder.llLeft.setBackgroundResource(R.drawable.pick_button_bg);
            holder.llRight.setBackgroundResource(R.drawable.pick_button_bg);
        } else if (noOfPhotos == 2) {
            holder.tvLeftFirst.setText("");
            holder.ivLeft.setImageDrawable(resources.getDrawable(R.drawable.heart));
            holder.tvLeftSecond.setText("");

            holder.tvRightFirst.setText("");
            holder.ivRight.setImageDrawable(resources.getDrawable(R.drawable.heart));
            holder.tvRightSecond.setText("");

            holder.llLeft.setBackgroundResource(R.drawable.pick_left);
            holder.llRight.setBackgroundResource(R.drawable.pick_right);
        }

        // This clears any LOSS_ALPHA left by a voted-state call on the same holder.
        holder.llRight.setAlpha(1);
        holder.llLeft.setAlpha(1);

        // Unvoted posts never show a vote total.
        holder.tvTotalVotes.setVisibility(View.GONE);
    }

    /**
     * Configure post style for unvoting style in profile
     * @param resources - resources
     * @param noOfPhotos -  count of photos
     * @param holder - holder
     */
    public static void setOptionViewsForProfileUnVotedState(Resources resources, int noOfPhotos, ProfilePostViewHolder holder) {
        // The profile holder's styling here never touches a total-votes view.
        if (noOfPhotos == 1) {
            holder.tvLeftFirst.setText("");
            holder.ivLeft.setImageDrawable(resources.getDrawable(R.drawable.heart));
            holder.tvLeftSecond.setText("");

            holder.tvRightFirst.setText("");
            holder.ivRight.setImageDrawable(resources.getDrawable(R.drawable.heartbroken));
            holder.tvRightSecond.setText("");

            holder.llLeft.setBackgroundResource(R.drawable.pick_button_bg);
            holder.llRight.setBackgroundResource(R.drawable.pick_button_bg);
        } else if (noOfPhotos == 2) {
            holder.tvLeftFirst.setText("");
            holder.ivLeft.setImageDrawable(resources.getDrawable(R.drawable.heart));
            holder.tvLeftSecond.setText("");

            holder.tvRightFirst.setText("");
            holder.ivRight.setImageDrawable(resources.getDrawable(R.drawable.heart));
            holder.tvRightSecond.setText("");

            holder.llLeft.setBackgroundResource(R.drawable.pick_left);
            holder.llRight.setBackgroundResource(R.drawable.pick_right);
        }

        // This undoes any dimming from setOptionViewsForProfileVotedState on the same holder.
        holder.llRight.setAlpha(1);
        holder.llLeft.setAlpha(1);
    }

    /**
     * Check if the post is bookmarked by the user
     * @param post - post
     * @return - true if bookmarked
     */
    public static boolean isUserBookmarked(Post post) {
        // A bookmarkId of 0 means not bookmarked, the same rule
        // QueryHelper.getPostsBookmarkedByUser uses to filter.
        if (post.getBookmarkId() == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Check if the post is by the current user
     * @param post - post
     * @return - true if the current user is post author.
     */
    public static boolean isPostByCurrentUser(Post post) {
        // The author id is read before the profile check, so the post's profile and user must be
        // non-null. With no current profile loaded, the method returns false.
        int userId = post.getProfile().getUser().getId();
        if (ProfileManager.getInstance().getCurrentUserProfile() != null &&
                userId == ProfileManager.getInstance().getUserId()) {
            return true;
        }
        return false;
    }

    /**
     * To handle special type span for text
     * @param comment - comment
     * @param context - context
     * @return - spannable string
     */
    public static SpannableString getCommentSpan(final String comment, final Context context) {
        SpannableString ss = new SpannableString(comment);
        Matcher m = urlPattern.matcher(comment);
        // Only the first URL gets a link; any later URLs in the same comment stay plain text.
        if(m.find()) {
            final Matcher finalM = m;
            ClickableSpan span = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The match can include the single non-word character before the URL, such as
                    // a space or an opening quote, so the address starts at the first group.
                    String url = comment.substring(finalM.start(1),finalM.end());
                    url = url.trim();
                    WebViewActivity.startActivity(context, url);
                }
            };
            ss.setSpan(span, m.start(), m.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            // Colours the same range black, separately from the click handling.
            ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black)), m.start(), m.end(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        return ss;
    }

    private static final Pattern urlPattern = Pattern.compile(
            "(?:^|[\\W])((ht|f)tp(s?):\\/\\/|www\\.)"
                    + "(([\\w\\-]+\\.){1,}?([\\w\\-.~]+\\/?)*"
                    + "[\\p{Alnum}.,%_=?&#\\-+()\\[\\]\\*$~@!:/{};']*)",
            Pattern.MULTILINE | Pattern.DOTALL| Pattern.CASE_INSENSITIVE);
}
