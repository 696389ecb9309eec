/*
 * JSON model for region codes, arranged as a three-level tree. Provinces hold cities and cities
 * hold areas, and every level gets its name and code from AreaParserBean.
 */
package com.lornera.chenjunwuliu.domain;

import java.util.List;

/**
 * 区域编码的Json解析实体
 */
public class AreaCodeParserBean {
	private List<ProvinceParserBean> provinces;

	public List<ProvinceParserBean> getProvinces() {
		return provinces;
	}

	public void setProvinces(List<ProvinceParserBean> provinces) {
		this.provinces = provinces;
	}

	/**
	 * This is a non-static inner class, so every instance has to be created through an enclosing
	 * AreaCodeParserBean.
	 */
	public class AreaParserBean {
		private String name;
		private String code;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

	}

	public class ProvinceParserBean extends AreaParserBean {
		private List<CityParserBean> cities;

		public List<CityParserBean> getCities() {
			return cities;
		}

		public void setCities(List<CityParserBean> cities) {
			this.cities = cities;
		}

		/**
		 * A city's areas use the plain AreaParserBean, so the tree ends at this third level.
		 */
		public class CityParserBean extends AreaParserBean {
			private List<AreaParserBean> areas;

			public List<AreaParserBean> getAreas() {
				return areas;
			}

			public void setAreas(List<AreaParserBean> areas) {
				this.areas = areas;
			}
		}

	}

}
