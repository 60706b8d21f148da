/*
 * Renders one comment as a bold, black, tappable username followed by the comment text, with its
 * relative time and a delete button. The delete button is shown only to the post owner or the
 * comment's author, judged against the logged-in user id from ProfileManager. bindView must run
 * before any click, since both the username span and the delete listener read mComment.
 */
package com.rensavia.pickmystyle.ui.adapter.ViewHolder;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensavia.pickmystyle.R;
import com.rensavia.pickmystyle.database.CommentDataManager;
import com.rensavia.pickmystyle.helpers.DateHelper;
import com.rensavia.pickmystyle.helpers.PostStyleHelper;
import com.rensavia.pickmystyle.models.Comment;
import com.rensavia.pickmystyle.models.manager.ProfileManager;
import com.rensavia.pickmystyle.ui.activity.MainActivity;

public class CommentViewHolder extends RecyclerView.ViewHolder {
    private static final String SPACING = "  ";
    ImageView ivDelete;
    TextView tvTime, tvComment;
    Comment mComment;

    public CommentViewHolder(View itemView) {
        super(itemView);
        ivDelete = (ImageView) itemView.findViewById(R.id.ivDelete);
        tvTime = (TextView) itemView.findViewById(R.id.tvTime);
        tvComment = (TextView) itemView.findViewById(R.id.tvComment);
        // Without this movement method the ClickableSpan on the username would not receive taps.
        tvComment.setMovementMethod(LinkMovementMethod.getInstance());
        // Field initialisers run before the constructor body, so this listener is already set
        // here.
        ivDelete.setOnClickListener(mDeleteCommentClickListener);
    }

    public void bindView(Comment comment, int postOwnerId) {
        mComment = comment;

        int loggedInUser = ProfileManager.getInstance().getUserId();
        // Visibility is set in both branches because holders are recycled and may carry the
        // previous row's state.
        if (postOwnerId == loggedInUser || comment.getProfile().getUser().getId() == loggedInUser) {
            ivDelete.setVisibility(View.VISIBLE);
        } else {
            ivDelete.setVisibility(View.GONE);
        }
        // The submit-date string is turned into milliseconds, then into display text.
        tvTime.setText(DateHelper.getDisplayableTime(DateHelper.stringDateToMilli(mComment.getSubmitDate())));
        Spannable spannableUsername = Spannable.Factory.getInstance().newSpannable(mComment.getProfile().getUser().getUsername());
        spannableUsername.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                tvComment.getContext().startActivity(MainActivity.getIntentWithoutBackStack("pms://profile/" + String.valueOf(mComment.getProfile().getUser().getId()), tvComment.getContext()));
            }
        }, 0, spannableUsername.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableUsername.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableUsername.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableUsername.setSpan(new ForegroundColorSpan(tvComment.getResources().getColor(R.color.black)), 0, spannableUsername.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // TextUtils.concat keeps each part's spans, so the username styling and click survive the
        // join.
        tvComment.setText(TextUtils.concat(spannableUsername, SPACING, PostStyleHelper.getCommentSpan(mComment.getComment(), ivDelete.getContext())));
    }

    private View.OnClickListener mDeleteCommentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Deletes whichever comment was bound last.
            CommentDataManager.deleteComment(mComment);
        }
    };
}
