// Stand-in for Realm's RecyclerView adapter (io.realm, realm-android-adapters): part of an
// in-memory object store for running the app on the JVM under Robolectric, not the real library.
package io.realm;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/**
 * A RecyclerView adapter over a Realm collection. With automatic updates on and live results as
 * data, it redraws after every commit while attached to a RecyclerView.
 */
public abstract class RealmRecyclerViewAdapter<T extends RealmObject, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {
    private final OrderedRealmCollection<T> mData;
    private final boolean mAutoUpdate;
    private final RealmChangeListener<RealmResults<T>> mListener = new RealmChangeListener<RealmResults<T>>() {
        @Override
        public void onChange(RealmResults<T> results) {
            notifyDataSetChanged();
        }
    };

    public RealmRecyclerViewAdapter(Context context, OrderedRealmCollection<T> data, boolean autoUpdate) {
        mData = data;
        mAutoUpdate = autoUpdate;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (mAutoUpdate && mData instanceof RealmResults) {
            ((RealmResults<T>) mData).addChangeListener(mListener);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (mData instanceof RealmResults) {
            ((RealmResults<T>) mData).removeChangeListener(mListener);
        }
    }

    /** The item at the position, or null without data. */
    public T getItem(int index) {
        return mData == null ? null : mData.get(index);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }
}
