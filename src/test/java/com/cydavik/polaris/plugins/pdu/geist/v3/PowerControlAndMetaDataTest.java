/*
 * Tests outlet switching and outlet renaming at their edges: how each action maps to a written
 * outlet state, the outlet number bounds, missing credentials and a PDU that does not answer. The
 * two jobs fail differently when there is no reply: switching throws PluginApiActionException,
 * while renaming returns false.
 */
package com.cydavik.polaris.plugins.pdu.geist.v3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.cydavik.polaris.plugins.pdu.api.PluginApiActionException;
import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;

import org.junit.jupiter.api.Test;
import org.snmp4j.smi.Integer32;

class PowerControlAndMetaDataTest extends PluginTestBase {

	@Test
	void actionsAreMappedToGeistOutletStates() throws Exception {
		Identity identity = identity(1);
		// Each pair is an action and the state expected on the agent: 1 writes 1, 2 writes 5 and 0
		// writes 3. The pairs run one after another on outlet 4, so each write must overwrite the
		// one before, and the assertion message names the action.
		int[][] actionAndState = { { 1, 1 }, { 2, 5 }, { 0, 3 } };
		for (int[] mapping : actionAndState) {
			new PowerControl().doOutletStateChange(identity, 4, mapping[0]);
			assertEquals(new Integer32(mapping[1]), m_agent.get(OUTLET_STATUS + "4"), "action " + mapping[0]);
		}
	}

	@Test
	void outletOutOfRangeIsRejected() {
		Identity identity = identity(1);
		// Outlets 0 and 100 are both rejected for both jobs with IllegalArgumentException, so
		// outlet numbers start at 1.
		assertThrows(IllegalArgumentException.class, () -> new PowerControl().doOutletStateChange(identity, 0, 1));
		assertThrows(IllegalArgumentException.class, () -> new PowerControl().doOutletStateChange(identity, 100, 1));
		assertThrows(IllegalArgumentException.class, () -> new MetaData().setOutletName(identity, 0, "A"));
		assertThrows(IllegalArgumentException.class, () -> new MetaData().setOutletName(identity, 100, "A"));
	}

	@Test
	void noCredentialsIsAPersistenceError() {
		Identity identity = withoutCredentials();
		// A missing account is reported as PluginApiPersistenceException by both jobs, not as an
		// action failure or as false.
		assertThrows(PluginApiPersistenceException.class, () -> new PowerControl().doOutletStateChange(identity, 1, 1));
		assertThrows(PluginApiPersistenceException.class, () -> new MetaData().setOutletName(identity, 1, "A"));
	}

	@Test
	void noAnswerFailsTheAction() throws Exception {
		Identity identity = unanswered();
		assertThrows(PluginApiActionException.class, () -> new PowerControl().doOutletStateChange(identity, 1, 1));
		assertFalse(new MetaData().setOutletName(identity, 1, "A"));
	}
}
