/*
 * Serializable base type for list items; each instance carries a tag string preset to "BaseData".
 */
package com.valranix.ems.data;

import java.io.Serializable;

public class BaseData implements Serializable {
	public String tag = "BaseData";
}
