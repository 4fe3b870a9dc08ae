/*
 * Receiver for request outcomes: a parsed object, the raw JSON (ignored unless overridden), or a
 * failure as a BaseModel.
 */
package com.ixtefen.plugin.callback;

import com.ixtefen.plugin.model.BaseModel;

import org.json.JSONObject;

public abstract class RequestCallback {

	/**
	 * 返回数据的实体类
	 *
	 * @param obj
	 */
	public abstract <T> void onModel(T obj);

	/**
	 * 返回数据的json类型
	 *
	 * @param result
	 */
	public void onJson(JSONObject result) {
	}

	/**
	 * Receives the code and message for every failure kind the handlers and senders report,
	 * including no network.
	 */
	public abstract void onFailure(BaseModel baseModel);

}
