/*
 * Part of the CRM stand-in (see CrmServer): the contract paths, answered from its store.
 */
package com.garvalor.stub;

public class ContractApi {

	static void install(final CrmServer crm) {
	}
}
