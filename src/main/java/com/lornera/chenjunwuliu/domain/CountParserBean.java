/*
 * Billing totals: an amount, a deal count and a distance, all read-only to callers.
 */
package com.lornera.chenjunwuliu.domain;

/**
 * 账单统计解析实体
 */
public class CountParserBean {
	private double price;
	private int dealCount;
	private double dealDistance;

	public double getPrice() {
		return price;
	}

	public int getDealCount() {
		return dealCount;
	}

	public double getDealDistance() {
		return dealDistance;
	}

}
