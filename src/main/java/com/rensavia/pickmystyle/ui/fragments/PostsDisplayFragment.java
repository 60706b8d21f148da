/*
 * Shows a paged, pull-to-refresh list of posts read from Realm, in one of three modes set by an
 * int argument: the style feed, posts of followed users, or fans' posts. setupData binds an
 * adapter to the stored results for the mode, while syncData asks FeedDataManager for one page at
 * a time and hears back through the shared mDataRequestListener. The fields pageNo, loading and
 * isLastPage drive paging. Refresh, resume and the empty-list reload reset them to page 1.
 * loadMore advances a page only when no request is pending and the last reply had a next link.
 * onPause cancels a pending call, and onResume then reloads.
 */
package com.rensavia.pickmystyle.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;

import com.rensavia.pickmystyle.R;
import com.rensavia.pickmystyle.database.FeedDataManager;
import com.rensavia.pickmystyle.helpers.QueryHelper;
import com.rensavia.pickmystyle.helpers.RetrofitErrorHelper;
import com.rensavia.pickmystyle.listener.DataRequestListener;
import com.rensavia.pickmystyle.listener.LoadMoreListener;
import com.rensavia.pickmystyle.models.Post;
import com.rensavia.pickmystyle.network.response.AllPostsResponse;
import com.rensavia.pickmystyle.ui.adapter.PostAdapter;
import com.rensavia.pickmystyle.ui.adapter.StyleFeedAdapter;
import com.rensavia.pickmystyle.utils.Constants;
import com.rensavia.pickmystyle.utils.GAConstants;
import com.rensavia.pickmystyle.utils.Utils;

