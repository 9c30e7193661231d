package com.belvevo.powercleaner.booster.exception;

/**
 * One purchase of an in-app product, identified by its SKU.
 */
public class Purchase {
    String sku;

    /**
     * Only the SKU is kept. No token or order data is stored.
     */
    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
