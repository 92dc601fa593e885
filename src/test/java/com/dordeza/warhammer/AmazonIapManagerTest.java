/*
 * Tests AmazonIapManager against the purchasing-service stub and reads the game's messages back
 * from Robolectric's log. Before each test, setUp builds an activity, lists "gems" as a consumable
 * at 0.99 with payment refused, and initialises the manager singleton. The stub answers every
 * request on the caller's thread, so a message is already logged when the call returns and an
 * assertion can follow at once. The messages helper turns log lines into what one Unity method
 * received, and entries decodes the inventory's arrays.
 */
package com.dordeza.warhammer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AmazonIapManagerTest {

    private AmazonIapManager manager;

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // The stub keeps this flag in a static field, so each test starts with payment refused
        // unless it approves payment itself.
        PurchasingService.setPaymentApproved(false);
        // The catalogue is a static HashMap, so adding "gems" again before each test replaces the
        // same entry instead of duplicating it.
        PurchasingService.addProduct("gems", ProductType.CONSUMABLE, "0.99");
        AmazonIapManager.init();
        manager = AmazonIapManager.GetInstance();
    }

    @Test
    public void initReportsBillingSupportedAndTheUser() {
        // The test expects billing-supported to arrive exactly once with an empty string as its
        // message.
        assertEquals(Collections.singletonList(""), messages("OnBillingSupported"));
        // "local-user" is the stub's fixed signed-in user.
        assertEquals("local-user", manager.GetUserId());
    }

    @Test
    public void paidPurchaseIsReportedAndInventoriedUntilConsumed() throws JSONException {
        PurchasingService.setPaymentApproved(true);
        manager.Purchase("gems");
        JSONObject purchase = new JSONObject(messages("OnPurchaseSucceeded").get(0));
        assertEquals("gems", purchase.getString("sku"));
        assertEquals("local-user", purchase.getString("userId"));
        String token = purchase.getString("token");

        manager.QueryInventory(new String[] {"gems", "unknown"});
        JSONObject inventory = new JSONObject(messages("OnQueryInventorySucceeded").get(0));
        // The purchase message's token is expected to key the gems entry in purchaseMap.
        assertEquals("gems", entries(inventory, "purchaseMap").get(token).getString("sku"));
        Map<String, JSONObject> skus = entries(inventory, "skuMap");
        // The stub puts "unknown" among the unavailable SKUs, and the test expects it to be left
        // out of skuMap.
        assertEquals(Collections.singleton("gems"), skus.keySet());
        assertEquals("0.99", skus.get("gems").getString("price"));

        manager.CheckPendingPurchases();
        // The receipt is still unfulfilled, so the stub's purchase updates return it again: one
        // message comes from the purchase and one from this pending check.
        assertEquals(2, messages("OnPurchaseSucceeded").size());

        manager.ConsumePurchase("gems");
        // The log is cleared so that the assertions below see only the calls made after consuming;
        // otherwise the two earlier success messages would remain.
        ShadowLog.clear();
        manager.CheckPendingPurchases();
        manager.QueryInventory(new String[] {"gems"});
        assertTrue(messages("OnPurchaseSucceeded").isEmpty());
        inventory = new JSONObject(messages("OnQueryInventorySucceeded").get(0));
        assertTrue(entries(inventory, "purchaseMap").isEmpty());
    }

    @Test
    public void purchaseFailsUnpaidOrForAnUnknownSku() {
        manager.Purchase("gems");
        manager.Purchase("unknown");
        // The stub checks for a missing product before it checks payment, so "unknown" gives
        // INVALID_SKU even though payment is refused as well.
        assertEquals(List.of("onPurchaseResponse failed: FAILED", "onPurchaseResponse failed: INVALID_SKU"),
                messages("OnPurchaseFailed"));
        assertTrue(messages("OnPurchaseSucceeded").isEmpty());
    }

    @Test(timeout = 60000)
    public void listenerReportsFailuresAndSkipsOtherUsersAndNonConsumables() {
        // The listener is driven directly with hand-built responses instead of through the stub,
        // so statuses and users the stub never sends can be tried.
        AmazonPurchasingListener listener = new AmazonPurchasingListener(manager);
        UserData otherUser = new UserData("other-user", "local");
        listener.onUserDataResponse(
                new UserDataResponse("1", otherUser, UserDataResponse.RequestStatus.NOT_SUPPORTED));
        // Both maps are null here, and the test expects the failure message without the listener
        // touching them.
        listener.onProductDataResponse(
                new ProductDataResponse("2", ProductDataResponse.RequestStatus.FAILED, null, null));
        // A successful update for a user other than the manager's is expected to produce no
        // purchase message.
        listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse("3", otherUser,
                PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL,
                List.of(new Receipt("r1", "gems", ProductType.CONSUMABLE))));
        // A successful ENTITLED receipt for the local user is expected to produce neither a
        // success nor a failure.
        listener.onPurchaseResponse(new PurchaseResponse("4", new UserData("local-user", "local"),
                PurchaseResponse.RequestStatus.SUCCESSFUL, new Receipt("r2", "sword", ProductType.ENTITLED)));

        assertEquals(List.of("Billing Not Supported, Unable to get userId, Status : NOT_SUPPORTED"),
                messages("OnBillingNotSupported"));
        assertEquals(List.of("QueryInventory Failed : FAILED"), messages("OnQueryInventoryFailed"));
        assertTrue(messages("OnPurchaseSucceeded").isEmpty());
        assertTrue(messages("OnPurchaseFailed").isEmpty());

        // An inventory asked for before the user is known still gets its answer
        manager.SetUserId("");
        manager.QueryInventory(new String[] {"gems"});
        assertEquals(1, messages("OnQueryInventorySucceeded").size());
    }

    /** The messages that the game object's method received. */
    private static List<String> messages(String method) {
        // The UnityPlayer stub logs each message under the tag "Unity" as "gameObject.method:
        // message", so this prefix picks out one method's messages.
        String prefix = "AmazonIAPEventManager." + method + ": ";
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith(prefix)) {
                messages.add(item.msg.substring(prefix.length()));
            }
        }
        return messages;
    }

    /** Reads one of the inventory's arrays of [key, json] pairs. */
    private static Map<String, JSONObject> entries(JSONObject inventory, String name) throws JSONException {
        Map<String, JSONObject> entries = new HashMap<String, JSONObject>();
        JSONArray pairs = inventory.getJSONArray(name);
        for (int i = 0; i < pairs.length(); i++) {
            entries.put(pairs.getJSONArray(i).getString(0), new JSONObject(pairs.getJSONArray(i).getString(1)));
        }
        return entries;
    }
}
