/*
 * Holds a list of per-kilometre price rules. OrderDetailParserBean's time price rule extends it to
 * reuse this shape.
 */
package com.lornera.chenjunwuliu.domain;

import java.util.List;

/**
 * 车型计价规则解析实体
 */
public class CarInfoPriceParserBean {
	private List<PriceMileageRuleBean> priceMileageRule;

	public List<PriceMileageRuleBean> getPriceMileageRule() {
		return priceMileageRule;
	}

	/**
	 * 里程计价规则
	 */
	public static class PriceMileageRuleBean {
		private double pricePreKilometre;

		public double getPricePreKilometre() {
			return pricePreKilometre;
		}

	}
}
