// Stand-in for Amazon's purchasing service, kept out of the plug-in's jar: a product of the catalogue.
package com.amazon.device.iap.model;

public class Product {

    private final ProductType productType;
    private final String price;

    public Product(ProductType productType, String price) {
        this.productType = productType;
        this.price = price;
    }

    public ProductType getProductType() {
        return productType;
    }

    public String getPrice() {
        return price;
    }
}
