/*
 * Builds the main style feed from a Realm collection of posts and inserts one horizontal row of
 * product ads at a position read from remote config. Item count, item lookup and view type all
 * depend on the AdvertisementManager's current ad count and on adPosition. When ads exist, adapter
 * position adPosition is the ad row and later positions map to the post one index earlier. Posts
 * bind into PostsViewHolder, and the ad row holds a nested RecyclerView fed by
 * AdvertisementProductAdapter.
 */
package com.rensavia.pickmystyle.ui.adapter;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensavia.pickmystyle.R;
import com.rensavia.pickmystyle.listener.LoadMoreListener;
import com.rensavia.pickmystyle.models.Post;
import com.rensavia.pickmystyle.models.manager.AdvertisementManager;
import com.rensavia.pickmystyle.models.manager.FirebaseRemoteConfigManager;
import com.rensavia.pickmystyle.ui.adapter.ViewHolder.PostsViewHolder;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

public class StyleFeedAdapter extends RealmRecyclerViewAdapter<Post, RecyclerView.ViewHolder> {
    static int VISIBLE_THRESHOLD = 10;
    AppCompatActivity mActivity;
    LoadMoreListener mLoadMoreListener;
    int adPosition;
    private static final int TYPE_STYLE = 0;
    private static final int TYPE_PRODUCT_AD = 1;

    public StyleFeedAdapter(AppCompatActivity activity, OrderedRealmCollection<Post> posts, LoadMoreListener loadMoreListener) {
        super(activity, posts, true);
        mActivity = activity;
        mLoadMoreListener = loadMoreListener;
        // The setting is cast to Long, so it has to come back as a Long; it is read only here, so
        // the ad row keeps its place for this adapter's lifetime.
        Long p = (Long) FirebaseRemoteConfigManager.getSetting(FirebaseRemoteConfigManager.AD_PRODUCT_POSITION);
        adPosition = p.intValue();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The type comes from getItemViewType; anything other than TYPE_STYLE gets the ad row.
        switch (i) {
            case TYPE_STYLE:
                View convertView = LayoutInflater.from(mActivity).inflate(R.layout.adapter_feed, viewGroup, false);
                return new PostsViewHolder(convertView, mActivity);
            default:
                View ad = LayoutInflater.from(mActivity).inflate(R.layout.horizontal_recyclerview, viewGroup, false);
                HorizontalListViewHolder holder = new HorizontalListViewHolder(ad);
                // Each new ad row gets its own nested adapter, which reads the ads straight from
                // the manager.
                holder.rvHorizontal.setAdapter(new AdvertisementProductAdapter(mActivity));
                return holder;
        }
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PostsViewHolder) {
            ((PostsViewHolder) holder).bindView(getItem(position));
        } else if (holder instanceof HorizontalListViewHolder) {

        }
        // getItemCount includes the ad row, so the threshold counts it as one row.
        if (position == getItemCount() - VISIBLE_THRESHOLD) {
            if (mLoadMoreListener != null) {
                mLoadMoreListener.loadMore();
            }
        }
    }

    @Override
    public int getItemCount() {
        // Example: with 20 posts, adPosition 5 and ads present, the count is 21; with 3 posts the
        // row is left out and the count stays 3; with no ads it is just the post count.
        int postsCount = super.getItemCount();
        if (postsCount == 0) {
            return 0;
        } else {
            // all ads share a single horizontal row, once the posts reach adPosition
            return postsCount + (AdvertisementManager.getInstance().getAdsCount() > 0 && postsCount >= adPosition ? 1 : 0);
        }
    }

    // The ad row sits at adPosition, so posts after it are shifted by one.
    @Override
    public Post getItem(int index) {
        // Example with ads and adPosition 5: index 4 gives post 4, index 5 gives null, index 6
        // gives post 5. Null is only returned where getItemViewType reports the ad type, so
        // PostsViewHolder never binds it.
        if (AdvertisementManager.getInstance().getAdsCount() == 0) {
            return super.getItem(index);
        } else {
            if (index < adPosition) {
                return super.getItem(index);
            } else if (index > adPosition) {
                return super.getItem(index - 1);
            } else {
                return null;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Both checks match the conditions under which getItem returns null for this position.
        if (position == adPosition && AdvertisementManager.getInstance().getAdsCount() > 0) return TYPE_PRODUCT_AD;
        else return TYPE_STYLE;
    }

    /**
     * Holder for the ad row, whose RecyclerView is given a horizontal LinearLayoutManager once,
     * when the holder is created.
     */
    private static class HorizontalListViewHolder extends RecyclerView.ViewHolder {
        RecyclerView rvHorizontal;

        HorizontalListViewHolder(View itemView) {
            super(itemView);
            rvHorizontal = (RecyclerView) itemView.findViewById(R.id.rvHorizontal);
            rvHorizontal.setLayoutManager(new LinearLayoutManager(rvHorizontal.getContext(), LinearLayoutManager.HORIZONTAL, false));
        }
    }
}
