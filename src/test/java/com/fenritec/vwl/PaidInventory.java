package com.fenritec.vwl;

import com.fenritec.vwl.IaUtil.Inventory;

/** Test-only: an inventory that holds the purchase of the tests. */
class PaidInventory extends Inventory {
	@Override
	public boolean hasPurchase(String sku) {
		return true;
	}
}
