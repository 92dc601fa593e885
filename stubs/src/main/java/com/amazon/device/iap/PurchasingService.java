// Stand-in for Amazon's purchasing service: one local store with one signed-in user, a catalogue
// and the receipts bought and not yet fulfilled. Every request is answered at once, on the caller's
// thread, before its request id is returned. Payment is refused unless a test approves it.
// It is kept out of the plug-in's jar.
package com.amazon.device.iap;

import android.content.Context;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class PurchasingService {

    private static final UserData USER = new UserData("local-user", "local");
    private static final Map<String, Product> CATALOGUE = new HashMap<String, Product>();
    private static final List<Receipt> UNFULFILLED = new ArrayList<Receipt>();
    private static PurchasingListener listener;
    private static boolean paymentApproved;

    private PurchasingService() { }

    /** Adds a product to the store's catalogue. */
    public static void addProduct(String sku, ProductType productType, String price) {
        CATALOGUE.put(sku, new Product(productType, price));
    }

    /** Approves or refuses the payment of the purchases that follow; only tests call it. */
    public static void setPaymentApproved(boolean approved) {
        paymentApproved = approved;
    }

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static String getUserData() {
        String requestId = newId();
        listener.onUserDataResponse(new UserDataResponse(requestId, USER, UserDataResponse.RequestStatus.SUCCESSFUL));
        return requestId;
    }

    public static String getPurchaseUpdates(boolean reset) {
        String requestId = newId();
        listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId, USER,
                PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, new ArrayList<Receipt>(UNFULFILLED)));
        return requestId;
    }

    public static String getProductData(Set<String> skus) {
        String requestId = newId();
        Map<String, Product> productData = new HashMap<String, Product>();
        Set<String> unavailableSkus = new HashSet<String>();
        for (String sku : skus) {
            if (CATALOGUE.containsKey(sku)) {
                productData.put(sku, CATALOGUE.get(sku));
            } else {
                unavailableSkus.add(sku);
            }
        }
        listener.onProductDataResponse(new ProductDataResponse(requestId,
                ProductDataResponse.RequestStatus.SUCCESSFUL, productData, unavailableSkus));
        return requestId;
    }

    public static String purchase(String sku) {
        String requestId = newId();
        Product product = CATALOGUE.get(sku);
        Receipt receipt = null;
        PurchaseResponse.RequestStatus status;
        if (product == null) {
            status = PurchaseResponse.RequestStatus.INVALID_SKU;
        } else if (!paymentApproved) {
            status = PurchaseResponse.RequestStatus.FAILED;
        } else {
            receipt = new Receipt(newId(), sku, product.getProductType());
            UNFULFILLED.add(receipt);
            status = PurchaseResponse.RequestStatus.SUCCESSFUL;
        }
        listener.onPurchaseResponse(new PurchaseResponse(requestId, USER, status, receipt));
        return requestId;
    }

    /** Fulfils the oldest unfulfilled receipt of the SKU. */
    public static void notifyFulfillment(String sku, FulfillmentResult fulfillmentResult) {
        for (Iterator<Receipt> receipts = UNFULFILLED.iterator(); receipts.hasNext(); ) {
            if (receipts.next().getSku().equals(sku)) {
                receipts.remove();
                return;
            }
        }
    }

    private static String newId() {
        return UUID.randomUUID().toString();
    }
}
