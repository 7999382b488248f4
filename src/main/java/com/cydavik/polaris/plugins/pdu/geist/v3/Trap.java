/*
 * Converts incoming SNMP traps from a PDU into Event objects. trapToEvent accepts only SNMPv1 trap
 * PDUs and passes them to convertV1Trap. convertV1Trap builds a base event (creation time, trap
 * OID string, PDU handle of the index-1 identity, source) and dispatches on the specific-trap
 * number to one decode method per sensor or outlet alarm. Each decode method reads the alarm
 * trip-type varbind to choose an event config id, then calls varBindsToEventParams, which turns
 * the varbinds listed in the shared static OID map into event params and converts Fahrenheit
 * readings to Celsius. The OID map is filled once in the static initializer and only read
 * afterwards.
 */
package com.cydavik.polaris.plugins.pdu.geist.v3;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.data.db.event.Event;
import com.cydavik.polaris.data.db.event.EventConfig;
import com.cydavik.polaris.data.db.event.EventConstants;
import com.cydavik.polaris.data.db.event.EventConstants.ParamKey;
import com.cydavik.polaris.data.db.event.EventParam;
import com.cydavik.polaris.plugins.pdu.api.AbstractIdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.IdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.PluginApiActionException;
import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;
import com.cydavik.polaris.plugins.pdu.core.IPduTrap;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

/**
 * Holds no instance fields; all lookup data is static and final, and each method works only from
 * its arguments and those constants.
 */
public class Trap implements IPduTrap {
	
	private static final String LOG4J_CATEGORY = "Polaris.Geist.V3.Plugin";
		
	/**
	 * Specific-trap numbers matched by the switch in convertV1Trap; a NOTIFY code and its CLEAR
	 * partner differ only in the leading digit, e.g. 10205 and 20205.
	 */
	private static final int CLIMATE_SENSOR_TEMPC_NOTIFY = 10205;
	private static final int CLIMATE_SENSOR_TEMPF_NOTIFY = 10206;
	private static final int CLIMATE_SENSOR_HUMIDITY_NOTIFY = 10207;
	private static final int TEMP_SENSOR_TEMPC_NOTIFY = 10405; 
	private static final int TEMP_SENSOR_TEMPF_NOTIFY = 10406; 
	private static final int CLIMATE_SENSOR_TEMPC_CLEAR = 20205;
	private static final int CLIMATE_SENSOR_TEMPF_CLEAR = 20206;
	private static final int CLIMATE_SENSOR_HUMIDITY_CLEAR = 20207;
	private static final int TEMP_SENSOR_TEMPC_CLEAR = 20405;
	private static final int TEMP_SENSOR_TEMPF_CLEAR = 20406;
	private static final int OUTLET_CURRENT_NOTIFY = 11606;
	private static final int OUTLET_CURRENT_CLEAR = 21606;
	
	/**
	 * Expected string forms of the trip-type varbind value, compared with equals, so a value such
	 * as "02" or " 2" matches none and leaves the event config id unset.
	 */
	private static final String ALARM_TYPE_CLEAR = "0";
	private static final String ALARM_TYPE_LOWER_CRITICAL = "1";
	private static final String ALARM_TYPE_UPPER_CRITICAL = "2";
	
	/**
	 * Used as a prefix with startsWith, so a trip-type varbind whose OID carries an instance
	 * suffix after these digits still matches.
	 */
	private static final OID ALARM_TRIP_TYPE_OID = new OID(
			new int[] { 1, 3, 6, 1, 4, 1, 21239, 2, 1, 6 });
	
	/**
	 * Read only by decodeTempSensorClearTrap, where its value "Low" or "High" decides which
	 * temperature clear config is chosen.
	 */
	private static final OID ALARM_TRIGGER_OID = new OID(
			new int[] { 1, 3, 6, 1, 4, 1, 21239, 2, 1, 11 });
	
	/**
	 * The OIDs from here down are the keys of s_oidToParamMapV1; only the two TEMPF value OIDs are
	 * transformed before being stored as params.
	 */
	private static final OID CLIMATE_SENSOR_NAME_OID = new OID(
			new int[] { 1, 3, 6, 1, 4, 1, 21239, 2, 2, 1, 3});
	
