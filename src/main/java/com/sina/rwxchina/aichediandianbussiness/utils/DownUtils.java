/*
 * Posts a ready-made form body through HttpInvoker.request without encoding it, so callers must
 * encode values themselves.
 */
package com.sina.rwxchina.aichediandianbussiness.utils;

/**
 * 以原样的请求体 POST（如 "store_id=1"），返回应答正文，失败时返回 null
 */
public class DownUtils {

	public static String doPost(String url, String body) {
		return HttpInvoker.request(url, body, "application/x-www-form-urlencoded; charset=UTF-8");
	}
}
