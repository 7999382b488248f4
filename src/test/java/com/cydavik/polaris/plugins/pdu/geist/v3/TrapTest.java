/*
 * Turns Geist SNMPv1 traps into host Events. The trap helper builds a trap under GEIST from OID
 * and value pairs, and params flattens an event's parameters into a sorted map. The tests cover
 * which event config each specific trap and trip type choose, traps without the values needed to
 * choose, Fahrenheit to Celsius conversion, filing a proxied unit's trap under its master, and
 * traps that give no event.
 */
package com.cydavik.polaris.plugins.pdu.geist.v3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.cydavik.polaris.data.db.event.Event;
import com.cydavik.polaris.data.db.event.EventConstants.Name;
import com.cydavik.polaris.data.db.event.EventParam;
import com.cydavik.polaris.plugins.pdu.api.AbstractIdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.InMemoryIdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;

import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;

class TrapTest extends PluginTestBase {
	/**
	 * The string values of these two varbinds choose between the events of one specific trap in
	 * eachDecoderChoosesItsEvent.
	 */
	static final String TRIP_TYPE = "1.3.6.1.4.1.21239.2.1.6.0";
	static final String TRIGGER = "1.3.6.1.4.1.21239.2.1.11.0";

	/** A Geist SNMPv1 trap with string varbinds given as OID, value pairs. */
	static PDUv1 trap(int specificTrap, String... oidsAndValues) {
		PDUv1 pdu = new PDUv1();
		pdu.setType(PDU.V1TRAP);
		pdu.setEnterprise(new OID(GEIST));
		pdu.setGenericTrap(PDUv1.ENTERPRISE_SPECIFIC);
		pdu.setSpecificTrap(specificTrap);
		// The values are read two at a time, so an odd number of strings throws on the last OID.
		// Every value is sent as an OctetString, numbers included.
		for (int i = 0; i < oidsAndValues.length; i += 2) {
			pdu.add(new VariableBinding(new OID(oidsAndValues[i]), new OctetString(oidsAndValues[i + 1])));
		}
		return pdu;
	}

	static Map<String, String> params(Event event) {
		// A TreeMap sorts the keys, so toString is stable, for example "{externalSensorName=Rear
		// climate, temperature=31}". A repeated key keeps its last value.
		Map<String, String> params = new TreeMap<String, String>();
		for (EventParam param : event.getEventParams()) {
			params.put(param.getParamKey(), param.getParamValue());
		}
		return params;
	}

	@Test
	void eachDecoderChoosesItsEvent() throws Exception {
		// The columns are the specific trap, the trip type, an optional trigger and the expected
		// event. For example, 10207 gives over-humidity with the trip type "2" and under-humidity
		// with "1". The 20405 and 20406 clears also need the trigger "High" or "Low".
		Object[][] cases = {
				{ 10206, "1", null, Name.envUnderTemperatureCritical },
				{ 20205, "0", null, Name.envOverTemperatureCriticalClear },
				{ 10207, "2", null, Name.envOverHumidityCritical },
				{ 10207, "1", null, Name.envUnderHumidityCritical },
				{ 20207, "0", null, Name.envOverHumidityCriticalClear },
				{ 10405, "2", null, Name.envOverTemperatureCritical },
				{ 20406, "0", "Low", Name.envUnderTemperatureCriticalClear },
				{ 20405, "0", "High", Name.envOverTemperatureCriticalClear },
				{ 11606, "2", null, Name.outletOverCurrentCritical },
				{ 11606, "1", null, Name.outletUnderCurrentCritical },
				{ 21606, "0", null, Name.outletOverCurrentCriticalClear } };
		Identity identity = identity(1);
		for (Object[] c : cases) {
			// The trigger varbind is only added when the case gives one.
			PDUv1 pdu = c[2] == null ? trap((Integer) c[0], TRIP_TYPE, (String) c[1])
					: trap((Integer) c[0], TRIP_TYPE, (String) c[1], TRIGGER, (String) c[2]);
			Event event = new Trap().trapToEvent(identity, pdu);
			assertEquals(((Name) c[3]).getConfigId(), event.getEventConfigId(), "trap " + c[0] + " trip type " + c[1]);
		}
	}

	@Test
	void missingTripTypeOrTriggerGivesAnEventWithoutConfig() throws Exception {
		Identity identity = identity(1);
		for (int specificTrap : new int[] { 10205, 20205, 10207, 20207, 10405, 20405, 11606, 21606 }) {
			// Each of these traps carries only an unrelated varbind with "120". The config id
			// stays null, but the value is still passed on as the current parameter.
			Event event = new Trap().trapToEvent(identity, trap(specificTrap, "1.3.6.1.4.1.21239.2.16.1.6.1", "120"));
			assertNull(event.getEventConfigId(), "trap " + specificTrap);
			assertEquals("{current=120}", params(event).toString());
		}
		// 20405 also needs the trigger: the trip type alone gives an event without a config id.
		assertNull(new Trap().trapToEvent(identity, trap(20405, TRIP_TYPE, "0")).getEventConfigId());
	}

	@Test
	void fahrenheitIsConvertedToCelsius() throws Exception {
		// 212 °F becomes (212 - 32) * 5 / 9 = 100.0, and in the next trap 50 °F becomes 10.0. The
		// converted temperature is written with one decimal, while the humidity 40 passes through
		// unchanged.
		Event event = new Trap().trapToEvent(identity(1), trap(10406, TRIP_TYPE, "2",
				"1.3.6.1.4.1.21239.2.4.1.3.1", "Inlet air", "1.3.6.1.4.1.21239.2.4.1.6.1", "212"));
		assertEquals("100.0", params(event).get("temperature"));
		event = new Trap().trapToEvent(identity(1), trap(10206, TRIP_TYPE, "2", "1.3.6.1.4.1.21239.2.2.1.6.1", "50",
				"1.3.6.1.4.1.21239.2.2.1.7.1", "40"));
		assertEquals("{humidity=40, temperature=10.0}", params(event).toString());
	}

	@Test
	void proxiedUnitsTrapIsFiledUnderItsMaster() throws Exception {
		Identity proxied = identity(2);
		// The proxied unit 2 at the same address is filed under the master's PDU id 1.
		assertEquals(1, new Trap().trapToEvent(proxied, trap(21606, TRIP_TYPE, "0")).getPduId());

		// Without a master identity at the address, the unit's own handle stays
		InMemoryIdentityFactory identities = new InMemoryIdentityFactory();
		// The factory now knows only the proxied identity, so no master is found and the event
		// keeps PDU id 2.
		identities.addIdentity(proxied);
		AbstractIdentityFactory.setInstance(identities);
		assertEquals(2, new Trap().trapToEvent(proxied, trap(21606, TRIP_TYPE, "0")).getPduId());
	}

	@Test
	void nonV1AndUnknownTrapsGiveNoEvent() throws Exception {
		PDU v2Trap = new PDU();
		v2Trap.setType(PDU.TRAP);
		// A trap that is not SNMPv1 and an unknown specific trap (10999) both give null instead of
		// an event.
		assertNull(new Trap().trapToEvent(identity(1), v2Trap));
		assertNull(new Trap().trapToEvent(identity(1), trap(10999, TRIP_TYPE, "2")));
	}
}
