// Stand-in for the Polaris host API: the holder of the shared snmp4j session.
package com.cydavik.polaris.plugins.pdu.core;

import java.io.IOException;

import org.snmp4j.Snmp;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * One snmp4j session on a UDP transport, listening from construction until close.
 */
public class SnmpSessionManager {
	private final Snmp m_snmpSession;

	SnmpSessionManager() throws IOException {
		m_snmpSession = new Snmp(new DefaultUdpTransportMapping());
		m_snmpSession.listen();
	}

	public Snmp getSnmpSession() {
		return m_snmpSession;
	}

	void close() throws IOException {
		m_snmpSession.close();
	}
}
