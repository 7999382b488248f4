package com.cydavik.polaris.plugins.pdu.geist.v3;

import com.cydavik.polaris.plugins.pdu.api.AbstractAccountFactory;
import com.cydavik.polaris.plugins.pdu.api.InMemoryAccountFactory;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;

import java.nio.file.Paths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import standin.GeistPduAgent;
import standin.HostExample;

/**
 * Joins the plug-in as the host example does: the stand-in PDU on a free port, the Activator
 * started and the host's factories installed.
 */
abstract class PluginTestBase {
	static final String GEIST = "1.3.6.1.4.1.21239.2";
	static final String OUTLET_STATUS = "1.3.6.1.4.1.21239.2.16.1.3.";

	GeistPduAgent m_agent;
	Activator m_activator;

	@BeforeEach
	void startPlugin() throws Exception {
		m_agent = new GeistPduAgent(Paths.get("stubs/geist-pdu.txt"), "public", 0);
		m_activator = new Activator();
		m_activator.start(null);
	}

	@AfterEach
	void stopPlugin() throws Exception {
		m_activator.stop(null);
		m_agent.close();
	}

	Identity identity(int proxyIndex) {
		return HostExample.install("127.0.0.1", m_agent.getPort(), "public", proxyIndex);
	}

	/** An identity whose requests the PDU does not answer (another community). */
	Identity unanswered() {
		Identity identity = HostExample.install("127.0.0.1", m_agent.getPort(), "private", 1);
		identity.setModelName("RCX");
		return identity;
	}

	Identity withoutCredentials() {
		Identity identity = identity(1);
		identity.setModelName("RCX");
		AbstractAccountFactory.setInstance(new InMemoryAccountFactory());
		return identity;
	}

	/** The identity with the model name the host keeps from discovery. */
	Identity discovered(int proxyIndex) {
		Identity identity = identity(proxyIndex);
		identity.setModelName(new Discovery().discover(identity, GEIST).getModelName());
		return identity;
	}
}
