// Stand-in for the Branch SDK's Branch class: not the real library. No server: initSession reads
// the canonical identifier out of the local link (see BranchUniversalObject) that opened the app.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/** Session entry point. */
public class Branch {
    /** Parts of a local link: pms://open?canonical_identifier=... */
    public static final String LINK_SCHEME = "pms";
    public static final String LINK_HOST = "open";
    public static final String PARAM_CANONICAL_ID = "canonical_identifier";

    private static final Branch INSTANCE = new Branch();

    /** Called when a session has been resolved. */
    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    /** Called when a link has been made. */
    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }

    /** Returns the singleton. */
    public static Branch getAutoInstance(Context context) {
        return INSTANCE;
    }

    /** Same singleton as {@link #getAutoInstance(Context)}. */
    public static Branch getInstance(Context context) {
        return getAutoInstance(context);
    }

    /**
     * Answers on the main looper with {"$canonical_identifier": id, "+clicked_branch_link": true}
     * when data is a local link carrying an identifier, else with an empty object. Error is null.
     */
    public boolean initSession(final BranchReferralInitListener listener, Uri data, Activity activity) {
        final JSONObject params = new JSONObject();
        String id = null;
        if (data != null && data.isHierarchical()) {
            id = data.getQueryParameter(PARAM_CANONICAL_ID);
        }
        if (id != null && id.length() > 0) {
            try {
                params.put("$canonical_identifier", id);
                params.put("+clicked_branch_link", true);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitFinished(params, null);
            }
        });
        return true;
    }
}
