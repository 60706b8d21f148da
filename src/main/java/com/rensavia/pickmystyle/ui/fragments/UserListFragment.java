/*
 * Lists the fans or the followed users of one user, fetched from the server page by page and
 * appended to an in-memory adapter. The fragment is its own request listener. syncData picks the
 * endpoint by type, onRequestCompleted appends the results and advances the page, and loadMore
 * asks for the next page only when none is pending and more remain. When the signed-in user's own
 * list is empty, a type-specific placeholder image takes the list's place.
 */
package com.rensavia.pickmystyle.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.rensavia.pickmystyle.R;
import com.rensavia.pickmystyle.database.FollowDataManager;
import com.rensavia.pickmystyle.helpers.RetrofitErrorHelper;
import com.rensavia.pickmystyle.listener.DataRequestListener;
import com.rensavia.pickmystyle.listener.LoadMoreListener;
import com.rensavia.pickmystyle.models.manager.ProfileManager;
import com.rensavia.pickmystyle.network.response.AllUsersListResponse;
import com.rensavia.pickmystyle.ui.adapter.UserAdapter;
import com.rensavia.pickmystyle.ui.adapter.decorators.UserListDecorator;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class UserListFragment extends ListFragment implements DataRequestListener<AllUsersListResponse>, LoadMoreListener {

    static final String AGRS_USER_ID = "args_user_id";
    static final String AGRS_TYPE = "agrs_type";

    public static final int TYPE_FANS = 1001;
    public static final int TYPE_FOLLOWING = 1002;

    int mUserId;

    int mType;

    /**
     * Factory that stores the user id and list type as fragment arguments for onViewCreated to
     * read.
     */
    public static UserListFragment getInstance(int userId, int type) {
        UserListFragment instance = new UserListFragment();
        Bundle b = new Bundle();
        b.putInt(AGRS_USER_ID, userId);
        b.putInt(AGRS_TYPE, type);
        instance.setArguments(b);
        return instance;
    }

    /**
     * Paging state, as in ProfilePostFragment: the next page counting from 1, a pending flag that
     * blocks loadMore until the first answer, and an end flag.
     */
    int pageNo = 1;
    boolean loading = true;
    boolean isLastPage = false;
    Call<AllUsersListResponse> call;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mUserId = getArguments().getInt(AGRS_USER_ID);
        mType = getArguments().getInt(AGRS_TYPE);

        swipeRefreshLayout.setEnabled(false);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new UserListDecorator());
    }

    UserAdapter mAdapter;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On first creation, the first page loads under a progress bar. A recreated view keeps the
        // adapter with the users already loaded, so it only reapplies the placeholder rule.
        if (mAdapter == null) {
            pbBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            mAdapter = new UserAdapter(new ArrayList<>(), this);
            syncData();
        } else {
            togglePlaceholder();
        }
        recyclerView.setAdapter(mAdapter);
    }

    private void syncData() {
        loading = true;
        switch (mType) {
            case TYPE_FANS:
                // Both branches pass this fragment as the listener and keep the call so
                // onDestroyView can cancel it.
                call = FollowDataManager.getFansList(mUserId, pageNo, this);
                break;
            case TYPE_FOLLOWING:
                call = FollowDataManager.getFollowingList(mUserId, pageNo, this);
                break;
        }
    }

    @Override
    protected String getScreenNameForGA() {
        return null;
    }


    @Override
    public void onRequestCompleted(AllUsersListResponse result) {
        loading = false;
        // The page advances on every success, even the last one, and isLastPage then stops
        // loadMore from using it. Example: page 3 with no next link leaves pageNo at 4 and
        // isLastPage true.
        pageNo++;
        pbBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        mAdapter.addData(result.getResults());
        if (result.getNext() == null) {
            isLastPage = true;
        }
        // Runs after the list is made visible, because it may hide the list again when the result
        // left it empty.
        togglePlaceholder();
    }


    @Override
    public void onRequestFailed(ResponseBody errorBody, Throwable throwable) {
        // As in ProfilePostFragment: the list is shown and the next loadMore asks again.
        RetrofitErrorHelper.handleError(errorBody, throwable, getActivity());
        loading = false;
        pbBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }


    public void loadMore() {
        if (!isLastPage && !loading) {
            syncData();
        }
    }


    private void togglePlaceholder() {
        // The placeholder applies only to the signed-in user's own lists. Another user's empty
        // list is shown as an empty list.
        if (mAdapter.getItemCount() == 0 && mUserId == ProfileManager.getInstance().getUserId()) {
            recyclerView.setVisibility(View.GONE);
            ivPlaceholder.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setEnabled(false);
            switch (mType) {
                case TYPE_FANS:
                    ivPlaceholder.setImageResource(R.drawable.fan_list_placeholder);
                    break;
                case TYPE_FOLLOWING:
                    ivPlaceholder.setImageResource(R.drawable.fav_list_placeholder);
                    break;
            }

        } else {
            ivPlaceholder.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onDestroyView() {
        // Cancels the last page request that was issued; the loading flag keeps it to one at a
        // time.
        call.cancel();
        super.onDestroyView();
    }
}
