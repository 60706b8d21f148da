/*
 * Shows one advertised product in the post-card layout inherited from PostsViewHolder: a company
 * caption, the product image with a spinner, a description and a left/right vote bar filled with
 * random numbers. The ivVS button shows the shop image, and tapping it opens the product link in a
 * Custom Tab, with WebViewActivity as the fallback. Tapping either side of the bar redraws it with
 * a fresh random split. The product is stored as the ivVS tag at bind time so the click handler
 * can read it back.
 */
package com.rensavia.pickmystyle.ui.adapter.ViewHolder;

import android.app.Activity;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.rensavia.pickmystyle.R;
import com.rensavia.pickmystyle.customtabs.CustomTabActivityHelper;
import com.rensavia.pickmystyle.helpers.GAHelper;
import com.rensavia.pickmystyle.helpers.PostStyleHelper;
import com.rensavia.pickmystyle.models.AdProduct;
import com.rensavia.pickmystyle.models.Post;
import com.rensavia.pickmystyle.ui.activity.WebViewActivity;
import com.rensavia.pickmystyle.utils.GAConstants;
import com.rensavia.pickmystyle.utils.Utils;

import java.util.Locale;
import java.util.Random;

public class AdvertisementProductViewHolder extends PostsViewHolder implements View.OnClickListener {

    public AdvertisementProductViewHolder(View convertView, AppCompatActivity activity) {
        super(convertView, activity, false);

        // This holder listens on both option halves and ivVS, so the default branch of onClick
        // handles llLeft and llRight.
        llLeft.setOnClickListener(this);
        llRight.setOnClickListener(this);
        ivVS.setOnClickListener(this);
        ivVS.setImageResource(R.drawable.shop);
        llOptions.setVisibility(View.VISIBLE);
    }

    public void bindView(final AdProduct product) {
        // The tag is read back in onClick; rebinding a recycled holder replaces it with the new
        // product.
        ivVS.setTag(product);
        // Upper-cased with a fixed US locale so the result does not depend on the device's locale
        // case rules.
        String caption = String.format(mActivity.getString(R.string.posted_by), product.getCompany().toUpperCase(Locale.US));
        tvName.setText(caption);
        progressBar.setVisibility(View.VISIBLE);
        Glide.with(mActivity)
                .load(product.getImage())
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(ivPostImage);
        tvPostCaption.setText(product.getDescription());
        // generateRandomVote returns 60 to 94, so the voted state appears only for 91 to 94 (4 of
        // the 35 possible values); otherwise the unvoted state is drawn.
        int likes = generateRandomVote();
        if (likes > 90) {
            setupDummyVotes(likes);
        } else {
            PostStyleHelper.setOptionViewsForUnVotedState(mActivity.getResources(), 1, this);
        }
    }

    private void setupDummyVotes(int leftRandom) {
        // A throwaway Post carries the split to PostStyleHelper; with leftRandom 70 the right side
        // gets 30, so both sides always add up to 100.
        Post dummyPost = new Post();
        dummyPost.setNoOfPhotos(1);
        dummyPost.setLeftLikes(leftRandom);
        dummyPost.setRightLikes(100 - leftRandom);
        PostStyleHelper.setOptionViewsForVotedState(mActivity.getResources(), dummyPost, this, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivVS:
                AdProduct clickedProduct = (AdProduct) v.getTag();
                // An empty or null link does nothing, not even the analytics event.
                if (!Utils.isEmptyOrNull(clickedProduct.getLink())) {
                    GAHelper.trackEvent(mActivity, GAConstants.EVENT_PRODUCT_AD_CLICKED, GAConstants.ACTION_PRESS, String.valueOf(clickedProduct.getId()));
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(ContextCompat.getColor(mActivity, R.color.info_bg));
                    builder.setStartAnimations(mActivity, R.anim.slide_up, R.anim.hold);
                    builder.setExitAnimations(mActivity, 0, R.anim.slide_down);
                    builder.addDefaultShareMenuItem();
                    CustomTabsIntent mCustomTabsIntent = builder.build();
                    // The link goes through Utils.cleanUpLink before parsing; the fallback
                    // callback opens the same URI in WebViewActivity.
                    CustomTabActivityHelper.openCustomTab(mActivity, mCustomTabsIntent, Uri.parse(Utils.cleanUpLink(clickedProduct.getLink())), new CustomTabActivityHelper.CustomTabFallback() {
                        @Override
                        public void openUri(Activity activity, Uri uri) {
                            WebViewActivity.startActivity(activity, uri.toString());
                        }
                    });
                }
                break;
            default:
                // Any other clicked view, here the two option halves, redraws the bar with a new
                // random split, always in the voted state.
                setupDummyVotes(generateRandomVote());
                break;
        }
    }

    /**
     * nextInt(35) yields 0 to 34, so the result is 60 to 94 inclusive; a new Random is created on
     * each call.
     */
    public int generateRandomVote() {
        Random rand = new Random();
        return rand.nextInt(35) + 60;
    }
}
