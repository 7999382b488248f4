// Stand-in for the Polaris host API: the identities the host keeps for the PDUs it manages.
package com.cydavik.polaris.plugins.pdu.api;

import com.cydavik.polaris.plugins.pdu.api.data.Identity;

public interface IdentityFactory {
	String getIpAddress(Identity identity);

	Integer getProxyIndex(Identity identity);

	String getModelName(Identity identity);

	String getIdentityString(String ipAddress, Integer proxyIndex);

	/**
	 * @return the identity at that address and proxy index, or null when the host knows none
	 */
	Identity getIdentity(String ipAddress, int proxyIndex);
}
