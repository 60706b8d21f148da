// Stand-in for the Branch SDK's BranchUniversalObject: not the real library. Makes a local app
// link carrying the canonical identifier; there is no link server.
package io.branch.indexing;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.branch.referral.Branch;
import io.branch.referral.util.LinkProperties;

/** Content to link to. Title, description, image and indexing mode are not put in local links. */
public class BranchUniversalObject {
    public enum CONTENT_INDEX_MODE { PUBLIC, PRIVATE }

    private String mCanonicalIdentifier;

    public BranchUniversalObject setCanonicalIdentifier(String id) {
        mCanonicalIdentifier = id;
        return this;
    }

    public BranchUniversalObject setTitle(String title) {
        return this;
    }

    public BranchUniversalObject setContentDescription(String description) {
        return this;
    }

    public BranchUniversalObject setContentImageUrl(String url) {
        return this;
    }

    public BranchUniversalObject setContentIndexingMode(CONTENT_INDEX_MODE mode) {
        return this;
    }

    /**
     * Hands {@code pms://open?canonical_identifier=<id>&channel=<c>&feature=<f>} (values URL
     * encoded, null ones left out) to the listener on the main looper, with a null error.
     */
    public void generateShortUrl(Context context, LinkProperties properties,
                                 final Branch.BranchLinkCreateListener listener) {
        Uri.Builder builder = new Uri.Builder().scheme(Branch.LINK_SCHEME).authority(Branch.LINK_HOST);
        append(builder, Branch.PARAM_CANONICAL_ID, mCanonicalIdentifier);
        if (properties != null) {
            append(builder, "channel", properties.getChannel());
            append(builder, "feature", properties.getFeature());
        }
        final String url = builder.build().toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onLinkCreate(url, null);
            }
        });
    }

    private static void append(Uri.Builder builder, String key, String value) {
        if (value != null) {
            builder.appendQueryParameter(key, value);
        }
    }
}
