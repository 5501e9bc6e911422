/*
 * Part of the CRM stand-in (see CrmServer): the knowledge paths, answered from its store.
 */
package com.garvalor.stub;

public class KnowledgeApi {

	static void install(final CrmServer crm) {
	}
}
