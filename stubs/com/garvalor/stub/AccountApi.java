/*
 * Part of the CRM stand-in (see CrmServer): the account paths, answered from its store.
 */
package com.garvalor.stub;

public class AccountApi {

	static void install(final CrmServer crm) {
	}
}
