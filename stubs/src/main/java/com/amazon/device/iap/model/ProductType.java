// Stand-in for Amazon's purchasing service, kept out of the plug-in's jar: the kinds of product.
package com.amazon.device.iap.model;

public enum ProductType {
    CONSUMABLE,
    ENTITLED
}
