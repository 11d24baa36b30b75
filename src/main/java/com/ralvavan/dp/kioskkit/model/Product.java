/*
 * Pairs a subscription product's store sku with its price text, both fixed at construction.
 */
package com.ralvavan.dp.kioskkit.model;

/**
 * A subscription product of the in-app store.
 */
public class Product {

    private final String sku;
    private final String price;

    public Product(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
