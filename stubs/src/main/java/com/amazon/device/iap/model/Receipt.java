// Stand-in for Amazon's purchasing service, kept out of the plug-in's jar: the receipt of a purchase.
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Receipt {

    private final String receiptId;
    private final String sku;
    private final ProductType productType;

    public Receipt(String receiptId, String sku, ProductType productType) {
        this.receiptId = receiptId;
        this.sku = sku;
        this.productType = productType;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public String getSku() {
        return sku;
    }

    public ProductType getProductType() {
        return productType;
    }

    /**
     * Writes only three fields; Amazon's receipt JSON also carries purchase and cancel dates.
     */
    public JSONObject toJSON() {
        try {
            return new JSONObject().put("receiptId", receiptId).put("sku", sku).put("productType", productType);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
