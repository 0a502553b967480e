package com.garralio.fastmeeting.util;

import android.content.res.XmlResourceParser;
import android.util.Log;

/**
 * 系统初始化
 */
public class SystemInitor {
	private static final String TAG = "SystemInitor";
	// 默认服务器
	private String serverAddr;
	// 内部版本号
	private String insideVersion;
	// 产品ID
	private String productId;

	protected SystemInitor() {
	}

	/**
	 * The single shared instance, created when the class loads.
	 */
	private static final SystemInitor content = new SystemInitor();

	public static SystemInitor getInstance() {
		return content;
	}

	/**
	 * 初始化系统数据
	 * 
	 * @param res
	 *            系统配置的XML解析器
	 */
	public void initor(XmlResourceParser res) {
		Log.v(TAG, "初始化系统信息");

		try {
			XmlResourceParser pre = res;
			while (pre.getEventType() != XmlResourceParser.END_DOCUMENT) {
				if (pre.getEventType() == XmlResourceParser.START_TAG) {
					if (pre.getName().endsWith("string")) {

						if ("DEFAULT_SERVER_ADDR".equals(pre
								.getAttributeValue(0))) {
							this.serverAddr = pre.getAttributeValue(1);
						}
						if ("INSIDEVERSION".equals(pre.getAttributeValue(0))) {
							this.insideVersion = pre.getAttributeValue(1);
						}
						if ("PRODUCTID".equals(pre.getAttributeValue(0))) {
							this.productId = pre.getAttributeValue(1);
						}
					} else if (pre.getEventType() == XmlResourceParser.END_TAG) {

					} else if (pre.getEventType() == XmlResourceParser.TEXT) {

					}
				}
				// Advances on every event, otherwise the loop would keep reading the same one.
				pre.next();
			}
			Log.v(TAG, "serverAddr = " + this.serverAddr + "; insideVersion = "
					+ this.insideVersion + "productId = " + this.productId);
		} catch (Exception e) {
		}
	}

	public String getServerAddr() {
		return serverAddr;
	}

	public void setServerAddr(String serverAddr) {
		this.serverAddr = serverAddr;
	}

	public String getInsideVersion() {
		return insideVersion;
	}

	public void setInsideVersion(String insideVersion) {
		this.insideVersion = insideVersion;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

}
