/*
 * Keeps a default server address, an internal version and a product id in one shared instance.
 * Callers get it through getInstance, call initor once with an XML resource parser to fill the
 * three strings, and then read them through the getters. The setters can overwrite any value
 * afterwards.
 */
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
	 * The single instance is created when the class loads, and getInstance always returns it.
	 */
	private static final SystemInitor instance = new SystemInitor();

	public static SystemInitor getInstance() {
		return instance;
	}

	/**
	 * 初始化系统数据
	 * 
	 * @param res
	 *            系统配置的XML解析器
	 */
	public void initor(XmlResourceParser res) {
		Log.v(TAG, "初始化系统信息");

		// Any exception from the parser ends the loop quietly, and values read before it stay set.
		try {
			while (res.getEventType() != XmlResourceParser.END_DOCUMENT) {
				if (res.getEventType() == XmlResourceParser.START_TAG) {
					// Only elements whose name ends in "string" are read. Attribute 0 is taken as
					// the key and attribute 1 as the value, so the attribute order in the XML
					// matters.
					if (res.getName().endsWith("string")) {

						if ("DEFAULT_SERVER_ADDR".equals(res
								.getAttributeValue(0))) {
							this.serverAddr = res.getAttributeValue(1);
						}
						if ("INSIDEVERSION".equals(res.getAttributeValue(0))) {
							this.insideVersion = res.getAttributeValue(1);
						}
						if ("PRODUCTID".equals(res.getAttributeValue(0))) {
							this.productId = res.getAttributeValue(1);
						}
					} else if (res.getEventType() == XmlResourceParser.END_TAG) {

					} else if (res.getEventType() == XmlResourceParser.TEXT) {

					}
				}
				// The parser advances once per loop pass whatever the event is, so the loop stops
				// at END_DOCUMENT.
				res.next();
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