import io.realm.RealmRecyclerViewAdapter;
import io.realm.RealmResults;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class PostsDisplayFragment extends ListFragment implements LoadMoreListener {
    public static final int TYPE_STYLE = 1000;
    public static final int TYPE_FAV = 1001;
    public static final int TYPE_FAN = 1002;

    /**
     * Argument key under which getInstance stores the mode that onViewCreated reads back.
     */
    static final String AGRS_TYPE = ("agrs_type");


    /**
     * Next page to request. Refresh, resume and the empty-list reload in onActivityCreated reset
     * it to 1.
     */
    int pageNo = 1;
    /**
     * True while a request is pending. It starts true, so loadMore does nothing before the first
     * reply arrives.
     */
    boolean loading = true;
    /**
     * Set once a reply has no next page, which stops loadMore from asking for more.
     */
    boolean isLastPage = false;

    /**
     * Latest request, kept so onPause can cancel it and onResume can see that it was cancelled.
     */
    Call<AllPostsResponse> call;

    int mType;
    /**
     * Outlives view recreation, so onActivityCreated reattaches it instead of building a new one.
     */
    RealmRecyclerViewAdapter mAdapter;

    public static PostsDisplayFragment getInstance(int type) {
        PostsDisplayFragment postsDisplayFragment = new PostsDisplayFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(AGRS_TYPE, type);
        postsDisplayFragment.setArguments(bundle);
        return postsDisplayFragment;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The mode must be set here, before onActivityCreated uses it in setupData and syncData.
        mType = getArguments().getInt(AGRS_TYPE);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe gesture already shows the spinner, so syncData is told not to show it
                // again.
                pageNo = 1;
                isLastPage = false;
                syncData(false);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A kept adapter means only the view was rebuilt. The follow and fan feeds still refetch
        // page 1 when they have no items.
        if (mAdapter != null) {
            recyclerView.setAdapter(mAdapter);
            if (mType != TYPE_STYLE && mAdapter.getItemCount() == 0) {
                Log.d(Constants.LOG_TAG, "onActivityCreated: reloading data");
                pageNo = 1;
                isLastPage = false;
                syncData(true);
            }
        } else {
            // On first launch the progress bar stays up until the first reply hides it.
            if (Utils.isFirstLaunch()) {
                pbBar.setVisibility(View.VISIBLE);
            }
            setupData();
            syncData(true);
        }
    }

    protected void setupData() {
        RealmResults<Post> data = null;
        // A mode other than the three constants leaves mAdapter null.
        switch (mType) {
            case TYPE_STYLE:
                data = QueryHelper.getAllPosts(getRealm());
                mAdapter = new StyleFeedAdapter((AppCompatActivity) getActivity(), data, this);
                break;
            case TYPE_FAV:
                data = QueryHelper.getFollowingUserPosts(getRealm());
                mAdapter = new PostAdapter((AppCompatActivity) getActivity(), data, this);
                break;
            case TYPE_FAN:
                data = QueryHelper.getFansPost(getRealm());
                mAdapter = new PostAdapter((AppCompatActivity) getActivity(), data, this);
                break;

        }
        recyclerView.setAdapter(mAdapter);

    }


    protected void syncData(boolean showRefreshing) {
        // Set until the reply is handled, so loadMore asks for no other page meanwhile.
        loading = true;
        if (showRefreshing) {
            // Posted to the view's queue, so setRefreshing runs later on the UI thread rather than
            // at once.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });
        }
        // Each mode has its own endpoint, and the returned Call is kept for cancelling.
        switch (mType) {
            case TYPE_STYLE:
                call = FeedDataManager.getFeedData(pageNo, mDataRequestListener);
                break;
            case TYPE_FAV:
                call = FeedDataManager.getFavFeedData(pageNo, mDataRequestListener);
                break;
            case TYPE_FAN:
                call = FeedDataManager.getFanFeedData(pageNo, mDataRequestListener);
                break;
        }

    }

    @Override
    protected String getScreenNameForGA() {
        String s;
        switch (mType) {
            case TYPE_FAV:
                s = GAConstants.SCREEN_FAV_FEED;
                break;
            case TYPE_FAN:
                s = GAConstants.SCREEN_FAN_FEED;
                break;
            case TYPE_STYLE:
            default:
                s = GAConstants.SCREEN_FEED;
                break;
        }
        return s;
    }

    private DataRequestListener<AllPostsResponse> mDataRequestListener = new DataRequestListener<AllPostsResponse>() {
        @Override
        public void onRequestCompleted(AllPostsResponse response) {
            // Cleared first, so loadMore may ask for the next page again.
            loading = false;
            swipeRefreshLayout.setRefreshing(false);
            if (Utils.isFirstLaunch()) {
                pbBar.setVisibility(View.GONE);
                Utils.setFirstLaunch();
            }
            // A null next link marks the final page.
            if (response.getNext() == null) {
                isLastPage = true;
            }
            // With zero results, togglePlaceholder decides whether to show the mode's placeholder
            // image.
            if (response.getCount() == 0) {
                togglePlaceholder();
            }
        }

        @Override
        public void onRequestFailed(ResponseBody errorBody, Throwable throwable) {
            RetrofitErrorHelper.handleError(errorBody, throwable, getActivity());
            swipeRefreshLayout.setRefreshing(false);
            loading = false;
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Refetches page 1 when the style feed is idle and Utils says a refresh is due, or when
        // the last call was cancelled, which onPause does to a pending request.
        if ((mType == TYPE_STYLE && !loading && Utils.shouldRefresh()) || call.isCanceled()) {
            pageNo = 1;
            isLastPage = false;
            syncData(true);
        }
    }

    @Override
    public void loadMore() {
        // For example, after the page 2 reply with a next link, pageNo becomes 3, and syncData
        // sets loading so later scroll events are ignored until that reply comes back.
        if (!isLastPage && !loading) {
            pageNo++;
            Log.d(Constants.LOG_TAG, "loadMore() called with: " + pageNo);
            syncData(false);
        }
    }


    private void togglePlaceholder() {
        // The style feed never shows a placeholder. For the other modes an empty list is hidden
        // and pull-to-refresh is turned off.
        if (mType != TYPE_STYLE && mAdapter.getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            ivPlaceholder.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setEnabled(false);
            switch (mType) {
                case TYPE_FAV:
                    ivPlaceholder.setImageResource(R.drawable.fav_feed_placeholder);
                    break;
                case TYPE_FAN:
                    ivPlaceholder.setImageResource(R.drawable.fan_feed_placeholder);
                    break;
            }

        } else {
            ivPlaceholder.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        // A pending request is cancelled and loading is cleared, so onResume sees the cancelled
        // call and reloads.
        if (loading) {
            call.cancel();
        }
        loading = false;
        super.onPause();
    }
}
