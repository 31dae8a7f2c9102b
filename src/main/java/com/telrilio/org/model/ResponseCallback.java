/*
 * HttpHelper calls exactly one of these per request, from onPostExecute.
 */
package com.telrilio.org.model;

/**
 * <p>
 *     网络请求结果回调（在主线程调用）
 *</p>
 *
 */
public abstract class ResponseCallback {

    public abstract void onSuccess(Object result);

    public abstract void onFailure(Exception ex, String strMsg);
}
