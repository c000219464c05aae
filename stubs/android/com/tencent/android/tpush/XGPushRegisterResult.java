// Stand-in for the Tencent XG push SDK: the result of registering this device for an account.
package com.tencent.android.tpush;

public class XGPushRegisterResult {
	private final String token, account;
	private final long accessId;

	public XGPushRegisterResult(String token, long accessId, String account) {
		this.token = token;
		this.accessId = accessId;
		this.account = account;
	}

	public String getToken() {
		return token;
	}

	public long getAccessId() {
		return accessId;
	}

	public String getAccount() {
		return account;
	}
}
