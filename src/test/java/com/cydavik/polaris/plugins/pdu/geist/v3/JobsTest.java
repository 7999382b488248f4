/*
 * Runs each job the host can call once, against a fresh agent and Activator that PluginTestBase
 * starts before every test and stops afterwards. The jobs are activation, capabilities, vendor
 * recognition, discovery, a full poll, a readings-only poll, outlet switching, outlet and PDU
 * renaming, and trap conversion. Tests that change the PDU read the written value back with
 * m_agent.get, so they check what reached the agent and not only the return value. The full poll
 * test also fixes the unit, inlet, outlet and probe values expected from the agent's data file.
 */
package com.cydavik.polaris.plugins.pdu.geist.v3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cydavik.polaris.data.db.event.Event;
import com.cydavik.polaris.data.db.event.EventConfig;
import com.cydavik.polaris.data.db.event.EventConstants;
import com.cydavik.polaris.data.pdudescriptor.EnvironmentalProbe;
import com.cydavik.polaris.data.pdudescriptor.Inlet;
import com.cydavik.polaris.data.pdudescriptor.InletPole;
import com.cydavik.polaris.data.pdudescriptor.Outlet;
import com.cydavik.polaris.data.pdudescriptor.PduDescriptor;
import com.cydavik.polaris.data.pdudescriptor.Unit;
import com.cydavik.polaris.data.pdudescriptor.types.LineIdentifiers;
import com.cydavik.polaris.data.pdudescriptor.types.OperationalStatusTypes;
import com.cydavik.polaris.data.pdudescriptor.types.PhaseType;
import com.cydavik.polaris.data.pdudescriptor.types.SensorStateType;
import com.cydavik.polaris.plugins.pdu.api.data.Constants;
import com.cydavik.polaris.plugins.pdu.api.data.DiscoverResults;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.api.data.PollResults;

import org.junit.jupiter.api.Test;
import org.snmp4j.TransportMapping;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;

/**
 * One test per job the host calls.
 */
class JobsTest extends PluginTestBase {

	@Test
	void activationOpensAndDeactivationClosesTheSharedSession() throws Exception {
		// The transport mappings are fetched before stop so that the same objects can be checked
		// afterwards. PluginTestBase calls stop again after the test, so this test only passes if
		// a second stop does not throw.
		var mappings = Activator.getInstance().getSnmpSessionManager().getSnmpSession().getMessageDispatcher()
				.getTransportMappings();
		assertTrue(mappings.stream().anyMatch(TransportMapping::isListening));
		m_activator.stop(null);
		assertFalse(mappings.stream().anyMatch(TransportMapping::isListening));
	}

	@Test
	void capabilitiesAreOutletPowerControlAndRenamingOnly() throws Exception {
		Capabilities capabilities = new Capabilities();
		Identity identity = identity(1);
		assertTrue(capabilities.supportsOutletPowerControl(identity));
		assertTrue(capabilities.supportsOutletRenaming(identity));
		// All eight capabilities are ORed, so any one returning true fails the test, but the
		// failure does not say which one it was.
		assertFalse(capabilities.supportsSingleSignOn(identity) || capabilities.supportsFirmwareUpgrades(identity)
				|| capabilities.supportsBulkConfiguration(identity) || capabilities.supportsReadingsOnlyPoll(identity)
				|| capabilities.supportsDataLogging(identity) || capabilities.supportsEnvironmentalSensorRenaming(identity)
				|| capabilities.supportsAdminCredentialCheck(identity)
				|| capabilities.supportsInletLevelCurrentAndVoltage(identity));
	}

	@Test
	void geistSysObjectIdIsRecognised() {
		Discovery discovery = new Discovery();
		assertTrue(discovery.requiresSnmpProtocol());
		assertTrue(discovery.supportsSystemObjectId(GEIST));
		// supportsSystemObjectId accepts GEIST and rejects an id under another enterprise prefix.
		assertFalse(discovery.supportsSystemObjectId("1.3.6.1.4.1.318.1"));
	}

	@Test
	void discoverFindsTheModel() {
		DiscoverResults results = new Discovery().discover(identity(1), GEIST);
		assertEquals(Constants.DiscoverStatusEnum.Success, results.getStatus());
		assertTrue(results.isSupported());
		assertEquals("RCX", results.getModelName());
		assertEquals(OperationalStatusTypes.OK, results.getOperationalStatus());
	}

