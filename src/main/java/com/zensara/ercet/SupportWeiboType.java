/*
 * Constants naming supported weibo services; values are distinct powers of two.
 */
package com.zensara.ercet;

/**
 * current supported weibo types
 *
 */
public class SupportWeiboType {
	public static final int SINAWEIBO    = 1;
	public static final int TENCENTWEIBO = 2;
	public static final int RENRENWEIBO  = 4;
}
