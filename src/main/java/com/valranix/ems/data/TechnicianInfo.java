/*
 * Serializable holder of a name, company and user id; CaptureActivity's upload builds the record's
 * technician id from getUserId.
 */
package com.valranix.ems.data;

import java.io.Serializable;

/**
 * The logged-in technician or inspector as the login reply gives them.
 */
public class TechnicianInfo implements Serializable {
	private String name;
	/**
	 * The field and its accessors keep the spelling comapny; renaming the field changes the
	 * class's Java serialization form as well as every caller.
	 */
	private String comapny;
	private String userId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getComapny() {
		return comapny;
	}

	public void setComapny(String comapny) {
		this.comapny = comapny;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