	private static final OID CLIMATE_SENSOR_TEMPC_VALUE_OID = new OID(
			new int[] { 1, 3, 6, 1, 4, 1, 21239, 2, 2, 1, 5});
	
	private static final OID CLIMATE_SENSOR_TEMPF_VALUE_OID = new OID(
			new int[] { 1, 3, 6, 1, 4, 1, 21239, 2, 2, 1, 6});
	
	private static final OID CLIMATE_SENSOR_HUMIDITY_VALUE_OID = new OID(
			new int[] { 1, 3, 6, 1, 4, 1, 21239, 2, 2, 1, 7});
	
	private static final OID TEMP_SENSOR_NAME_OID = new OID(
			new int[] { 1, 3, 6, 1, 4, 1, 21239, 2, 4, 1, 3});
	
	private static final OID TEMP_SENSOR_TEMPC_VALUE_OID = new OID(
			new int[] { 1, 3, 6, 1, 4, 1, 21239, 2, 4, 1, 5});
	
	private static final OID TEMP_SENSOR_TEMPF_VALUE_OID = new OID(
			new int[] { 1, 3, 6, 1, 4, 1, 21239, 2, 4, 1, 6});
	
	private static final OID OUTLET_CURRENT_VALUE_OID = new OID(
			new int[] { 1, 3, 6, 1, 4, 1, 21239, 2, 16, 1, 6});
	
	/* Map of snmp oid to event param key for trap varbinds */ 
	private static final Map<OID, ParamKey> s_oidToParamMapV1;
	static {
		// Several OIDs share one key: both name OIDs map to externalSensorName and all four
		// temperature OIDs to temperature, so a trap carrying both a Celsius and a Fahrenheit
		// value yields two temperature params. Being a HashMap, it does not fix the order in which
		// params are produced.
		s_oidToParamMapV1 = new HashMap<OID, ParamKey>();
		s_oidToParamMapV1.put(CLIMATE_SENSOR_NAME_OID, ParamKey.externalSensorName);
		s_oidToParamMapV1.put(CLIMATE_SENSOR_TEMPC_VALUE_OID, ParamKey.temperature);
		s_oidToParamMapV1.put(CLIMATE_SENSOR_TEMPF_VALUE_OID, ParamKey.temperature);
		s_oidToParamMapV1.put(CLIMATE_SENSOR_HUMIDITY_VALUE_OID, ParamKey.humidity);
		s_oidToParamMapV1.put(TEMP_SENSOR_NAME_OID, ParamKey.externalSensorName);
		s_oidToParamMapV1.put(TEMP_SENSOR_TEMPC_VALUE_OID, ParamKey.temperature);
		s_oidToParamMapV1.put(TEMP_SENSOR_TEMPF_VALUE_OID, ParamKey.temperature);
		s_oidToParamMapV1.put(OUTLET_CURRENT_VALUE_OID, ParamKey.current);
	}
	
	/**
	 * Returns an event only for V1TRAP PDUs; informs, TRAP-type PDUs and any other type are logged
	 * and yield null, as does an unsupported specific-trap number. The logger prefix pushed on
	 * entry is popped in the finally block even when conversion throws, e.g.
	 * IllegalArgumentException from convertV1Trap.
	 */
	@Override
	public Event trapToEvent(Identity identity, PDU snmpPdu)
			throws PluginApiPersistenceException, PluginApiActionException {
		ThreadLogger.pushPrefix(Trap.LOG4J_CATEGORY);
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		Event event = null;
		try {
			if (log.isDebugEnabled())
				log.debug("trapToEvent: converting trap from  pdu id "
						+ identity.getPduHandle());

			switch (snmpPdu.getType()) {
			case PDU.V1TRAP:
				log.info("Received V1 Trap and invoking convertV1Trap");
				event = convertV1Trap(identity, snmpPdu);
				break;					    
			case PDU.INFORM:
				log.info("trapToEvent: SNMPv2c/v3 informs not currently supported, discarding...");
				break;
			case PDU.TRAP:
				log.info("trapToEvent: Invalid PDU type received (type=" + snmpPdu.getType() + "), discarding.");
				break;
			default:
				log.info("trapToEvent: Invalid PDU type received (type=" + snmpPdu.getType() + "), discarding.");
				break;
			}
		} finally {
			ThreadLogger.popPrefix();
		}

		if (log.isDebugEnabled())
			log.debug("trapToEvent: Returned Event =  " + event);

		return event;
	}

