// Stand-in for Amazon's purchasing service, kept out of the plug-in's jar: what the app reports of a purchase it handled.
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED
}
