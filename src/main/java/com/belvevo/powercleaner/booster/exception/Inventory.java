package com.belvevo.powercleaner.booster.exception;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases owned by the user, by SKU.
 */
public class Inventory {
    Map<String, Purchase> purchases = new HashMap<>();

    public Purchase getPurchase(String sku) {
        // This returns null for a SKU the user does not own.
        return purchases.get(sku);
    }
}
