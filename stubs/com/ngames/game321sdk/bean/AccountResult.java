// Stand-in for the publisher SDK's AccountResult: a signed-in or bound account; it travels in the LOGIN_USER extra.
package com.ngames.game321sdk.bean;

import java.io.Serializable;

public class AccountResult implements Serializable {
	private final int accountType;
	private final Data data;
	private final String msg;

	public AccountResult(int accountType, Data data, String msg) {
		this.accountType = accountType;
		this.data = data;
		this.msg = msg;
	}

	public int getAccountType() {
		return accountType;
	}

	public Data getData() {
		return data;
	}

	public String getMsg() {
		return msg;
	}
}
