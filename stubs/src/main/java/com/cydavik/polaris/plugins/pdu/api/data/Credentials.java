// Stand-in for the Polaris host API: the SNMP account of a PDU.
package com.cydavik.polaris.plugins.pdu.api.data;

/**
 * Community, SNMP version (snmp4j's SnmpConstants.version1 or version2c) and the agent's UDP port.
 */
public class Credentials {
	private final String m_community;
	private final int m_snmpVersion;
	private final int m_port;

	public Credentials(String community, int snmpVersion, int port) {
		m_community = community;
		m_snmpVersion = snmpVersion;
		m_port = port;
	}

	public String getCommunity() {
		return m_community;
	}

	public int getSnmpVersion() {
		return m_snmpVersion;
	}

	public int getPort() {
		return m_port;
	}
}
