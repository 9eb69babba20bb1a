/*
 * Plain holder for three public card counters: success, count and all cards.
 */
package com.fenritec.vwl;

public class CardGroups {
	public int success;
	public int count;
	public int allCardsCount;
}
