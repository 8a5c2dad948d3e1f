/*
 * Carries a server reply's code and message; isSuccess holds only when code equals the string 000,
 * so a null code counts as failure.
 */
package com.torvevo.pandapartner.bean;

import java.io.Serializable;

public class Result implements Serializable {
	private String code;// 000 成功
	private String message;

	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public boolean isSuccess() {
		return "000".equals(code);
	}
}