	@Test
	void pollReadsUnitInletOutletsAndProbes() {
		// discovered(1) runs discovery first and stores the model name on the identity, as the
		// host does. PduPollerTest shows that polling identity(1) without a model name fails.
		PollResults results = new PduPoller().doPoll(discovered(1));
		assertEquals(Constants.PollStatusEnum.Success, results.getPollStatus());
		PduDescriptor pduDescriptor = results.getPduDescriptor();

		Unit unit = pduDescriptor.getUnit();
		assertEquals("Rack 7 master", unit.getName());
		assertEquals("RCX", unit.getModel());
		assertEquals("Geist", unit.getManufacturer());
		assertEquals("3.1.4", unit.getFirmwareRevision());
		assertEquals("ops@example.net", unit.getContact());
		assertEquals("Room 2, rack 7", unit.getLocation());
		assertEquals("Geist RCX power distribution unit", unit.getDescription());
		assertEquals(OperationalStatusTypes.OK, unit.getOperationalStatus());
		assertEquals(PhaseType.THREE_PHASE, unit.getPhase());
		// The model also appears as the first property of the unit.
		assertEquals("RCX", unit.getProperty().get(0).getValue());

		// IEC phases: real power and apparent power summed, deci-amps in tenths
		Inlet inlet = pduDescriptor.getInlets().getInlet()[0];
		// The active power is 1210 + 1320 + 1430 = 3960 and the apparent power is 1250 + 1370 +
		// 1490 = 4110, one reading for the whole inlet.
		assertEquals(1210 + 1320 + 1430, inlet.getMeters().getActivePowerMeter().getReadingValues(0).getValue());
		assertEquals(1250 + 1370 + 1490, inlet.getMeters().getApparentPowerMeter().getReadingValues(0).getValue());
		InletPole[] poles = inlet.getPoles().getPole();
		// The inlet has four poles: three phases, then the neutral at index 3. Currents are
		// compared with a 1e-9 tolerance because they are fractional values.
		assertEquals(4, poles.length);
		assertEquals(5.2, poles[0].getMeters().getCurrentMeter().getReadingValues(0).getValue(), 1e-9);
		assertEquals(7.3, poles[2].getMeters().getCurrentMeter().getReadingValues(0).getValue(), 1e-9);
		assertEquals(LineIdentifiers.NEUTRAL, poles[3].getLine());

		Outlet[] outlets = pduDescriptor.getOutlets().getOutlet();
		assertEquals(4, outlets.length);
		assertEquals("O1", outlets[0].getLabel());
		assertEquals("Web server", outlets[0].getName());
		// Outlet 1 reads CLOSED and outlet 3 reads OPEN, so both switch states map from the
		// agent's data.
		assertEquals(SensorStateType.CLOSED, outlets[0].getSensors().getSwitchStateSensor().getState());
		assertEquals(1.7, outlets[0].getMeters().getCurrentMeter().getReadingValues(0).getValue(), 1e-9);
		assertEquals(198, outlets[0].getMeters().getActivePowerMeter().getReadingValues(0).getValue());
		// The watt-hours value stays a whole number (125000), unlike the outlet current, which is
		// fractional (1.7).
		assertEquals(125000, outlets[0].getMeters().getWattHoursMeter().getReadingValues(0).getValue());
		// Each outlet reading is added to the descriptor once
		assertEquals(1, outlets[0].getMeters().getCurrentMeter().getReadingValuesCount());
		assertEquals(1, outlets[0].getMeters().getWattHoursMeter().getReadingValuesCount());
		assertEquals(SensorStateType.OPEN, outlets[2].getSensors().getSwitchStateSensor().getState());

		// The RT row that is not available is left out, and the probes keep their ordinals
		assertEquals(2, pduDescriptor.getEnvironmentalProbes().getEnvironmentalProbeCount());
		EnvironmentalProbe air = pduDescriptor.getEnvironmentalProbes().getEnvironmentalProbe(0);
		EnvironmentalProbe climate = pduDescriptor.getEnvironmentalProbes().getEnvironmentalProbe(1);
		assertEquals("Inlet air", air.getName());
		assertEquals(22, air.getMeters().getTemperatureMeter().getReadingValues(0).getValue());
		// A probe without humidity has no humidity meter at all (null), not an empty or zero
		// meter.
		assertNull(air.getMeters().getHumidityMeter());
		// The second probe is labelled "3", its own ordinal, and not its position in the list.
		assertEquals("3", climate.getLabel());
		assertEquals(27, climate.getMeters().getTemperatureMeter().getReadingValues(0).getValue());
		assertEquals(44, climate.getMeters().getHumidityMeter().getReadingValues(0).getValue());
	}

	@Test
	void readingsOnlyPollIsNotSupported() {
		// doReadingsOnlyPoll returns null, which matches supportsReadingsOnlyPoll being false.
		assertNull(new PduPoller().doReadingsOnlyPoll(identity(1)));
	}

	@Test
	void outletIsSwitchedOff() throws Exception {
		// Action 0 on outlet 2 writes the state 3 to that outlet's status OID.
		// PowerControlAndMetaDataTest checks the other actions.
		new PowerControl().doOutletStateChange(identity(1), 2, 0);
		assertEquals(new Integer32(3), m_agent.get(OUTLET_STATUS + "2"));
	}

	@Test
	void outletIsRenamed() throws Exception {
		// setOutletName returns true and writes the plain name to the OID of outlet 3.
		assertTrue(new MetaData().setOutletName(identity(1), 3, "Backup"));
		assertEquals(new OctetString("Backup"), m_agent.get("1.3.6.1.4.1.21239.2.16.1.2.3"));
	}

	@Test
	void pduRenameIsRefused() {
		// Renaming the PDU itself is refused by throwing UnsupportedOperationException, not by
		// returning false.
		assertThrows(UnsupportedOperationException.class, () -> new MetaData().setPduName(identity(1), "Rack 8"));
	}

	@Test
	void trapBecomesEvent() throws Exception {
		Trap trap = new Trap();
		// Specific trap 10205 with the trip type "2" gives envOverTemperatureCritical. The sensor
		// name and value varbinds become the externalSensorName and temperature parameters.
		Event event = trap.trapToEvent(identity(1), TrapTest.trap(10205, TrapTest.TRIP_TYPE, "2",
				"1.3.6.1.4.1.21239.2.2.1.3.1", "Rear climate", "1.3.6.1.4.1.21239.2.2.1.5.1", "31"));
		assertEquals(EventConstants.Name.envOverTemperatureCritical.getConfigId(), event.getEventConfigId());
		// Proxy 1 is itself the master, so its event is filed under PDU id 1.
		assertEquals(1, event.getPduId());
		assertEquals("{externalSensorName=Rear climate, temperature=31}", TrapTest.params(event).toString());
		// Clearing active events regardless of threshold type and severity is declined, even for
		// an empty EventConfig.
		assertFalse(trap.clearActiveEventsRegardlessOfThresholdTypeAndSeverity(new EventConfig()));
	}
}
