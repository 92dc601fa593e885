/*
 * Runs the plug-in as a game would, driven by system properties instead of assertions, and prints
 * what happens. For each listed path it reports whether the path exists, its byte length and its
 * folder listing, then the listing of all assets. It then adds each SKU to the stub's catalogue as
 * a consumable, initialises the manager, queries inventory, tries each purchase, checks pending
 * purchases and consumes each SKU. Because ShadowLog streams to standard output, the messages sent
 * to Unity appear among the printed lines.
 */
package com.dordeza.warhammer;

import android.app.Activity;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductType;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Does the game's part, as Unity would: mvn -q test -Dtest=UnityHostExample -Dstreaming.assets=DIR
 * -Dpaths=a.json,folder -Dskus=gems=0.99,coins=1.99
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() {
        // This is set before anything logs, so each message for Unity prints as it is sent.
        ShadowLog.stream = System.out;
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());

        for (String path : list("paths")) {
            byte[] content = ComplexAndroidUtilities.loadFileContentFromAssetBundle(path);
            // A missing path prints "length null", because no content came back.
            System.out.println(path + ": exists " + ComplexAndroidUtilities.fileExistsInStreamingAssets(path)
                    + ", length " + (content == null ? null : content.length)
                    + ", files " + Arrays.toString(ComplexAndroidUtilities.getAllFilesInStreamingAssetsDirectory(path)));
        }
        System.out.println("all files: " + Arrays.toString(ComplexAndroidUtilities.getAllFilesInStreamingAssets()));

        List<String> skus = new ArrayList<String>();
        for (String skuAndPrice : list("skus")) {
            // With limit 2, "gems=0.99" gives ["gems", "0.99"] and a price containing "=" stays
            // whole. An entry with no "=" leaves only one part, so parts[1] throws.
            String[] parts = skuAndPrice.split("=", 2);
            PurchasingService.addProduct(parts[0], ProductType.CONSUMABLE, parts[1]);
            skus.add(parts[0]);
        }
        AmazonIapManager.init();
        AmazonIapManager manager = AmazonIapManager.GetInstance();
        manager.QueryInventory(skus.toArray(new String[0]));
        // Nothing in this run approves payment, and the stub's flag starts false, so the stub
        // answers each purchase with FAILED.
        for (String sku : skus) {
            manager.Purchase(sku);
        }
        manager.CheckPendingPurchases();
        for (String sku : skus) {
            manager.ConsumePurchase(sku);
        }
    }

    private static String[] list(String property) {
        String value = System.getProperty(property, "");
        // An unset property gives an empty array, because "".split(",") would give one empty
        // string and loop once over it.
        return value.isEmpty() ? new String[0] : value.split(",");
    }
}