	/**
	 * Returns false for any eventConfig, including null, since the argument is never read.
	 */
	@Override
	public boolean clearActiveEventsRegardlessOfThresholdTypeAndSeverity(
			EventConfig eventConfig) {
		return false;
	}
	
	/* *************************************************************************
	 *                    V1 trap conversion methods
	 * ************************************************************************/
	
	private Event convertV1Trap(Identity identity, PDU snmpPdu) {
		// Builds the base event shared by every decode method, then dispatches on the
		// specific-trap number; unknown numbers return null, so callers must handle a null event.
		// The generic-trap number is only logged and plays no part in the choice.
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		if(log.isDebugEnabled()) log.debug("convertV1Trap: entering...");
		
		// trapToEvent calls this only for V1TRAP PDUs, but the cast below needs a PDUv1 instance,
		// so a V1TRAP that is not one fails here with IllegalArgumentException rather than
		// ClassCastException.
		if (!(snmpPdu instanceof PDUv1)) {
			throw new IllegalArgumentException("Only PDUv1 SNMP PDU's supported.");
		}
		
		PDUv1 snmpV1Pdu = (PDUv1) snmpPdu;
		
		OID enterpriseOID = snmpV1Pdu.getEnterprise();
		int genericTrap = snmpV1Pdu.getGenericTrap();
		int specificTrap = snmpV1Pdu.getSpecificTrap();

		if(log.isDebugEnabled()) log.debug(
				"convertV1Trap: enterprise=" + enterpriseOID +
				", generic=" + genericTrap +
				", specific=" + specificTrap
			);
		
		// Joins the enterprise OID and the specific number with a dot; for example an enterprise
		// of 1.2.3 and specific trap 10205 gives "1.2.3.10205".
		String trapOidString = enterpriseOID.toString() + "." + specificTrap; 

		Identity newIdentity = null;
		// Get the proxy index if its there.
		IdentityFactory identityFactory = AbstractIdentityFactory.getInstance();
		// A proxy index of 1, or no index at all, keeps the incoming identity; any other index
		// makes the event be reported against the identity at the same IP address with index 1.
		Integer proxyId = identityFactory.getProxyIndex(identity);
		if (proxyId == null || proxyId.intValue() == 1) {
			// Trap received is from the RCX (master) PDU.  We can use the
			// original identity.
			if(log.isDebugEnabled()) log.debug("convertV1Trap: looks like the identity we have is for the RCX (master) PDU.");
			newIdentity = identity;
		} else {
			// Trap received is from a non-master PDU.  We need to replace the identity
			// to that of the RCX (master) PDU.
			String ipAddress = identityFactory.getIpAddress(identity);
			// The IP address comes from the incoming identity, and index 1 is requested whatever
			// the trap's own proxy index was.
			newIdentity = identityFactory.getIdentity(ipAddress, 1);
			// Falling back to the original identity means a failed lookup still produces an event
			// rather than losing it.
			if (newIdentity == null) {
				// fall back to original identity.
				log.error("Failed to lookup RCX (master) PDU identity.  Falling back to original PDU identity: " + identity);
				newIdentity = identity;
			} else {
				log.error("Successfully looked up RCX (master) PDU identity. Old identity: " + identity + ", new identity: " + newIdentity);
			}
		}

		/* Construct event */
		Event event = new Event();
		// Creation time is the moment of conversion; no timestamp is taken from the trap PDU.
		event.setCreatedAt(new Date());
		event.setTrapOid(trapOidString);
		event.setPduId(newIdentity.getPduHandle());
		event.setSource(1/*snmp V1 managed source*/);

		// Celsius and Fahrenheit variants of a reading share one decoder; the Fahrenheit value is
		// converted later, in varBindsToEventParams.
		switch (specificTrap) {
		case CLIMATE_SENSOR_TEMPC_NOTIFY:
		case CLIMATE_SENSOR_TEMPF_NOTIFY:
			return decodeClimateSensorTempTrap(event, snmpPdu,specificTrap);
		case CLIMATE_SENSOR_TEMPC_CLEAR:
		case CLIMATE_SENSOR_TEMPF_CLEAR:
			return decodeClimateSensorTempClearTrap(event, snmpPdu,specificTrap);
		case CLIMATE_SENSOR_HUMIDITY_NOTIFY:
			return decodeClimateSensorHumidityTrap(event, snmpPdu,specificTrap);
		case CLIMATE_SENSOR_HUMIDITY_CLEAR:
			return decodeClimateSensorHumidityClearTrap(event, snmpPdu,specificTrap);
		case TEMP_SENSOR_TEMPC_NOTIFY:	
		case TEMP_SENSOR_TEMPF_NOTIFY:
			return decodeTempSensorTrap(event, snmpPdu,specificTrap);
		case TEMP_SENSOR_TEMPC_CLEAR:
		case TEMP_SENSOR_TEMPF_CLEAR:
			return decodeTempSensorClearTrap(event, snmpPdu,specificTrap);
		case OUTLET_CURRENT_NOTIFY:
			return decodeOutletCurrentNotifyTrap(event, snmpPdu,specificTrap);
		case OUTLET_CURRENT_CLEAR:
			return decodeOutletCurrentClearTrap(event, snmpPdu,specificTrap);
		default:
			log.info("Unsupported trap index (" + specificTrap + ") encountered, discarding...");
			return null;
		}
	}
	
