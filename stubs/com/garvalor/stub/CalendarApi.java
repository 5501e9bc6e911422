/*
 * Part of the CRM stand-in (see CrmServer): the calendar paths, answered from its store.
 */
package com.garvalor.stub;

public class CalendarApi {

	static void install(final CrmServer crm) {
	}
}
