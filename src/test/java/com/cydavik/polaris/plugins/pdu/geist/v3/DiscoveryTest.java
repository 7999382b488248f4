/*
 * Checks Discovery.discover against the test agent. Most tests change at most one agent value with
 * m_agent.put, then discover a proxy index through the discover helper and compare status, model
 * name and operational status in one assertResult call.
 */
package com.cydavik.polaris.plugins.pdu.geist.v3;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cydavik.polaris.data.pdudescriptor.types.OperationalStatusTypes;
import com.cydavik.polaris.plugins.pdu.api.data.Constants.DiscoverStatusEnum;
import com.cydavik.polaris.plugins.pdu.api.data.DiscoverResults;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;

import org.junit.jupiter.api.Test;

class DiscoveryTest extends PluginTestBase {

	private static void assertResult(DiscoverStatusEnum status, String model, OperationalStatusTypes operationalStatus,
			DiscoverResults results) {
		assertEquals(status, results.getStatus());
		assertEquals(model, results.getModelName());
		assertEquals(operationalStatus, results.getOperationalStatus());
	}

	/**
	 * Always passes GEIST as the system object id, so these tests cover what discovery does after
	 * the vendor prefix has already matched.
	 */
	private DiscoverResults discover(Identity identity) {
		return new Discovery().discover(identity, GEIST);
	}

	@Test
	void noCredentialsIsNoAuth() {
		// withoutCredentials installs the identity and then replaces the account factory with an
		// empty one, so discovery finds no account and reports NOAUTH rather than NOCONTACT.
		assertResult(DiscoverStatusEnum.Failed_NoCredentials, null, OperationalStatusTypes.NOAUTH,
				discover(withoutCredentials()));
	}

	@Test
	void noAnswerIsNoContact() {
		// unanswered asks with the community "private", but the agent only answers "public", so
		// discovery gets no reply and reports NOCONTACT.
		assertResult(DiscoverStatusEnum.Failed, null, OperationalStatusTypes.NOCONTACT, discover(unanswered()));
	}

	@Test
	void anotherVendorIsNotDiscovered() {
		// The agent did answer, so the operational status stays OK even though a system object id
		// outside the GEIST prefix fails discovery.
		m_agent.put("1.3.6.1.2.1.1.2.0 OID 1.3.6.1.4.1.318.1.3");
		assertResult(DiscoverStatusEnum.Failed, null, OperationalStatusTypes.OK, discover(identity(1)));
	}

	@Test
	void chainWithRcxDownstreamIsNoPlugin() {
		// With this agent value set to 2, proxy 1 is reported as NOPLUGIN, a failure distinct from
		// both NOCONTACT and a foreign vendor.
		m_agent.put("1.3.6.1.4.1.21239.2.1.8.1.25.0 INTEGER 2");
		assertResult(DiscoverStatusEnum.Failed, null, OperationalStatusTypes.NOPLUGIN, discover(identity(1)));
	}

	@Test
	void rcxDownTheChainIsNamedRss() {
		assertResult(DiscoverStatusEnum.Success, "RSS", OperationalStatusTypes.OK, discover(identity(2)));
	}

	@Test
	void slashInModelBecomesUnderscore() {
		// The model "RCX/24" comes back as "RCX_24": each slash in the model name is replaced by
		// an underscore.
		m_agent.put("1.3.6.1.4.1.21239.2.1.1.0 STRING RCX/24");
		assertResult(DiscoverStatusEnum.Success, "RCX_24", OperationalStatusTypes.OK, discover(identity(1)));
	}
}
