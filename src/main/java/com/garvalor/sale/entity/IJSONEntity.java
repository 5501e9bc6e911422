/*
 * Declares toJSON, so callers can turn an entity into a JSONObject.
 */
package com.garvalor.sale.entity;

import org.json.JSONObject;

public interface IJSONEntity {
	JSONObject toJSON();
}
