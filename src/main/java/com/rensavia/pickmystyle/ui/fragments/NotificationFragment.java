/*
 * Shows the user's notifications as a list under a header of three summary texts. The data comes
 * from the arguments when both the list and the summary were passed in. Otherwise it comes from an
 * API call, made when either is missing and on every pull-to-refresh. The base class builds the
 * header before the fetch starts, so its text fields are bound by the time a response fills them.
 * setupNotifications writes the three summary strings and, unless told to set only the summary,
 * installs a new adapter.
 */
package com.rensavia.pickmystyle.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rensavia.pickmystyle.R;
import com.rensavia.pickmystyle.helpers.RetrofitErrorHelper;
import com.rensavia.pickmystyle.models.Notification;
import com.rensavia.pickmystyle.network.APIInterface;
import com.rensavia.pickmystyle.network.response.AllNotificationsResponse;
import com.rensavia.pickmystyle.ui.adapter.NotificationAdapter;
import com.rensavia.pickmystyle.utils.Constants;
import com.rensavia.pickmystyle.utils.GAConstants;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationFragment extends MainFragment {

    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    /**
     * Bound only in getViewToAttachToAppBar, so they stay null until the base class has built the
     * header.
     */
    TextView tvNotificationUpdated, tvNotificationSaved, tvNotificationComment;
    ProgressBar pbBar;

    List<Notification> notificationList;
    List<String> notificationSummary;

    public static final String EXTRA_NOTIFICATIONS = "extra_notifications_list";
    public static final String EXTRA_NOTIFICATIONS_SUMMARY = "extra_notifications_summary";

    NotificationAdapter mNotificationAdapter;
    @Override
    protected String getScreenNameForGA() {
        return GAConstants.SCREEN_NOTIFCATION;
    }

    /**
     * Either list may be null; a null in either one makes the screen fetch from the server
     * instead.
     */
    public static NotificationFragment getInstance(ArrayList<Notification> notificationArrayList, ArrayList<String> notificationSummary) {
        NotificationFragment instance = new NotificationFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(EXTRA_NOTIFICATIONS, notificationArrayList);
        args.putStringArrayList(EXTRA_NOTIFICATIONS_SUMMARY, notificationSummary);
        instance.setArguments(args);
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list, container, false);

        // Re-read on each view creation, so values fetched earlier are replaced by the argument
        // values.
        notificationList = getArguments().getParcelableArrayList(EXTRA_NOTIFICATIONS);
        notificationSummary = getArguments().getStringArrayList(EXTRA_NOTIFICATIONS_SUMMARY);

        initViews(v);

        return v;
    }

    private void initViews(View v) {
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.srlFeed);
        recyclerView = (RecyclerView) v.findViewById(R.id.rvFeed);
        pbBar = (ProgressBar) v.findViewById(R.id.pbBar);

        // Pull-to-refresh fetches everything again; every response path stops the spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getNotifications();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When data is missing, the progress bar shows and the list stays hidden until the fetch
        // returns; otherwise the passed-in data is shown, reusing the adapter if one already
        // exists.
        if (notificationList == null || notificationSummary == null) {
            pbBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            getNotifications();
        } else {
            if (mNotificationAdapter == null) {
                mNotificationAdapter = new NotificationAdapter(notificationList);
            }
            recyclerView.setAdapter(mNotificationAdapter);
        }
    }

    private void getNotifications(){
        APIInterface.getRestClient().getAllNotificationsForUser().enqueue(new Callback<AllNotificationsResponse>() {
            @Override
            public void onResponse(Call<AllNotificationsResponse> call, Response<AllNotificationsResponse> response) {
                if (response.isSuccessful()) {
                    pbBar.setVisibility(View.GONE);
                    AllNotificationsResponse allNotificationsResponse = response.body();
                    // A null body or an empty summary leaves the list as it was (for example,
                    // still hidden after a first load), but the progress bar is still removed.
                    if(allNotificationsResponse != null && allNotificationsResponse.getSummary().size() != 0) {
                        notificationList = allNotificationsResponse.getResults();
                        notificationSummary = allNotificationsResponse.getSummary();
                        setupNotifications(false);
                        recyclerView.setVisibility(View.VISIBLE);
                    }

                    // Only a pull-to-refresh starts the spinner, so it is stopped only if running.
                    if(swipeRefreshLayout.isRefreshing()){
                        swipeRefreshLayout.setRefreshing(false);
                    }
                } else {
                    // A refused fetch ends the progress and the spinner, and says why.
                    pbBar.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setRefreshing(false);
                    RetrofitErrorHelper.handleError(response.errorBody(), null, getActivity());
                }
            }

            @Override
            public void onFailure(Call<AllNotificationsResponse> call, Throwable t) {
                // A network or parsing failure rather than an error status; the helper gets the
                // throwable instead of an error body.
                Log.v(Constants.LOG_TAG, "Error while getting notification data");
                pbBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(false);
                RetrofitErrorHelper.handleError(null, t, getActivity());
            }
        });
    }

    /**
     * Expects at least three summary strings, in the order comment, saved, updated; for example, a
     * summary of ["3","1","0"] puts "3" in the comment field and "0" in the updated field.
     */
    private void setupNotifications(boolean onlySetSummary){
        tvNotificationComment.setText(notificationSummary.get(0));
        tvNotificationSaved.setText(notificationSummary.get(1));
        tvNotificationUpdated.setText(notificationSummary.get(2));
        // The header path passes true because onActivityCreated sets the adapter separately.
        if(!onlySetSummary) {
            mNotificationAdapter = new NotificationAdapter(notificationList);
            recyclerView.setAdapter(mNotificationAdapter);
        }
    }

    @Override
    View getViewToAttachToAppBar(ViewGroup container) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.top_notification, container, false);
        tvNotificationUpdated = (TextView) view.findViewById(R.id.tvNotificationUpdated);
        tvNotificationSaved = (TextView) view.findViewById(R.id.tvNotificationSaved);
        tvNotificationComment = (TextView) view.findViewById(R.id.tvNotificationComment);

        // With passed-in data the header is filled at once; after a fetch, setupNotifications
        // fills it again.
        if (notificationSummary != null) {
            setupNotifications(true);
        }

        // The back arrow hands control to the activity's back handling.
        view.findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        return view;
    }

    @Override
    List<TabLayout.Tab> tabsToAdd() {
        return null;
    }

    @Override
    TabLayout.OnTabSelectedListener getTabSelectedListener() {
        return null;
    }
}
