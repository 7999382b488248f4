// Stand-in for the Polaris host API: the base of an SNMP plug-in's bundle activator.
package com.cydavik.polaris.plugins.pdu.core;

import java.io.IOException;

import org.osgi.framework.BundleActivator;

/**
 * Remembers the activator the host created and owns the plug-in's shared SNMP session.
 */
public abstract class AbstractSnmpActivator implements BundleActivator {
	private static AbstractSnmpActivator s_instance;

	private SnmpSessionManager m_sessionManager;

	protected AbstractSnmpActivator() {
		s_instance = this;
	}

	public static AbstractSnmpActivator getInstance() {
		return s_instance;
	}

	public SnmpSessionManager getSnmpSessionManager() {
		return m_sessionManager;
	}

	/**
	 * Opens the shared session on a UDP transport and listens for responses.
	 */
	protected void activateSnmp() throws IOException {
		m_sessionManager = new SnmpSessionManager();
	}

	protected void deactivateSnmp() throws IOException {
		m_sessionManager.close();
	}
}