	/**
	 * Maps trip type "2" to the over-temperature and "1" to the under-temperature critical config;
	 * a missing or other value leaves the config id unset, but the event is still returned with
	 * its params. The loop stops at the first trip-type varbind with a non-empty value.
	 */
	private Event decodeClimateSensorTempTrap(Event event, PDU snmpPdu, int specificTrap) {
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		int snmpVersion = 1;
		if(log.isDebugEnabled()) log.debug("decodeClimateSensorTempTrap: processing snmpv" + snmpVersion + " 'gstClimateTempCNOTIFY' 'gstClimateTempFNOTIFY' trap...");

		if(log.isDebugEnabled()) log.debug("decodeClimateSensorTempTrap: iterating over varbinds...");
		String alarmTypeVbStr = null;
		/* Get the alarm type (e.g. value of varbind 1.3.6.1.4.1.21239.2.1.6.1)*/
		for (VariableBinding vb: snmpPdu.toArray()) {
			if(log.isDebugEnabled()) log.debug("decodeClimateSensorTempTrap: processing vb: " + vb.getOid());
			if (vb.getOid().startsWith(ALARM_TRIP_TYPE_OID) && 
				vb.getVariable() != null && 
			    vb.getVariable().toString().length() > 0) {
				alarmTypeVbStr = vb.getVariable().toString();
				break;
			}		
		}
		if (ALARM_TYPE_UPPER_CRITICAL.equals(alarmTypeVbStr)) {
			event.setEventConfigId(EventConstants.Name.envOverTemperatureCritical.getConfigId());
		} else if (ALARM_TYPE_LOWER_CRITICAL.equals(alarmTypeVbStr)) {
			event.setEventConfigId(EventConstants.Name.envUnderTemperatureCritical.getConfigId());
		} 
		List<EventParam> params = null;
		// snmpVersion is fixed at 1 in this method, so this branch always runs and params is
		// non-null in the loop below; the same holds in every decode method.
		if (snmpVersion == 1) {
			params = varBindsToEventParams(snmpPdu.toArray(), s_oidToParamMapV1);
		}

		/* Add params to event */
		for (EventParam param: params) {
			// Params are added in the order varBindsToEventParams returned them.
			event.addEventParam(param);
		}
		return event;
	}
	
