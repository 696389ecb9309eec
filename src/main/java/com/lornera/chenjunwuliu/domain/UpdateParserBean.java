/*
 * Latest version info read by UpdateManager: versionCode is compared, versionName is shown, url is
 * opened, and needUpdate forces the update.
 */
package com.lornera.chenjunwuliu.domain;

/**
 * 版本更新解析实体
 */
public class UpdateParserBean {
	private int versionCode;
	private String versionName;
	private String url;
	private boolean needUpdate;

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getUrl() {
		return url;
	}

	public boolean isNeedUpdate() {
		return needUpdate;
	}

}
