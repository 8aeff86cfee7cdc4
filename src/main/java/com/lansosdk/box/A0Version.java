/*
 * Holds static build metadata: a version label and the current SdkMode value.
 */
package com.lansosdk.box;

public class A0Version {
	static String versionString="20210415_1903Yuan";
	
	public static SdkMode  versionType = SdkMode.REVERSE; //版本类型

}
