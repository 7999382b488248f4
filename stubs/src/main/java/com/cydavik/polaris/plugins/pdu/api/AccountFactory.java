// Stand-in for the Polaris host API: the accounts the host keeps for each PDU.
package com.cydavik.polaris.plugins.pdu.api;

import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;

public interface AccountFactory {
	enum AccountType { SNMP, SNMPV3 }

	/**
	 * @return the credentials of that type, or null where the identity has no such account
	 */
	Credentials getCredentials(AccountType type, Identity identity) throws PluginApiPersistenceException;
}
