// Stand-in for the Polaris host API: the host's identities, registered by the host and held in memory.
package com.cydavik.polaris.plugins.pdu.api;

import com.cydavik.polaris.plugins.pdu.api.data.Identity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class InMemoryIdentityFactory extends AbstractIdentityFactory {
	private final List<Identity> m_identities = new ArrayList<Identity>();

	/** (host) registers an identity. */
	public void addIdentity(Identity identity) {
		m_identities.add(identity);
	}

	@Override
	public String getIpAddress(Identity identity) {
		return identity.getIpAddress();
	}

	@Override
	public Integer getProxyIndex(Identity identity) {
		return identity.getProxyIndex();
	}

	@Override
	public String getModelName(Identity identity) {
		return identity.getModelName();
	}

	@Override
	public String getIdentityString(String ipAddress, Integer proxyIndex) {
		return proxyIndex == null ? ipAddress : ipAddress + ":" + proxyIndex;
	}

	@Override
	public Identity getIdentity(String ipAddress, int proxyIndex) {
		for (Identity identity : m_identities) {
			if (identity.getIpAddress().equals(ipAddress) && Objects.equals(identity.getProxyIndex(), proxyIndex)) {
				return identity;
			}
		}
		return null;
	}
}