	/**
	 * Only trip type "0" sets a config id, and it always selects the over-temperature clear
	 * config; this decoder does not read the trigger varbind, so whether the cleared alarm was
	 * high or low does not change the chosen id.
	 */
	private Event decodeClimateSensorTempClearTrap(Event event, PDU snmpPdu, int specificTrap) {
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		int snmpVersion = 1;
		if(log.isDebugEnabled()) log.debug("decodeClimateSensorTempClearTrap: processing snmpv" + snmpVersion + " 'gstClimateTempCCLEAR' 'gstClimateTempFCLEAR' trap...");

		if(log.isDebugEnabled()) log.debug("decodeClimateSensorTempClearTrap: iterating over varbinds...");
		String alarmTypeVbStr = null;
		/* Get the alarm type (e.g. value of varbind 1.3.6.1.4.1.21239.2.1.6.1)*/
		for (VariableBinding vb: snmpPdu.toArray()) {
			if(log.isDebugEnabled()) log.debug("decodeClimateSensorTempClearTrap: processing vb: " + vb.getOid());
			if (vb.getOid().startsWith(ALARM_TRIP_TYPE_OID) && 
				vb.getVariable() != null && 
			    vb.getVariable().toString().length() > 0) {
				alarmTypeVbStr = vb.getVariable().toString();
				break;
			}		
		}
		if (ALARM_TYPE_CLEAR.equals(alarmTypeVbStr)) {
			event.setEventConfigId(EventConstants.Name.envOverTemperatureCriticalClear.getConfigId());
		}
		List<EventParam> params = null;
		if (snmpVersion == 1) {
			params = varBindsToEventParams(snmpPdu.toArray(), s_oidToParamMapV1);
		}

		/* Add params to event */
		for (EventParam param: params) {
			event.addEventParam(param);
		}
		return event;
	}
	
	/**
	 * Uses the same first-match trip-type rule as the temperature decoders, mapped to humidity:
	 * "2" gives the over-humidity and "1" the under-humidity critical config, anything else no
	 * config id.
	 */
	private Event decodeClimateSensorHumidityTrap(Event event, PDU snmpPdu, int specificTrap) {
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		int snmpVersion = 1;
		if(log.isDebugEnabled()) log.debug("decodeClimateSensorHumidityTrap: processing snmpv" + snmpVersion + " 'gstClimateHumidityNOTIFY' trap...");

		if(log.isDebugEnabled()) log.debug("decodeClimateSensorHumidityTrap: iterating over varbinds...");
		String alarmTypeVbStr = null;
		/* Get the alarm type (e.g. value of varbind 1.3.6.1.4.1.21239.2.1.6.1)*/
		for (VariableBinding vb: snmpPdu.toArray()) {
			if(log.isDebugEnabled()) log.debug("decodeClimateSensorHumidityTrap: processing vb: " + vb.getOid());
			if (vb.getOid().startsWith(ALARM_TRIP_TYPE_OID) && 
				vb.getVariable() != null && 
			    vb.getVariable().toString().length() > 0) {
				alarmTypeVbStr = vb.getVariable().toString();
				break;
			}		
		}
		if (ALARM_TYPE_UPPER_CRITICAL.equals(alarmTypeVbStr)) {
			event.setEventConfigId(EventConstants.Name.envOverHumidityCritical.getConfigId());
		} else if (ALARM_TYPE_LOWER_CRITICAL.equals(alarmTypeVbStr)) {
			event.setEventConfigId(EventConstants.Name.envUnderHumidityCritical.getConfigId());
		} 
		List<EventParam> params = null;
		if (snmpVersion == 1) {
			params = varBindsToEventParams(snmpPdu.toArray(), s_oidToParamMapV1);
		}

		/* Add params to event */
		for (EventParam param: params) {
			event.addEventParam(param);
		}
		return event;
	}
	
	/**
	 * Trip type "0" selects the over-humidity clear config; no other value sets a config id,
	 * though the event and its params are still returned.
	 */
	private Event decodeClimateSensorHumidityClearTrap(Event event, PDU snmpPdu, int specificTrap) {
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		int snmpVersion = 1;
		if(log.isDebugEnabled()) log.debug("decodeClimateSensorHumidityClearTrap: processing snmpv" + snmpVersion + " 'gstClimateHumidityCLEAR' trap...");

		if(log.isDebugEnabled()) log.debug("decodeClimateSensorHumidityClearTrap: iterating over varbinds...");
		String alarmTypeVbStr = null;
		/* Get the alarm type (e.g. value of varbind 1.3.6.1.4.1.21239.2.1.6.1)*/
		for (VariableBinding vb: snmpPdu.toArray()) {
			if(log.isDebugEnabled()) log.debug("decodeClimateSensorHumidityClearTrap: processing vb: " + vb.getOid());
			if (vb.getOid().startsWith(ALARM_TRIP_TYPE_OID) && 
				vb.getVariable() != null && 
			    vb.getVariable().toString().length() > 0) {
				alarmTypeVbStr = vb.getVariable().toString();
				break;
			}		
		}
		if (ALARM_TYPE_CLEAR.equals(alarmTypeVbStr)) {
			event.setEventConfigId(EventConstants.Name.envOverHumidityCriticalClear.getConfigId());
		}
		List<EventParam> params = null;
		if (snmpVersion == 1) {
			params = varBindsToEventParams(snmpPdu.toArray(), s_oidToParamMapV1);
		}

		/* Add params to event */
		for (EventParam param: params) {
			event.addEventParam(param);
		}
		return event;
	}
	
