/*
 * Shows the notifications list in rows inflated from item_notification, each bound through
 * NotificationViewHolder.
 */
package com.rensavia.pickmystyle.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.rensavia.pickmystyle.R;
import com.rensavia.pickmystyle.models.Notification;
import com.rensavia.pickmystyle.ui.adapter.ViewHolder.NotificationViewHolder;

import java.util.List;

/**
 * The current user's notifications, as the server listed them.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationViewHolder> {
    private List<Notification> mNotifications;

    public NotificationAdapter(List<Notification> notifications) {
        // The caller's list is kept by reference, so changes to it appear only after the caller
        // notifies the adapter.
        mNotifications = notifications;
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NotificationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        // The position indexes straight into that list.
        holder.bindView(mNotifications.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list would throw here; an empty list shows no rows.
        return mNotifications.size();
    }
}
