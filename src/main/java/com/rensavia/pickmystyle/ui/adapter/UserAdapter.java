/*
 * Shows people from a user-list response in item_user rows and requests more when the row
 * VISIBLE_THRESHOLD from the end is bound. The list passed in is kept by reference and grown in
 * place by addData, so it is the caller's own list that changes.
 */
package com.rensavia.pickmystyle.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensavia.pickmystyle.R;
import com.rensavia.pickmystyle.listener.LoadMoreListener;
import com.rensavia.pickmystyle.network.response.AllUsersListResponse;
import com.rensavia.pickmystyle.ui.adapter.ViewHolder.UserViewHolder;

import java.util.List;

public class UserAdapter extends RecyclerView.Adapter<UserViewHolder> {
    static int VISIBLE_THRESHOLD = 10;
    List<AllUsersListResponse.Person> userList;
    LoadMoreListener mLoadMoreListener;

    public UserAdapter(List<AllUsersListResponse.Person> userList, LoadMoreListener loadMoreListener) {
        this.userList = userList;
        mLoadMoreListener = loadMoreListener;
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user, parent, false);
        return new UserViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        holder.bindView(userList.get(position));
        if (position == getItemCount() - VISIBLE_THRESHOLD) {
            if (mLoadMoreListener != null) {
                mLoadMoreListener.loadMore();
            }
        }
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    public void addData(List<AllUsersListResponse.Person> moreData) {
        // The old size is taken before appending so the insert range starts at the first new row;
        // for example, 10 users plus 5 more notifies positions 10 to 14, and an empty batch
        // notifies a zero-length range.
        int oldCount = userList.size();
        userList.addAll(moreData);
        notifyItemRangeInserted(oldCount, moreData.size());
    }
}
