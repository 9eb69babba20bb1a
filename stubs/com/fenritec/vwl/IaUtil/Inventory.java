/*
 * Stand-in for the in-app billing helper (billing is not rebuilt here): the inventory of an
 * unpaid install, which holds no purchase and no SKU details.
 */
package com.fenritec.vwl.IaUtil;

public class Inventory {

    public boolean hasPurchase(String sku) {
        return false;
    }

    public SkuDetails getSkuDetails(String sku) {
        return null;
    }
}
