/*
 * Adapts the ad products held by the AdvertisementManager singleton into a RecyclerView list. Each
 * row inflates item_ad_product, is wrapped in an AdvertisementProductViewHolder and is bound to
 * the product at the same index. The adapter keeps no data of its own, so count and items are read
 * from the manager on every call.
 */
package com.rensavia.pickmystyle.ui.adapter;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensavia.pickmystyle.R;
import com.rensavia.pickmystyle.models.manager.AdvertisementManager;
import com.rensavia.pickmystyle.ui.adapter.ViewHolder.AdvertisementProductViewHolder;

public class AdvertisementProductAdapter extends RecyclerView.Adapter<AdvertisementProductViewHolder> {
    AppCompatActivity mActivity;

    public AdvertisementProductAdapter(AppCompatActivity activity) {
        mActivity = activity;
    }

    @Override
    public AdvertisementProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_ad_product, parent, false);
        return new AdvertisementProductViewHolder(convertView, mActivity);
    }

    @Override
    public void onBindViewHolder(AdvertisementProductViewHolder holder, int position) {
        holder.bindView(AdvertisementManager.getInstance().getProduct(position));
    }

    @Override
    public int getItemCount() {
        // Read fresh on each call, so the count and getProduct must agree on the same set of ads.
        return AdvertisementManager.getInstance().getAdsCount();
    }
}
