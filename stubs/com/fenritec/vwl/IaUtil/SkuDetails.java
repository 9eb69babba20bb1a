/*
 * Stand-in for the in-app billing helper (billing is not rebuilt here): the details of a product.
 * The stand-in's inventory hands out none, so there is no price to tell.
 */
package com.fenritec.vwl.IaUtil;

public class SkuDetails {

    public String getPrice() {
        return null;
    }
}
