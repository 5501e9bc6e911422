/*
 * Part of the CRM stand-in (see CrmServer): the home screen's birthday and event alerts, answered from its store.
 */
package com.garvalor.stub;

public class HomeApi {

	static void install(final CrmServer crm) {
	}
}
