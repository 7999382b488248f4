/*
 * Polls the PDU in its different configurations. Each test changes agent values before calling
 * discovered, so discovery and the poll both see the changed device. The poll helper asserts a
 * Success status, so failures of reading the device, such as a lost contact, show up only inside
 * the returned descriptor.
 */
package com.cydavik.polaris.plugins.pdu.geist.v3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cydavik.polaris.data.pdudescriptor.Inlet;
import com.cydavik.polaris.data.pdudescriptor.PduDescriptor;
import com.cydavik.polaris.data.pdudescriptor.types.OperationalStatusTypes;
import com.cydavik.polaris.data.pdudescriptor.types.PhaseType;
import com.cydavik.polaris.plugins.pdu.api.data.Constants.PollStatusEnum;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.api.data.PollResults;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class PduPollerTest extends PluginTestBase {

	/**
	 * The poll status counts as Success even when the PDU does not answer; see noAnswerIsLostComm.
	 */
	private static PduDescriptor poll(Identity identity) {
		PollResults results = new PduPoller().doPoll(identity);
		assertEquals(PollStatusEnum.Success, results.getPollStatus());
		return results.getPduDescriptor();
	}

	@Test
	void rssDownTheChainReadsItsPow3ChRowAndNoProbes() {
		PduDescriptor pduDescriptor = poll(discovered(2));
		assertEquals("RSS", pduDescriptor.getUnit().getModel());
		assertEquals("RSS rack 7", pduDescriptor.getUnit().getName());
		Inlet inlet = pduDescriptor.getInlets().getInlet()[0];
		// Proxy 2 sums its own row: the active power is 810 + 920 + 1030 = 2760 and the apparent
		// power is 850 + 960 + 1070 = 2880.
		assertEquals(810 + 920 + 1030, inlet.getMeters().getActivePowerMeter().getReadingValues(0).getValue());
		assertEquals(850 + 960 + 1070, inlet.getMeters().getApparentPowerMeter().getReadingValues(0).getValue());
		assertEquals(3.4, inlet.getPoles().getPole()[0].getMeters().getCurrentMeter().getReadingValues(0).getValue(), 1e-9);
		// A unit without probes has a null probe list, not an empty one.
		assertNull(pduDescriptor.getEnvironmentalProbes());
	}

	@Test
	void rcxDeltaMasterReadsItsDeltaRow() {
		// These four values turn proxy 1 into a delta unit. Its inlet active power is the GAUGE
		// 700 directly, it has no apparent power meter, and the phase A current GAUGE 88 is read
		// as 8.8 A.
		m_agent.put("1.3.6.1.4.1.21239.2.1.8.1.25.0 INTEGER 0");
		m_agent.put("1.3.6.1.4.1.21239.2.1.8.1.6.0 INTEGER 1");
		m_agent.put("1.3.6.1.4.1.21239.2.6.1.6.1 GAUGE 88");
		m_agent.put("1.3.6.1.4.1.21239.2.6.1.14.1 GAUGE 700");
		PduDescriptor pduDescriptor = poll(discovered(1));
		Inlet inlet = pduDescriptor.getInlets().getInlet()[0];
		assertEquals(700, inlet.getMeters().getActivePowerMeter().getReadingValues(0).getValue());
		assertTrue(inlet.getMeters().getActivePowerMeter().isAvailable());
		assertNull(inlet.getMeters().getApparentPowerMeter());
		// Phase A and the neutral only
		assertEquals(2, inlet.getPoles().getPole().length);
		assertEquals(8.8, inlet.getPoles().getPole()[0].getMeters().getCurrentMeter().getReadingValues(0).getValue(), 1e-9);
		// With only phase A and the neutral, the unit is reported as single phase, not three
		// phase.
		assertEquals(PhaseType.SINGLE_PHASE, pduDescriptor.getUnit().getPhase());
	}

	@Test
	void probesAreReadWhateverTheDefaultLocale() {
		// The JVM-wide default locale is saved and restored in finally so that later tests are not
		// affected. The temperature must still read 22 when the default locale is not an English
		// one.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.forLanguageTag("ar-EG"));
		try {
			assertEquals(22, poll(discovered(1)).getEnvironmentalProbes().getEnvironmentalProbe(0).getMeters()
					.getTemperatureMeter().getReadingValues(0).getValue());
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	void rsMiniHasNoInletReadings() {
		// Zero in this count value together with the product title RSMINI163 gives a unit with
		// outlets but a null inlet list, and its status stays OK.
		m_agent.put("1.3.6.1.4.1.21239.2.1.8.1.25.0 INTEGER 0");
		m_agent.put("1.3.6.1.4.1.21239.2.1.1.0 STRING RSMINI163");
		PduDescriptor pduDescriptor = poll(discovered(1));
		assertEquals("RSMINI163", pduDescriptor.getUnit().getModel());
		assertNull(pduDescriptor.getInlets());
		assertEquals(4, pduDescriptor.getOutlets().getOutletCount());
		assertEquals(OperationalStatusTypes.OK, pduDescriptor.getUnit().getOperationalStatus());
	}

	@Test
	void noAnswerIsLostComm() {
		// The model "RCX" comes from the identity set by unanswered, not from the PDU. A poll
		// without a reply marks the unit LOSTCOMM and leaves the outlets null.
		PduDescriptor pduDescriptor = poll(unanswered());
		assertEquals(OperationalStatusTypes.LOSTCOMM, pduDescriptor.getUnit().getOperationalStatus());
		assertEquals("RCX", pduDescriptor.getUnit().getModel());
		assertNull(pduDescriptor.getOutlets());
	}

	@Test
	void noCredentialsOrNoModelNameFails() {
		assertEquals(PollStatusEnum.Failed_NoCredentials, new PduPoller().doPoll(withoutCredentials()).getPollStatus());
		// identity(1) has no model name stored from discovery, so its poll fails outright instead
		// of reporting LOSTCOMM.
		assertEquals(PollStatusEnum.Failed, new PduPoller().doPoll(identity(1)).getPollStatus());
	}

	@Test
	void outletCountIsCutByOutputControllers() {
		// Setting this value to 3 cuts the poll to 3 outlets, where the data file otherwise gives
		// 4.
		m_agent.put("1.3.6.1.4.1.21239.2.1.8.1.16.0 INTEGER 3");
		assertEquals(3, poll(discovered(1)).getOutlets().getOutletCount());
	}
}
