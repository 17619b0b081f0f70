/*
 * Holds the push-info write permission name as a string constant.
 */
package com.baidu.vrbrowser;

public final class Permissions {

	public static final class WritePushInfoPermission {
		public static final String WRITE_PUSHINFOPROVIDER = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.baidu.vrbrowser";
	}
}
