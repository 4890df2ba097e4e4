/*
 * Payment response. res holds payment order parameters such as order number, amount, currency,
 * channel, notify URL, charset, sign type and signature, all as strings.
 */
package com.jalsaza.universitypie.model.interfaceModel;

public class PayModel extends InterfaceResponseBase {
	public PayModelRes res;
	public static class PayModelRes{
		public String mhtOrderType;
		public String mhtCurrencyType;
		public String mhtOrderName;
		public String mhtOrderDetail;
		public String appId;
		public String mhtOrderStartTime;
		public String mhtCharset;
		public String payChannelType;
		public String mhtOrderNo;
		public String notifyUrl;
		public String mhtOrderAmt;
		public String mhtSignType;
		public String mhtSignature;
	}
}
