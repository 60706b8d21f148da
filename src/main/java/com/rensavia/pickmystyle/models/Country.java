package com.rensavia.pickmystyle.models;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.rensavia.pickmystyle.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A country of the sign-up list. mapIndex is its position in the list.
 */
public class Country {
    private String code;
    private String name;
    private int mapIndex;

    public Country(String code, String name, int mapIndex) {
        this.code = code;
        this.name = name;
        this.mapIndex = mapIndex;
    }

    public String getCode() {
        return code;
    }

    public int getMapIndex() {
        return mapIndex;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * The countries of res/raw/countries.txt ("CODE;Name" lines) by code, in the file's order.
     */
    public static Map<String, Country> getCountryData(Context context) {
        Map<String, Country> countries = new LinkedHashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.countries), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split(";", 2);
                if (parts.length == 2) {
                    countries.put(parts[0], new Country(parts[0], parts[1], countries.size()));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return countries;
    }

    /**
     * The country code of the SIM, else of the network, upper case; empty when neither is known.
     */
    public static String getDetectedCountryCode(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String code = manager == null ? null : manager.getSimCountryIso();
        if ((code == null || code.isEmpty()) && manager != null) {
            code = manager.getNetworkCountryIso();
        }
        return code == null ? "" : code.toUpperCase(Locale.US);
    }
}
