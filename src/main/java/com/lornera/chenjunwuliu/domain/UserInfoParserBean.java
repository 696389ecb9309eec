/*
 * Logged-in user's account name, real name and avatar, stored as JSON by Utility.setAccountInfo.
 */
package com.lornera.chenjunwuliu.domain;

/**
 * 用户信息解析实体
 */
public class UserInfoParserBean {
	private String accountName;
	private String realName;
	private String avatar;

	public String getAccountName() {
		return accountName;
	}

	public String getRealName() {
		return realName;
	}

	public String getAvatar() {
		return avatar;
	}

}
