package com.belreria.allsdk.allmethod.until;

/**
 * Role and payment data the game hands to PublicSdkMethod: the party name carries the game server
 * id (sdkSubmitExtendData), roleLevel the character level for the top-up (sdkPay).
 */
public class PayInfo {

	private String partyName;
	public String roleLevel;

	public String getPartyName() {
		return partyName;
	}

	public void setPartyName(String partyName) {
		this.partyName = partyName;
	}
}
