// Stand-in for the Polaris host API: the host's accounts, registered by the host and held in memory.
package com.cydavik.polaris.plugins.pdu.api;

import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;

import java.util.HashMap;
import java.util.Map;

/**
 * Accounts by type and PDU address, so every unit of one chain shares them.
 */
public class InMemoryAccountFactory extends AbstractAccountFactory {
	private final Map<String, Credentials> m_accounts = new HashMap<String, Credentials>();

	/** (host) registers an account of the PDU at that address. */
	public void addCredentials(AccountType type, String ipAddress, Credentials credentials) {
		m_accounts.put(type + "@" + ipAddress, credentials);
	}

	@Override
	public Credentials getCredentials(AccountType type, Identity identity) {
		return m_accounts.get(type + "@" + identity.getIpAddress());
	}
}
