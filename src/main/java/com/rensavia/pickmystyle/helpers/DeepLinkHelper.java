package com.rensavia.pickmystyle.helpers;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.rensavia.pickmystyle.R;
import com.rensavia.pickmystyle.ui.activity.PostDetailActivity;
import com.rensavia.pickmystyle.ui.fragments.ProfileFragment;
import com.rensavia.pickmystyle.utils.Utils;

/**
 * Routes the app's pms:// links: pms://profile/&lt;userId&gt; to that user's profile and
 * pms://comment/&lt;postId&gt; to the post with its comments.
 */
public class DeepLinkHelper {

    /**
     * Returns the ProfileFragment, the Intent or, for a link it can't route, an AlertDialog saying
     * so; null when there is no link.
     */
    public static Object getLaunchForScheme(String url, Activity activity) {
        if (Utils.isEmptyOrNull(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        try {
            int id = Integer.parseInt(uri.getLastPathSegment());
            if ("pms".equals(uri.getScheme()) && "profile".equals(uri.getHost())) {
                return ProfileFragment.getInstance(id);
            } else if ("pms".equals(uri.getScheme()) && "comment".equals(uri.getHost())) {
                return PostDetailActivity.getIntent(id, PostDetailActivity.TYPE_OPEN_COMMENTS, activity);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.erorr_title)
                .setMessage(activity.getString(R.string.link_not_supported, url))
                .setPositiveButton(R.string.okay, null)
                .create();
    }
}
