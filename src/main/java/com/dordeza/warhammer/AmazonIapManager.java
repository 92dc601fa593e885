/*
 * Connects the Amazon in-app purchasing service to Unity. Requests go out through
 * PurchasingService, and their answers arrive later in AmazonPurchasingListener. The listener
 * updates this manager's shared state and calls its On* methods, which pass results to the Unity
 * object "AmazonIAPEventManager" as message strings, mostly JSON. init must run first: it builds
 * the instance, registers the listener and asks for the user id that later purchase updates are
 * checked against. QueryInventory fills the Inventory in two stages, purchase updates and then
 * product data. While it waits, the non-null purchaseUpdatesLatch tells the listener that receipts
 * should be stored rather than reported as purchases.
 */
package com.dordeza.warhammer;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Receipt;
import com.unity3d.player.UnityPlayer;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class AmazonIapManager {


    /** Shorthand for the keys that go into json responses */
    public static final String JSON_KEY_PRODUCT_ID = "sku";
    public static final String JSON_KEY_UNREDEEMED = "unredeemed";
    public static final String JSON_KEY_INVENTORY = "inventory";
    public static final String JSON_KEY_USER_ID = "userId";
    public static final String JSON_KEY_RECEIPT_PURCHASE_TOKEN = "token";

    private static final String TAG = "AmazonIapManager";

    /**
     * Set by the constructor, so it holds the most recently built manager; it is null until init
     * has run.
     */
    public static AmazonIapManager instance;
    private Activity mainActivity;
    private Context context;
    /**
     * Shared with the listener, which adds receipts and product details from its callbacks;
     * ConsumePurchase removes from it.
     */
    public Inventory inventory;
    /**
     * Stays empty until a successful user data response, and the listener drops purchase updates
     * for any other user id.
     */
    public String currentUserId = "";
    /**
     * Non-null only while QueryInventory waits. The listener counts it down on each
     * purchase-updates status it handles, so the wait can end.
     */
    public CountDownLatch purchaseUpdatesLatch;
    private String currentPurchaseId;

    public static AmazonIapManager GetInstance()
    {
        return instance;
    }

    /**
     * The listener is registered before getUserData so that the user data answer has a receiver;
     * that answer then reports billing support to Unity.
     */
    public static void init() {
        AmazonIapManager manager = new AmazonIapManager(UnityPlayer.currentActivity);

        final AmazonPurchasingListener purchasingListener = new AmazonPurchasingListener(manager);
        Log.d(TAG, "InitAmazonIAP: registering PurchasingListener");
        PurchasingService.registerListener(UnityPlayer.currentActivity.getApplicationContext(), purchasingListener);
        Log.d(TAG, "InitAmazonIAP: call getUserData");

        Log.d(TAG, "requestId = " + PurchasingService.getUserData());
    }

    public AmazonIapManager(Activity mainActivity){

        this.mainActivity = mainActivity;
        this.context = mainActivity.getApplicationContext();
        this.inventory = new Inventory();
        instance = this;
    }

    public String GetUserId()
    {
        return currentUserId;
    }

    public void SetUserId(String userId)
    {
        currentUserId = userId;
    }

    public void CheckPendingPurchases()
    {
        Log.d(TAG, "onResume: getPurchaseUpdates");
        // The latch is null here, so the listener reports each returned receipt to Unity as a
        // purchase; false asks only for changes since the last request.
        PurchasingService.getPurchaseUpdates(false);
    }

    public void Purchase(String productId)
    {
        currentPurchaseId = productId;
        // The outcome arrives later in the listener's onPurchaseResponse.
        final String requestId = PurchasingService.purchase(productId);
        Log.d(TAG, "onBuyClick: requestId (" + requestId + ")");
    }

    public void ConsumePurchase(String itemSKU)
    {
        // The same string is passed to the store as the fulfillment id and is also matched below
        // against stored purchase SKUs.
        PurchasingService.notifyFulfillment(itemSKU, FulfillmentResult.FULFILLED);
        // Removes every stored purchase with this SKU, so a later inventory report leaves them
        // out; removeIf on the values view deletes the entries from the map itself.
        inventory.purchases.values().removeIf(purchase -> purchase.sku.equals(itemSKU));
        currentPurchaseId = "";
    }


    public void OnPurchaseSuccess(Receipt receipt, String userId)
    {
        // Only consumables reach Unity; any other product type is logged and Unity gets no
        // message.
        switch (receipt.getProductType()) {
            case CONSUMABLE:
                Log.d(TAG, "OnPurchaseSuccess! " + userId);
                UnityPlayer.UnitySendMessage("AmazonIAPEventManager", "OnPurchaseSucceeded", generateOriginalJson(receipt, userId));
                break;
            default:
                Log.w(TAG, "Unhandled purchase type " + receipt.getProductType());
        }
    }

    public void OnPurchaseFailed(String responseCode)
    {
        UnityPlayer.UnitySendMessage("AmazonIAPEventManager", "OnPurchaseFailed",  responseCode);
    }

    public void OnBillingSupported()
    {
        UnityPlayer.UnitySendMessage("AmazonIAPEventManager", "OnBillingSupported", "");
    }

    public void OnBillingNotSupported(String errorMessage)
    {
        UnityPlayer.UnitySendMessage("AmazonIAPEventManager", "OnBillingNotSupported", errorMessage);
    }

    public void OnQuerySucceeded()
    {
        try
        {
            // Reports both maps as they stand, so SKUs and purchases from earlier queries are
            // included.
            String json = inventoryToJson(inventory);
            Log.d(TAG, "OnQuerySucceeded " + json);
            UnityPlayer.UnitySendMessage("AmazonIAPEventManager", "OnQueryInventorySucceeded", json);
        }
        catch(JSONException ex)
        {
            // In this case Unity receives neither a success nor a failure message.
            Log.d(TAG, "There was a Json exception when trying to return inventory " + ex.toString());
        }

    }

    public void OnQueryFailed(String errorMessage)
    {
        UnityPlayer.UnitySendMessage("AmazonIAPEventManager", "OnQueryInventoryFailed", errorMessage);
    }

    /**
     * Blocks the calling thread until onPurchaseUpdatesResponse counts the latch down.
     */
    public void QueryInventory(String[] ids)
    {
        Set<String> productSkus = new HashSet<String>();
        for (String productId : ids) {
            productSkus.add(productId);
        }
        // Block until the purchase updates response has filled the inventory
        purchaseUpdatesLatch = new CountDownLatch(1);
        // true requests the full history, so receipts seen before come back again; the listener
        // skips tokens it has already stored.
        PurchasingService.getPurchaseUpdates(true);
        try {
            purchaseUpdatesLatch.await();
        } catch (InterruptedException e) {
            Log.e(TAG, "queryInventory() await interrupted");
            // Returning here means product data is never requested, so Unity gets no query result
            // for this call.
            purchaseUpdatesLatch = null;
            return;
        }
        purchaseUpdatesLatch = null;

        // Get the available skus that the user is able to purchase
        PurchasingService.getProductData(productSkus);
    }

    /**
     * Generates the json sent to Unity for a successful purchase.
     * @param receipt The receipt of the purchase.
     * @param userId The id of the user who made the purchase.
     * @return The generated json; keys that failed to be added are missing.
     */
    private String generateOriginalJson(Receipt receipt, String userId) {

        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put(JSON_KEY_PRODUCT_ID, receipt.getSku());

            jsonObj.put(JSON_KEY_USER_ID, userId);
            jsonObj.put(JSON_KEY_RECEIPT_PURCHASE_TOKEN, receipt.getReceiptId());

            Log.d(TAG, "generateOriginalJson(): JSON\n" + jsonObj);
        } catch (JSONException e) {
            Log.e(TAG, "generateOriginalJson() failed to generate JSON" + e.toString());
        }
        return jsonObj.toString();
    }

    /**
     * Each map is written as an array of [key, value] pairs, and each value is an object already
     * encoded as a string, so Unity must parse it a second time.
     */
    private String inventoryToJson(Inventory inventory) throws JSONException {
        JSONStringer js = new JSONStringer().object();
        // Put an array of key/value pairs inside the object
        js.key("purchaseMap").array();
        for (Map.Entry<String, Purchase> purchase : inventory.purchases.entrySet()) {
            js.array();
            js.value(purchase.getKey());
            js.value(purchaseToJson(purchase.getValue()));
            js.endArray();
        }
        js.endArray();

        js.key("skuMap").array();
        for (Map.Entry<String, SkuDetails> product : inventory.skus.entrySet()) {
            js.array();
            js.value(product.getKey());
            js.value(skuDetailsToJson(product.getValue()));
            js.endArray();
        }
        js.endArray();

        // Close the object
        js.endObject();
        return js.toString();
    }

    private String purchaseToJson(Purchase purchase) throws JSONException {
        return new JSONStringer().object()
                .key("sku").value(purchase.sku)
                .key("token").value(purchase.token)
                .key("userId").value(purchase.userId)
                .endObject().toString();
    }

    private String skuDetailsToJson(SkuDetails details) throws JSONException
    {
        return new JSONStringer().object()
                .key("sku").value(details.sku)
                .key("price").value(details.price)
                .endObject().toString();
    }

    public static class Purchase {
        public final String sku;
        public final String token;
        public final String userId;

        public Purchase(String sku, String token, String userId) {
            this.sku = sku;
            this.token = token;
            this.userId = userId;
        }
    }

    public static class SkuDetails {
        public final String sku;
        public final String price;

        public SkuDetails(String sku, String price) {
            this.sku = sku;
            this.price = price;
        }
    }

    /** Represents a block of information about in-app items and user purchases. */
    public static class Inventory {
        /**
         * Concurrent maps let the listener write entries while other calls read or remove them.
         */
        private final Map<String, SkuDetails> skus = new ConcurrentHashMap<String, SkuDetails>();
        private final Map<String, Purchase> purchases =
                new ConcurrentHashMap<String, Purchase>();

        /** Returns whether a purchase with the given receipt token is stored. */
        public boolean hasPurchase(String token) {
            return purchases.containsKey(token);
        }

        /**
         * Returns whether details for the given product are stored.
         *
         * @param sku The product ID to check.
         * @return true if the product's details are in the inventory.
         */
        public boolean hasSku(String sku) {
            return skus.containsKey(sku);
        }

        public void AddPurchase(Purchase purch) {
            // Keyed by receipt token, so a second purchase with the same token replaces the first.
            purchases.put(purch.token, purch);
        }

        public void AddSku(SkuDetails sku) {
            // Keyed by SKU; the listener adds only SKUs that are not stored yet, so the first
            // price it sees stays.
            skus.put(sku.sku, sku);
        }
    }
}
