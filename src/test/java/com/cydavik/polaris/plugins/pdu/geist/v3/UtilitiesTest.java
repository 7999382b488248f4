/*
 * Tests the static helpers of Utilities, which read a map of collected values keyed by value name.
 * The counts helper fills the four keys these helpers read; any value may be null.
 */
package com.cydavik.polaris.plugins.pdu.geist.v3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.cydavik.polaris.plugins.pdu.geist.v3.Utilities.PduDeviceType;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class UtilitiesTest {

	private static Map<String, String> counts(String iec, String delta, String pow3Ch, String title) {
		Map<String, String> values = new HashMap<String, String>();
		values.put("ctrl3ChIECCount", iec);
		values.put("ctrl3ChDELTACount", delta);
		values.put("power3ChSensorCount", pow3Ch);
		values.put("productTitle", title);
		return values;
	}

	@Test
	void supportedConfigurations() {
		// An empty map counts as supported. Non-zero IEC and delta counts together, a delta count
		// of 2, or a three-channel power count of 2 with the title RSS are all refused.
		assertEquals(true, Utilities.isSupportedConfiguration(counts("1", "0", "3", "RCX")));
		assertEquals(true, Utilities.isSupportedConfiguration(new HashMap<String, String>()));
		assertEquals(false, Utilities.isSupportedConfiguration(counts("1", "1", "0", "RCX")));
		assertEquals(false, Utilities.isSupportedConfiguration(counts("0", "2", "0", "RCX")));
		assertEquals(false, Utilities.isSupportedConfiguration(counts("0", "0", "2", "RSS")));
	}

	@Test
	void pduTypeFollowsCountsTitleAndProxyIndex() {
		// With both IEC and delta counts at 1 the IEC type wins. Zero counts with the RSMINI163
		// title give the RS mini type, an IEC count of 2 with no title gives UNKNOWN, and proxy
		// index 2 gives the RSS type even though the title is RCX.
		assertEquals(PduDeviceType.RCX_IEC_TYPE, Utilities.determinePduType(counts("1", "1", "0", "RCX"), 1));
		assertEquals(PduDeviceType.RCX_DELTA_TYPE, Utilities.determinePduType(counts("0", "1", "0", "RCX"), 1));
		assertEquals(PduDeviceType.RS_MINI_TYPE, Utilities.determinePduType(counts("0", "0", "0", "RSMINI163"), 1));
		assertEquals(PduDeviceType.UNKNOWN, Utilities.determinePduType(counts("2", "0", "0", null), 1));
		assertEquals(PduDeviceType.RSS_POW3CH_TYPE, Utilities.determinePduType(counts("1", "0", "1", "RCX"), 2));
	}

	@Test
	void integerValuesAreParsedOrNull() {
		// " 5" with a leading space parses to null, just like a missing key, so values are not
		// trimmed before parsing.
		Map<String, String> values = counts("5", " 5", null, "RCX");
		assertEquals(Integer.valueOf(5), Utilities.getIntegerValueFromCollectedValues(values, "ctrl3ChIECCount"));
		assertNull(Utilities.getIntegerValueFromCollectedValues(values, "ctrl3ChDELTACount"));
		assertNull(Utilities.getIntegerValueFromCollectedValues(values, "outletCount"));
	}
}
