// Stand-in for the Branch SDK's LinkProperties: not the real library. Holds a link's channel and
// feature, which BranchUniversalObject writes into the local link.
package io.branch.referral.util;

/** Fluent channel and feature of a link. */
public class LinkProperties {
    private String mChannel;
    private String mFeature;

    public LinkProperties setChannel(String channel) {
        mChannel = channel;
        return this;
    }

    public LinkProperties setFeature(String feature) {
        mFeature = feature;
        return this;
    }

    public String getChannel() {
        return mChannel;
    }

    public String getFeature() {
        return mFeature;
    }
}
