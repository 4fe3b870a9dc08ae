/*
 * Base of the reply models: it holds respCode, respMsg and status as private fields, and
 * subclasses add their own payload fields.
 */
package com.ixtefen.plugin.model;

import java.io.Serializable;

/**
 * 接口返回数据的公共部分，字段名与返回 JSON 的键相同
 */
public class BaseModel implements Serializable {
	/**
	 * Fixed, so stored instances stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String respCode;

	private String respMsg;

	private String status;

	public String getRespCode() {
		return respCode;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public String getRespMsg() {
		return respMsg;
	}

	public void setRespMsg(String respMsg) {
		this.respMsg = respMsg;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
