package com.rensavia.pickmystyle.models.manager;

import com.rensavia.pickmystyle.models.AdProduct;
import com.rensavia.pickmystyle.network.APIInterface;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the products advertised in the style feed. Until loadAds has an answer there are none.
 */
public class AdvertisementManager {
    private static AdvertisementManager mInstance;

    private List<AdProduct> mProducts = new ArrayList<>();

    public static synchronized AdvertisementManager getInstance() {
        if (mInstance == null) {
            mInstance = new AdvertisementManager();
        }
        return mInstance;
    }

    /**
     * Fetches the ads in the background; a failed request keeps the ads held before.
     */
    public void loadAds() {
        APIInterface.getRestClient().getAds().enqueue(new Callback<List<AdProduct>>() {
            @Override
            public void onResponse(Call<List<AdProduct>> call, Response<List<AdProduct>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    mProducts = response.body();
                }
            }

            @Override
            public void onFailure(Call<List<AdProduct>> call, Throwable t) {
            }
        });
    }

    public int getAdsCount() {
        return mProducts.size();
    }

    public AdProduct getProduct(int index) {
        return mProducts.get(index);
    }
}
