/*
 * Receives the asynchronous answers to the requests that AmazonIapManager sends and turns each
 * into manager state changes and Unity notifications. The user data answer stores the user id and
 * reports whether billing works. Purchase updates fill the inventory while the manager's latch is
 * set, and otherwise are reported as purchases. Product data adds prices to the inventory and
 * triggers the inventory report, and a purchase answer reports one success or failure.
 */
package com.dordeza.warhammer;

import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.Map;
import java.util.Set;

/**
 * Purchasing Listener
 */
public class AmazonPurchasingListener implements PurchasingListener {

    private static final String TAG = "AmazonPurchasingListener";
    /**
     * The manager whose inventory, user id and latch these callbacks read and write.
     */
    private final AmazonIapManager iapManager;


    public AmazonPurchasingListener(final AmazonIapManager iapManager) {
        this.iapManager = iapManager;
    }

    @Override
    public void onUserDataResponse(final UserDataResponse userDataResponse) {
        final UserDataResponse.RequestStatus status = userDataResponse.getRequestStatus();
        Log.d(TAG, "onGetUserDataResponse: requestId (" + userDataResponse.getRequestId()
                + ") userIdRequestStatus: " + status + ")");


        switch (status) {
            case SUCCESSFUL:
                final String currentUserId = userDataResponse.getUserData().getUserId();
                Log.d(TAG, "onUserDataResponse: get user id (" + currentUserId
                        + ", marketplace (" + userDataResponse.getUserData().getMarketplace() + ") ");

                // The id is stored before billing is reported, so purchase updates requested after
                // that are matched against it.
                iapManager.SetUserId(currentUserId);

                iapManager.OnBillingSupported();
                break;

            case FAILED:
            case NOT_SUPPORTED:
                Log.d(TAG, "onUserDataResponse failed, status code is " + status);
                // Unity gets a fixed message ending with the status name, for example "Status :
                // FAILED".
                iapManager.OnBillingNotSupported("Billing Not Supported, Unable to get userId, Status : " + status.toString());
                break;
        }
    }

    @Override
    public void onProductDataResponse(final ProductDataResponse productDataResponse) {
        final ProductDataResponse.RequestStatus status = productDataResponse.getRequestStatus();
        Log.d(TAG, "onProductDataResponse: RequestStatus (" + status + ")");

        switch (status) {
            case SUCCESSFUL:
                Log.d(TAG, "onProductDataResponse: successful.  The item data map in this response includes the valid SKUs");

                // Unavailable SKUs are only counted in the log and never enter the inventory, so
                // Unity's skuMap lacks them.
                final Set<String> unavailableSkus = productDataResponse.getUnavailableSkus();
                Log.d(TAG, "onProductDataResponse: " + unavailableSkus.size() + " unavailable skus");
                final Map<String, Product> productData = productDataResponse.getProductData();

                for (final String key : productData.keySet()) {
                    Product product = productData.get(key);
                    // SKUs already stored are skipped, which keeps the price from the first query.
                    if (!iapManager.inventory.hasSku(key)) {
                        iapManager.inventory.AddSku(new AmazonIapManager.SkuDetails(key, product.getPrice()));
                    }
                }

                // Reports the whole inventory, including the purchases gathered while
                // QueryInventory waited.
                iapManager.OnQuerySucceeded();
                break;

            case FAILED:
            case NOT_SUPPORTED:
                Log.d(TAG, "onProductDataResponse: failed, should retry request");
                iapManager.OnQueryFailed("QueryInventory Failed : " + status.toString());
                break;
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {
        Log.d(TAG, "onPurchaseUpdatesResponse: requestId (" + purchaseUpdatesResponse.getRequestId()
                + ") purchaseUpdatesResponseStatus ("
                + purchaseUpdatesResponse.getRequestStatus()
                + ") userId ("
                + purchaseUpdatesResponse.getUserData().getUserId()
                + ")");

        switch (purchaseUpdatesResponse.getRequestStatus()) {
            case SUCCESSFUL:
                final String userId = purchaseUpdatesResponse.getUserData().getUserId();
                // Updates for another user, or any update that arrives while currentUserId is
                // still empty, are dropped. The latch is still released, so QueryInventory goes on
                // to request product data.
                if (!userId.equals(iapManager.currentUserId)) {
                    Log.w(TAG, "onPurchaseUpdatesResponse() Current UserId: " + iapManager.currentUserId + ", purchase UserId: " + userId);
                    if (iapManager.purchaseUpdatesLatch != null) {
                        iapManager.purchaseUpdatesLatch.countDown();
                    }
                    return;
                }

                Log.w(TAG, "onPurchaseUpdatesResponse() purchase size: " + purchaseUpdatesResponse.getReceipts().size());
                for (final Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
                    // A null latch means the request came from CheckPendingPurchases, so each
                    // receipt goes to Unity as a purchase.
                    if (iapManager.purchaseUpdatesLatch == null) {
                        iapManager.OnPurchaseSuccess(receipt, userId);
                    } else if (!iapManager.inventory.hasPurchase(receipt.getReceiptId())) {
                        // Add the purchase if we're querying the inventory
                        Log.w(TAG, "onPurchaseUpdatesResponse() Adding Purchase: " + receipt.getSku() + " " + receipt.getReceiptId());
                        // During an inventory query, receipts are stored by token without
                        // notifying Unity; tokens already stored are skipped.
                        iapManager.inventory.AddPurchase(new AmazonIapManager.Purchase(receipt.getSku(), receipt.getReceiptId(), userId));
                    }

                }
                // Released only after every receipt is stored, so QueryInventory resumes with the
                // complete set.
                if (iapManager.purchaseUpdatesLatch != null) {
                    iapManager.purchaseUpdatesLatch.countDown();
                }

                break;
            case FAILED:
            case NOT_SUPPORTED:
                Log.d(TAG, "onProductDataResponse: failed, should retry request");
                // With no query running, the failure goes to Unity's purchase-failed handler.
                // During a query it only ends the wait, and the query continues on to product
                // data.
                if (iapManager.purchaseUpdatesLatch == null) {
                    iapManager.OnPurchaseFailed("onProductDataResponse failed: " + purchaseUpdatesResponse.getRequestStatus().toString());
                } else {
                    iapManager.purchaseUpdatesLatch.countDown();
                }
                break;
        }
    }

    @Override
    public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
        final String requestId = purchaseResponse.getRequestId().toString();
        final String userId = purchaseResponse.getUserData().getUserId();
        final PurchaseResponse.RequestStatus status = purchaseResponse.getRequestStatus();
        Log.d(TAG, "onPurchaseResponse: requestId (" + requestId
                + ") userId (" + userId
                + ") purchaseRequestStatus (" + status + ")");

        switch (status) {
            case SUCCESSFUL:

                final Receipt receipt = purchaseResponse.getReceipt();
                Log.d(TAG, "onPurchaseResponse: receipt json:" + receipt.toJSON());
                // Goes through the same path as pending purchases, so only consumables reach
                // Unity.
                iapManager.OnPurchaseSuccess(receipt, userId);
                break;
            // The failure cases fall through to report the failure
            case ALREADY_PURCHASED:
                Log.d(TAG, "onPurchaseResponse: already purchased, should never get here for a consumable.");
            case INVALID_SKU:
                Log.d(TAG, "onPurchaseResponse: invalid SKU!");
            default:
                // Every status other than SUCCESSFUL ends here, including ALREADY_PURCHASED and
                // INVALID_SKU after their log lines, and the status name is added to the message.
                iapManager.OnPurchaseFailed("onPurchaseResponse failed: " + status.toString());
        }
    }
}
