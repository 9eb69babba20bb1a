/*
 * Stand-in for the in-app billing helper (billing is not rebuilt here): a purchase. The stand-in
 * never completes one.
 */
package com.fenritec.vwl.IaUtil;

public class Purchase {
}
