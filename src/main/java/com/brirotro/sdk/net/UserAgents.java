/*
 * Always returns the same fixed user agent string; nothing is configurable.
 */
package com.brirotro.sdk.net;

/**
 * <p>
 *   用户代理字符串的生成器
 * </p>
 *
 */
public final class UserAgents {
	private UserAgents() {
	}

	public static String getUserAgent() {
		return "okhttp/2.7.4";
	}
}