	/**
	 * Handles both Celsius and Fahrenheit temp-sensor notifications with the same first-match
	 * trip-type mapping as decodeClimateSensorTempTrap.
	 */
	private Event decodeTempSensorTrap(Event event, PDU snmpPdu, int specificTrap) {
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		int snmpVersion = 1;
		if(log.isDebugEnabled()) log.debug("decodeTempSensorTrap: processing snmpv" + snmpVersion + " 'gstTempSensorTempCNOTIFY' 'gstTempSensorTempFNOTIFY' trap...");

		if(log.isDebugEnabled()) log.debug("decodeTempSensorTrap: iterating over varbinds...");
		String alarmTypeVbStr = null;
		/* Get the alarm type (e.g. value of varbind 1.3.6.1.4.1.21239.2.1.6.1)*/
		for (VariableBinding vb: snmpPdu.toArray()) {
			if(log.isDebugEnabled()) log.debug("decodeTempSensorTrap: processing vb: " + vb.getOid());
			if (vb.getOid().startsWith(ALARM_TRIP_TYPE_OID) && 
				vb.getVariable() != null && 
			    vb.getVariable().toString().length() > 0) {
				alarmTypeVbStr = vb.getVariable().toString();
				break;
			}		
		}
		if (ALARM_TYPE_UPPER_CRITICAL.equals(alarmTypeVbStr)) {
			event.setEventConfigId(EventConstants.Name.envOverTemperatureCritical.getConfigId());
		} else if (ALARM_TYPE_LOWER_CRITICAL.equals(alarmTypeVbStr)) {
			event.setEventConfigId(EventConstants.Name.envUnderTemperatureCritical.getConfigId());
		} 
		List<EventParam> params = null;
		if (snmpVersion == 1) {
			params = varBindsToEventParams(snmpPdu.toArray(), s_oidToParamMapV1);
		}

		/* Add params to event */
		for (EventParam param: params) {
			event.addEventParam(param);
		}
		return event;
	}
	
	/**
	 * Unlike most decoders, the loop does not break: it scans every varbind, keeping the last
	 * non-empty trip-type value and the last non-empty trigger value. A config id is set only when
	 * the trip type is "0" and the trigger is exactly "Low" (under-temperature clear) or "High"
	 * (over-temperature clear); a trigger of "low", any other text, or none leaves it unset.
	 */
	private Event decodeTempSensorClearTrap(Event event, PDU snmpPdu, int specificTrap) {
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		int snmpVersion = 1;
		if(log.isDebugEnabled()) log.debug("decodeTempSensorClearTrap: processing snmpv" + snmpVersion + " 'gstTempSensorTempCCLEAR' 'gstTempSensorTempFCLEAR' trap...");

		if(log.isDebugEnabled()) log.debug("decodeTempSensorClearTrap: iterating over varbinds...");
		String alarmTypeVbStr = null;
		String alarmTriggerVbStr = null;
		/* Get the alarm type (e.g. value of varbind 1.3.6.1.4.1.21239.2.1.6.1)*/
		for (VariableBinding vb: snmpPdu.toArray()) {
			if(log.isDebugEnabled()) log.debug("decodeTempSensorClearTrap: processing vb: " + vb.getOid() + ", ALARM_TRIP_TYPE_OID=" + ALARM_TRIP_TYPE_OID);
			if (vb.getOid().startsWith(ALARM_TRIP_TYPE_OID) && 
				vb.getVariable() != null && 
			    vb.getVariable().toString().length() > 0) {
				alarmTypeVbStr = vb.getVariable().toString();
			} else if (vb.getOid().startsWith(ALARM_TRIGGER_OID) && 
					vb.getVariable() != null && 
				    vb.getVariable().toString().length() > 0){
				alarmTriggerVbStr = vb.getVariable().toString();
			}
		}
		if(log.isDebugEnabled()) log.debug("decodeTempSensorClearTrap: alarmTypeVbStr= " + alarmTypeVbStr + ", alarmTriggerVbStr=" + alarmTriggerVbStr);
		if (ALARM_TYPE_CLEAR.equals(alarmTypeVbStr)) {
			if ("Low".equals(alarmTriggerVbStr)) {
				if(log.isDebugEnabled()) log.debug("decodeTempSensorClearTrap: generating 'under temperature' clearing event....");
				event.setEventConfigId(EventConstants.Name.envUnderTemperatureCriticalClear.getConfigId());
			} else if ("High".equals(alarmTriggerVbStr)) {
				if(log.isDebugEnabled()) log.debug("decodeTempSensorClearTrap: generating 'over temperature' clearing event....");
				event.setEventConfigId(EventConstants.Name.envOverTemperatureCriticalClear.getConfigId());
			}
		}

		List<EventParam> params = null;
		if (snmpVersion == 1) {
			params = varBindsToEventParams(snmpPdu.toArray(), s_oidToParamMapV1);
		}

		/* Add params to event */
		for (EventParam param: params) {
			event.addEventParam(param);
		}
		return event;
	}
	
