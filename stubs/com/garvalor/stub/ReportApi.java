/*
 * Part of the CRM stand-in (see CrmServer): the report paths, answered from its store.
 */
package com.garvalor.stub;

public class ReportApi {

	static void install(final CrmServer crm) {
	}
}
