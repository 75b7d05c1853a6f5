/*
 * Holds one product's details parsed from the store's JSON: the raw text, used by toString, plus
 * the SKU and price.
 */
package com.google.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the store reported them.
 */
public class SkuDetails {
    private final String mJson;
    final String mSku;
    private final String mPrice;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject json = new JSONObject(jsonSkuDetails);
        mJson = jsonSkuDetails;
        // getString throws JSONException when productId or price is missing, so no half-built
        // object exists.
        mSku = json.getString("productId");
        mPrice = json.getString("price");
    }

    public String getPrice() {
        return mPrice;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