	/**
	 * The loop has no break, so when several non-empty trip-type varbinds are present the last one
	 * decides: "2" gives outlet over-current critical, "1" under-current critical, anything else
	 * no config id.
	 */
	private Event decodeOutletCurrentNotifyTrap(Event event, PDU snmpPdu, int specificTrap) {
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		int snmpVersion = 1;
		if(log.isDebugEnabled()) log.debug("decodeOutletCurrentNotifyTrap: processing snmpv" + snmpVersion + " 'gstCtrlOutletDeciAmpsNOTIFY' trap...");

		if(log.isDebugEnabled()) log.debug("decodeOutletCurrentNotifyTrap: iterating over varbinds...");
		String alarmTypeVbStr = null;
		/* Get the alarm type (e.g. value of varbind 1.3.6.1.4.1.21239.2.1.6.1)*/
		for (VariableBinding vb: snmpPdu.toArray()) {
			if(log.isDebugEnabled()) log.debug("decodeOutletCurrentNotifyTrap: processing vb: " + vb.getOid());
			if (vb.getOid().startsWith(ALARM_TRIP_TYPE_OID) && 
				vb.getVariable() != null && 
			    vb.getVariable().toString().length() > 0) {
				alarmTypeVbStr = vb.getVariable().toString();
			}		
		}
		
		if (ALARM_TYPE_UPPER_CRITICAL.equals(alarmTypeVbStr)) {
			event.setEventConfigId(EventConstants.Name.outletOverCurrentCritical.getConfigId());
		} else if (ALARM_TYPE_LOWER_CRITICAL.equals(alarmTypeVbStr)) {
			event.setEventConfigId(EventConstants.Name.outletUnderCurrentCritical.getConfigId());
		} 
		List<EventParam> params = null;
		if (snmpVersion == 1) {
			params = varBindsToEventParams(snmpPdu.toArray(), s_oidToParamMapV1);
		}

		/* Add params to event */
		for (EventParam param: params) {
			event.addEventParam(param);
		}
		return event;
	}
	
	/**
	 * Same last-wins scan as the notify decoder; trip type "0" selects the outlet over-current
	 * clear config and any other value leaves the id unset.
	 */
	private Event decodeOutletCurrentClearTrap(Event event, PDU snmpPdu, int specificTrap) {
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		int snmpVersion = 1;
		if(log.isDebugEnabled()) log.debug("decodeOutletCurrentClearTrap: processing snmpv" + snmpVersion + " 'gstCtrlOutletDeciAmpsCLEAR' trap...");

		if(log.isDebugEnabled()) log.debug("decodeOutletCurrentClearTrap: iterating over varbinds...");
		String alarmTypeVbStr = null;
		/* Get the alarm type (e.g. value of varbind 1.3.6.1.4.1.21239.2.1.6.1)*/
		for (VariableBinding vb: snmpPdu.toArray()) {
			if(log.isDebugEnabled()) log.debug("decodeOutletCurrentClearTrap: processing vb: " + vb.getOid());
			if (vb.getOid().startsWith(ALARM_TRIP_TYPE_OID) && 
				vb.getVariable() != null && 
			    vb.getVariable().toString().length() > 0) {
				alarmTypeVbStr = vb.getVariable().toString();
			}		
		}
		if (ALARM_TYPE_CLEAR.equals(alarmTypeVbStr)) {
			event.setEventConfigId(EventConstants.Name.outletOverCurrentCriticalClear.getConfigId());
		}
		List<EventParam> params = null;
		if (snmpVersion == 1) {
			params = varBindsToEventParams(snmpPdu.toArray(), s_oidToParamMapV1);
		}

		/* Add params to event */
		for (EventParam param: params) {
			event.addEventParam(param);
		}
		return event;
	}

