/*
 * Shows a two-column grid of one user's posts, or of the signed-in user's bookmarked posts, and
 * pages through that user's profile info from the server. The grid's rows come from a local
 * RealmResults query chosen by the type argument. The request listener only updates paging state
 * and visibility; it never touches the adapter. The fields pageNo, loading and isLastPage are
 * shared by fetchData, loadMore and the listener, so only one page request runs at a time. A
 * delete listener is given to the adapter only when the profile is the signed-in user's.
 */
package com.rensavia.pickmystyle.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.rensavia.pickmystyle.R;
import com.rensavia.pickmystyle.database.PostDataManager;
import com.rensavia.pickmystyle.database.ProfileDataManager;
import com.rensavia.pickmystyle.helpers.QueryHelper;
import com.rensavia.pickmystyle.helpers.RetrofitErrorHelper;
import com.rensavia.pickmystyle.listener.DataRequestListener;
import com.rensavia.pickmystyle.listener.ItemClickListener;
import com.rensavia.pickmystyle.listener.LoadMoreListener;
import com.rensavia.pickmystyle.models.Post;
import com.rensavia.pickmystyle.models.manager.ProfileManager;
import com.rensavia.pickmystyle.network.response.UserProfileInfoResponse;
import com.rensavia.pickmystyle.ui.activity.PostDetailActivity;
import com.rensavia.pickmystyle.ui.adapter.ProfilePostsAdapter;
import com.rensavia.pickmystyle.ui.adapter.decorators.HorizontalSpacingDecorator;
import com.rensavia.pickmystyle.ui.dialog.GenericDialogFragment;

import io.realm.RealmResults;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class ProfilePostFragment extends ListFragment implements ItemClickListener, LoadMoreListener {

    /**
     * Keys for the arguments bundle that getInstance writes and onViewCreated reads back.
     */
    private final static String AGRS_USER_ID = "args_user_id";
    private final static String AGRS_TYPE = "args_type";


    /**
     * Values for the type argument. Any value other than TYPE_SAVED_LOOKS lists the user's own
     * posts, but only these two cause a removal in the confirm dialog.
     */
    public final static int TYPE_MY_POSTS = 1000;
    public final static int TYPE_SAVED_LOOKS = 1001;

    ProfilePostsAdapter mPostsAdapter;
    int mUserId;
    int mType;

    /**
     * Factory that stores the user id and type as fragment arguments, which are kept when the
     * system recreates the fragment.
     */
    public static ProfilePostFragment getInstance(int userId, int type) {
        ProfilePostFragment instance = new ProfilePostFragment();
        Bundle b = new Bundle();
        b.putInt(AGRS_USER_ID, userId);
        b.putInt(AGRS_TYPE, type);
        instance.setArguments(b);
        return instance;
    }

    /**
     * pageNo is the next page to request, counting from 1. loading starts true, so loadMore does
     * nothing before the first request has answered.
     */
    int pageNo = 1;
    boolean loading = true;
    boolean isLastPage = false;
    Call<UserProfileInfoResponse> call;

    DataRequestListener<UserProfileInfoResponse> mDataRequestListener = new DataRequestListener<UserProfileInfoResponse>() {
        @Override
        public void onRequestCompleted(UserProfileInfoResponse result) {
            // Only the first page hides the progress bar shown in onActivityCreated; later pages
            // load under a grid that is already visible.
            if (pageNo == 1) {
                pbBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

            }
            loading = false;
            // A null next link ends paging. Example: page 1 returns a next link, so pageNo becomes
            // 2; page 2 returns none, so isLastPage is set, pageNo stays 2 and loadMore stops
            // asking.
            if (result.getPosts().getNext() == null) {
                isLastPage = true;
            } else {
                pageNo++;
            }
        }

        @Override
        public void onRequestFailed(ResponseBody errorBody, Throwable throwable) {
            // Reveals the grid whichever page failed, so the first-page progress bar never stays
            // up, and lets the next loadMore ask for the page again.
            RetrofitErrorHelper.handleError(errorBody, throwable, getActivity());
            loading = false;
            pbBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mUserId = getArguments().getInt(AGRS_USER_ID);
        mType = getArguments().getInt(AGRS_TYPE);

        swipeRefreshLayout.setEnabled(false);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new HorizontalSpacingDecorator(2, getResources().getDimensionPixelSize(R.dimen.profile_post_style_margins)));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter outlives the view. When the view is recreated, the existing adapter is only
        // reattached and no request is repeated.
        if (mPostsAdapter == null) {
            RealmResults<Post> postList;

            switch (mType) {
                case TYPE_SAVED_LOOKS:
                    postList = QueryHelper.getPostsBookmarkedByUser(getRealm());
                    break;
                default:
                    postList = QueryHelper.getPostsByUser(mUserId, getRealm());
                    break;
            }

            // The delete listener is passed only when the shown user is the signed-in user; other
            // profiles get null in its place.
            mPostsAdapter = new ProfilePostsAdapter(getActivity(), postList, true, mUserId == ProfileManager.getInstance().getUserId() ? mDeleteClickListener : null, this, this);

            // Reset paging and keep the grid hidden behind the progress bar until the first page
            // answers.
            pageNo = 1;
            isLastPage = false;
            pbBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            fetchData();
        }
        recyclerView.setAdapter(mPostsAdapter);
    }

    private void fetchData() {
        // Set before the request so that loadMore cannot start a second request while this page is
        // pending.
        loading = true;
        // The signed-in user's own profile uses a separate endpoint that takes no user id. Either
        // way, the call is kept so onDestroyView can cancel it.
        if (mUserId == ProfileManager.getInstance().getUserId()) {
            call = ProfileDataManager.getCurrentProfileInfo(pageNo, mDataRequestListener);
        } else {
            call = ProfileDataManager.getProfileInfo(mUserId, pageNo, mDataRequestListener);
        }
    }

    @Override
    protected String getScreenNameForGA() {
        return null;
    }


    @Override
    public void onItemClicked(Object o) {
        // The adapter hands back the clicked item as an Object, and the cast assumes it is a Post.
        // The post is opened in PostDetailActivity with TYPE_POST_ONLY.
        Post post = (Post) o;
        PostDetailActivity.startActivity(post.getId(), PostDetailActivity.TYPE_POST_ONLY, getActivity());
    }

    public void loadMore() {
        // Skipped while a page is pending, or after a page has come back with no next link.
        if (!isLastPage && !loading) {
            fetchData();
        }
    }


    private View.OnClickListener mDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The clicked view's tag must hold its Post, or the cast throws.
            final Post post = (Post) view.getTag();
            final GenericDialogFragment dialog = GenericDialogFragment.getInstance(getString(R.string.confirm), getString(R.string.confirm_delete), GenericDialogFragment.TYPE_NORMAL);
            dialog.setNegativeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // What is removed depends on the list: the post itself for TYPE_MY_POSTS, only
                    // the bookmark for TYPE_SAVED_LOOKS. Any other type just closes the dialog.
                    if (mType == TYPE_MY_POSTS) {
                        PostDataManager.deletePost(post);
                    } else if (mType == TYPE_SAVED_LOOKS) {
                        PostDataManager.deleteBookmark(post);
                    }
                    dialog.dismiss();
                }
            });
            dialog.show(getActivity().getSupportFragmentManager(), null);
        }
    };

    @Override
    public void onDestroyView() {
        // Cancels the most recent page request. Only one is pending at a time because of the
        // loading flag.
        call.cancel();
        super.onDestroyView();
    }
}
