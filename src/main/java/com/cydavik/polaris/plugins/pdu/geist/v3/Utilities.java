package com.cydavik.polaris.plugins.pdu.geist.v3;

import com.cydavik.ccnoc.common.java.ThreadLogger;

import java.text.NumberFormat;
import java.util.Map;

/**
 * Generic Utility functions
 */
public class Utilities {
	/**
	 * Also passed as the category name in the MetaData constructor.
	 */
	static final String LOG4J_CATEGORY = "Polaris.Geist.V3.Plugin";

	public enum PduDeviceType {
		UNKNOWN, RCX_IEC_TYPE, RCX_DELTA_TYPE, RSS_POW3CH_TYPE, RS_MINI_TYPE
	}

	static final String GEIST_V3_SYSOID = "1.3.6.1.4.1.21239.2";
	static final String MODEL_RCX = "RCX";
	static final String MODEL_RSS = "RSS";
	static final String MODEL_RSMINI = "RSMINI163";

	/**
	 * Check to see if this is a geist switch
	 */
	static boolean isGeist(Map<String, String> values) 
	{
		// True when the key exists and any value in the map equals the OID exactly. The value is
		// not required to belong to the sysobjectID key, and prefixes do not match.
		if (values.containsKey("sysobjectID") && values.containsValue(GEIST_V3_SYSOID)) 
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Checks whether the daisy-chain configuration described by the collected values is supported.
	 * @param values
	 * @return boolean
	 */
	static boolean isSupportedConfiguration(Map<String, String> values) {
		ThreadLogger log = ThreadLogger.getLogger(Utilities.class);
		
		// Missing or non-integer counts are treated as 0.
		Integer iecCount = null;
		Integer deltaCount = null;
		Integer pow3ChCount = null;
		
		boolean isSupported = true;
		
		// Check pdu counts
		iecCount = Utilities.getIntegerValueFromCollectedValues(values, "ctrl3ChIECCount");
		if(iecCount == null)
			iecCount = 0;
		
		deltaCount = Utilities.getIntegerValueFromCollectedValues(values, "ctrl3ChDELTACount");
		if(deltaCount == null)
			deltaCount = 0;
		
		pow3ChCount = Utilities.getIntegerValueFromCollectedValues(values, "power3ChSensorCount");
		if(pow3ChCount == null)
			pow3ChCount = 0;
		
		log.info("isSupported: iecCount=" + iecCount + ", deltaCount=" + deltaCount + ", pow3ChCount=" + pow3ChCount);

		// Checked in order: mixed IEC and DELTA first, then more than one of either, then several
		// RSS units with no RCX. For example, counts 1/0/3 are supported, 0/0/2 are not, and 0/0/1
		// are supported.
		if((iecCount > 0 && deltaCount > 0)) {
			// Daisy-chained RCX units. Mixed daisy chain not supported.
			log.error("Daisy-chain configuration with mixed RCX units is not supported (iecCount=" + iecCount + ", deltaCount=" +
					deltaCount + ", pow3ChCount=" + pow3ChCount + ")");
			isSupported = false;
		} else if((iecCount > 1 || deltaCount > 1)) {
			// Daisy-chained RCX units. With RCX units downstream, treat this as an unsupported configuration.
			log.error("Daisy-chain configuration with downstream RCX units is not supported (iecCount=" + iecCount + ", deltaCount=" +
					deltaCount + ", pow3ChCount=" + pow3ChCount + ")");
			isSupported = false;
		} else if(pow3ChCount > 1 && (iecCount == 0 && deltaCount == 0)) {
			// Daisy-chained RSS units without a master RCX unit is unsupported
			log.error("Daisy-chain configuration without master RCX unit is not supported " +
					"(iecCount=" + iecCount + ", deltaCount=" + deltaCount + ", powerSensorCount=" + pow3ChCount + ")");
			isSupported = false;
		}
		
		return isSupported;
		
	}
	
	/**
	 * Determine the pdu type
	 * 
	 * @param snmpSensorCountData
	 * @param proxyIndex
	 * @return the determined pdu type, UNKNOWN if it could not be determined
	 */
	final static PduDeviceType determinePduType(Map<String, String> snmpSensorCountData, int proxyIndex) {
		PduDeviceType pduType = PduDeviceType.UNKNOWN;
		
		Integer iecCount = getIntegerValueFromCollectedValues(snmpSensorCountData, "ctrl3ChIECCount");
		if(iecCount == null)
			iecCount = 0;
		
		String modelName = snmpSensorCountData.get("productTitle");
		// A missing productTitle leaves the type UNKNOWN unless the counts or proxyIndex decide it
		// below.
		if(modelName == null){
			pduType = PduDeviceType.UNKNOWN;
		}
		
		Integer deltaCount = getIntegerValueFromCollectedValues(snmpSensorCountData, "ctrl3ChDELTACount");
		if(deltaCount == null)
			deltaCount = 0;
		
		Integer pow3ChCount = getIntegerValueFromCollectedValues(snmpSensorCountData, "power3ChSensorCount");
		if(pow3ChCount == null)
			pow3ChCount = 0;
				
		
		// Any proxyIndex other than 1, including 0, gives RSS_POW3CH_TYPE regardless of the
		// counts. IEC is tested before DELTA, and RSMINI only when neither count is 1.
		if(proxyIndex == 1){
			if(iecCount == 1) {	// RCX_IEC_TYPE
				pduType = PduDeviceType.RCX_IEC_TYPE;
			} else{
				if(deltaCount == 1) {	// RCX_DELTA_TYPE
					pduType = PduDeviceType.RCX_DELTA_TYPE;
				}
				else {
					if(modelName != null && modelName.contains(MODEL_RSMINI)){
						pduType = PduDeviceType.RS_MINI_TYPE;
					}
				}
			}
		} else {
			pduType = PduDeviceType.RSS_POW3CH_TYPE;
		}
		if(pduType == PduDeviceType.UNKNOWN) {
			// Logged under the PduPoller logger, not Utilities.
			ThreadLogger.getLogger(PduPoller.class).error(
					"Unexpected condition. Unable to definitively determine PDU type: "
					+ "iecCount=" + iecCount + ", deltaCount=" + deltaCount + ", pow3ChCount=" + pow3ChCount);
		}
		
		return pduType;
	}
	
	/**
	 * Get the value, as an Integer, for 'key' in the input Map 'values'.
	 * @param values
	 * @param key
	 * @return the value, or null if missing or not an integer
	 */
	final static Integer getIntegerValueFromCollectedValues(Map<String, String> values, String key) {
		// Returns null for a missing key, a null value or an unparsable value. For example, " 5"
		// with a space fails and returns null.
		Integer valueInt = null;
		
		if(values.containsKey(key)) {
			String valueStr = values.get(key);
			try {
				valueInt = Integer.valueOf(valueStr);
			} catch(NumberFormatException nfe) {
				ThreadLogger.getLogger(GeistDataCollector.class).warn("getIntegerValueFromCollectedValue: failed to convert" +
						" key ('" + key + "') value (" + valueStr + ") to integer.");
			}
		}
		return valueInt;
	}
	
	/**
	 * Formats a value with exactly the given number of fraction digits.
	 * @param d
	 * @param sigDigits
	 * @return String
	 */
	public static String formatToScale(double d, int sigDigits) {

		// Uses the default locale, so the decimal separator may vary. In a US locale,
		// formatToScale(3.14159, 2) gives "3.14" and formatToScale(2, 2) gives "2.00".
		NumberFormat formatter = NumberFormat.getInstance();
		
		formatter.setMaximumFractionDigits(sigDigits);
		formatter.setMinimumFractionDigits(sigDigits);
		formatter.setGroupingUsed(false);
		return formatter.format(d);

	}
}