	/**
	 * Builds params by walking the OIDs in oidToParamMap rather than the varbinds, so varbinds
	 * whose OIDs are not map keys are ignored and each key OID yields at most one param. The
	 * returned list is never null; it is empty when no key OID has a non-empty value.
	 */
	private static List<EventParam> varBindsToEventParams(VariableBinding[] varbinds, Map<OID, ParamKey> oidToParamMap) {
		ThreadLogger log = ThreadLogger.getLogger(Trap.class);
		List<EventParam> params = new ArrayList<EventParam>();
		
		// Debug dump of every raw varbind before matching; the loop body is only this log call.
		for(VariableBinding vb : varbinds)
			if(log.isDebugEnabled()) log.debug("varBindsToEventParams: vb: " + vb);
		
		for (OID oid : oidToParamMap.keySet()) {
			if(log.isDebugEnabled()) log.debug("varBindsToEventParams: processing oid=" + oid);
			// Lookup is delegated to SnmpUtils.getVariableFromArray; a null result means no value
			// for this OID and no param is produced.
			Variable variable = SnmpUtils.getVariableFromArray(varbinds, oid);
			if(log.isDebugEnabled()) log.debug("varBindsToEventParams: variable=" + variable);
			// Empty string values are skipped as well as missing ones, so a varbind present with
			// an empty value adds no param.
			if (variable != null && variable.toString().length() > 0) {
				// Only the two Fahrenheit OIDs are converted; their param carries the Celsius
				// figure, not the raw reading.
				if (oid.equals(Trap.CLIMATE_SENSOR_TEMPF_VALUE_OID) || oid.equals(Trap.TEMP_SENSOR_TEMPF_VALUE_OID)) {
					/* convert to celcius */
					if(log.isDebugEnabled()) log.debug("varBindsToEventParams: converting temperature reading from farenheight to celcius");
					String tempInFStr = variable.toString();
					Integer tempInF = null;
					try {
						// Integer.valueOf accepts only a whole number with an optional sign; a
						// value such as "77.5" throws NumberFormatException, which is logged below
						// and the param skipped.
						tempInF = Integer.valueOf(tempInFStr);
						// Worked example: 77 F gives (5/9) * (77 - 32) = 25.0, and -4 F gives
						// (5/9) * -36 = -20.0; the result is then formatted with scale 1.
						double tempInC = (5d/9d) * (tempInF.doubleValue() - 32.0);
						String valueInCelciusStr = Utilities.formatToScale(tempInC,1);
						
						EventParam param = new EventParam();
						// The key string is the ParamKey's toString form, so Celsius and
						// Fahrenheit OIDs both produce the same temperature key.
						param.setParamKey(oidToParamMap.get(
								oid).toString());
						param.setParamValue(valueInCelciusStr);
						params.add(param);
					} catch (NumberFormatException e) {
						// On a parse failure the loop moves on to the next OID, so one bad reading
						// does not stop the other params from being built.
						log.error("Failed to convert temperaterature farenheit value (" + tempInFStr + ") to celcius");
					}
				} else {
					// Values for every OID other than the two Fahrenheit ones are stored exactly
					// as the variable's string form.
					EventParam param = new EventParam();
					param.setParamKey(oidToParamMap.get(
							oid).toString());
					param.setParamValue(variable.toString());
					params.add(param);
				}
			}
		}
		
		// List order follows HashMap key iteration, not the order of the varbinds in the trap.
		return params;
	}

}
