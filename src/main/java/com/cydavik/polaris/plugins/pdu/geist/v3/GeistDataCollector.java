/*
 * Collects inventory, readings and outlet tables from Geist PDUs over SNMP, and writes outlet
 * state and outlet names back. Scalar reads go through SnmpUtils.collectScalarData with one static
 * table that maps OIDs to key names. The discovery and count reads first ask for ".0" instances
 * and fall back to the bare OIDs when the result is empty. getOutlets reads the outlet counts
 * first, then walks the outlet table columns up to that bound and builds an Outlet with a switch
 * sensor and meters for each row. Outlet state is set asynchronously: the synchronized private
 * setOutletState waits on a monitor until its listener records an outcome in two shared fields, or
 * until the wait ends.
 */
package com.cydavik.polaris.plugins.pdu.geist.v3;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.data.pdudescriptor.ActivePowerMeter;
import com.cydavik.polaris.data.pdudescriptor.CurrentMeter;
import com.cydavik.polaris.data.pdudescriptor.Outlet;
import com.cydavik.polaris.data.pdudescriptor.OutletMeters;
import com.cydavik.polaris.data.pdudescriptor.OutletSensors;
import com.cydavik.polaris.data.pdudescriptor.Outlets;
import com.cydavik.polaris.data.pdudescriptor.PossibleStates;
import com.cydavik.polaris.data.pdudescriptor.ReadingValue;
import com.cydavik.polaris.data.pdudescriptor.SwitchStateSensor;
import com.cydavik.polaris.data.pdudescriptor.WattHoursMeter;
import com.cydavik.polaris.data.pdudescriptor.types.MeterReadingUnit;
import com.cydavik.polaris.data.pdudescriptor.types.SensorStateType;
import com.cydavik.polaris.data.pdudescriptor.utils.PduDescriptorHelper;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpApiConstants;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpErrorUtils;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpProtocolException;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableUtils;

/**
 * This class is responsible for collecting all necessary data from Geist PDUs.
 */
class GeistDataCollector {

	static final int DEFAULT_CYCLE_TIMEOUT = 10000;

	// data key for Geist Power Device Model Title (from productTitle #1.3.6.1.4.1.21239.2.1.1.0)
	final static String KEY_PRODUCT_MODEL = "productTitle";

	// data key for Geist Power Device Firmware Version (from productVersion #1.3.6.1.4.1.21239.2.1.2.0)
	final static String KEY_FIRMWARE_VERSION = "productVersion";

	// data key for Geist Power Device Friendly Name (from productFriendlyName #1.3.6.1.4.1.21239.2.1.3.0)
	final static String KEY_UNIT_NAME = "productFriendlyName";

	// data key for Geist Power RSS Count (from power3ChSensorCount #1.3.6.1.4.1.21239.2.1.8.1.11)
	final static String KEY_POW3CH_COUNT = "power3ChSensorCount";

	/**
	 * Keys for the DELTA and IEC controller counts, filled from OID_DELTA_COUNT_STR and
	 * OID_IEC_COUNT_STR through the mapping table during discovery.
	 */
	final static String KEY_DELTA_COUNT = "ctrl3ChDELTACount";
	final static String KEY_IEC_COUNT = "ctrl3ChIECCount";

	// device number of outlets key
	final static String KEY_OUTLET_COUNT = "outletCount";
		
	/**
	 * Key for the output-controller count, which getOutlets uses either to cap the outlet count or
	 * to stand in for it.
	 */
	final static String KEY_CTRL_OUTPUT_COUNT = "ctrlOutputCount";

	// data keys for Outlet data
	final static String KEY_OUTLET_INDEX = "ctrlOutletIndex";
	/**
	 * Outlet table column keys, paired with the VB_OUTLET_* bindings in the mapping table;
	 * getOutlets itself tells the columns apart by OID prefix, not by these keys.
	 */
	final static String KEY_OUTLET_NAME = "ctrlOutletName";
	final static String KEY_OUTLET_CURRENT = "ctrlOutletDeciAmps";
	final static String KEY_OUTLET_STATUS = "ctrlOutletStatus";
	final static String KEY_OUTLET_POWER = "ctrlOutletPower";
	final static String KEY_OUTLET_KWH = "ctrlOutletKWattHrs";
	
	// data keys for IEC 3ch controller data
	final static String KEY_IEC_PHASE_A_ACTIVE_POWER = "ctrl3ChIECRealPowerA"; 
	final static String KEY_IEC_PHASE_B_ACTIVE_POWER = "ctrl3ChIECRealPowerB";
	final static String KEY_IEC_PHASE_C_ACTIVE_POWER = "ctrl3ChIECRealPowerC";
	final static String KEY_IEC_PHASE_A_APPARENT_POWER = "ctrl3ChIECApparentPowerA"; 
	final static String KEY_IEC_PHASE_B_APPARENT_POWER = "ctrl3ChIECApparentPowerB";
	final static String KEY_IEC_PHASE_C_APPARENT_POWER = "ctrl3ChIECApparentPowerC";
	final static String KEY_IEC_PHASE_A_CURRENT = "ctrl3ChIECDeciAmpsA"; 
	final static String KEY_IEC_PHASE_B_CURRENT = "ctrl3ChIECDeciAmpsB";
	final static String KEY_IEC_PHASE_C_CURRENT = "ctrl3ChIECDeciAmpsC";

	// data keys for DELTA 3ch controller data
	final static String KEY_DELTA_PHASE_A_ACTIVE_POWER = "ctrl3ChDELTARealPowerA";
	final static String KEY_DELTA_PHASE_B_ACTIVE_POWER = "ctrl3ChDELTARealPowerB";
	final static String KEY_DELTA_PHASE_C_ACTIVE_POWER = "ctrl3ChDELTARealPowerC";
	final static String KEY_DELTA_PHASE_A_APPARENT_POWER = "ctrl3ChDELTAApparentPowerA";
	final static String KEY_DELTA_PHASE_B_APPARENT_POWER = "ctrl3ChDELTAApparentPowerB";
	final static String KEY_DELTA_PHASE_C_APPARENT_POWER = "ctrl3ChDELTAApparentPowerC";
	final static String KEY_DELTA_PHASE_A_CURRENT = "ctrl3ChDELTADeciAmpsA";
	final static String KEY_DELTA_PHASE_B_CURRENT = "ctrl3ChDELTADeciAmpsB";
	final static String KEY_DELTA_PHASE_C_CURRENT = "ctrl3ChDELTADeciAmpsC";

	// data keys for POW 3ch data
	final static String KEY_POW3CH_UNIT_NAME = "pow3ChUnitName";
	final static String KEY_POW3CH_PHASE_A_ACTIVE_POWER = "pow3ChRealPowerA";
	final static String KEY_POW3CH_PHASE_B_ACTIVE_POWER = "pow3ChRealPowerB";
	final static String KEY_POW3CH_PHASE_C_ACTIVE_POWER = "pow3ChRealPowerC";
	final static String KEY_POW3CH_PHASE_A_APPARENT_POWER = "pow3ChApparentPowerA";
	final static String KEY_POW3CH_PHASE_B_APPARENT_POWER = "pow3ChApparentPowerB";
	final static String KEY_POW3CH_PHASE_C_APPARENT_POWER = "pow3ChApparentPowerC";
	final static String KEY_POW3CH_PHASE_A_CURRENT = "pow3ChDeciAmpsA";
	final static String KEY_POW3CH_PHASE_B_CURRENT = "pow3ChDeciAmpsB";
	final static String KEY_POW3CH_PHASE_C_CURRENT = "pow3ChDeciAmpsC";
	
	
	/**
	 * Scalar and count OIDs are stored without an instance suffix; getDiscoveryInfo and
	 * getOutletCount add ".0" on their first attempt, and the mapping table registers the bare
	 * forms.
	 */
	private final static String OID_MODEL_STR = "1.3.6.1.4.1.21239.2.1.1.0";
	private final static String OID_FIRMWARE_VERSION_STR = "1.3.6.1.4.1.21239.2.1.2.0";
	private final static String OID_FRIENDLY_NAME_STR = "1.3.6.1.4.1.21239.2.1.3.0";
	private final static String OID_DELTA_COUNT_STR = "1.3.6.1.4.1.21239.2.1.8.1.6";
	private final static String OID_POW3CH_COUNT_STR = "1.3.6.1.4.1.21239.2.1.8.1.11";
	private final static String OID_VB_OUTLET_COUNT_STR = "1.3.6.1.4.1.21239.2.1.8.1.12";
	private final static String OID_VB_CTRL_OUTPUT_COUNT_STR = "1.3.6.1.4.1.21239.2.1.8.1.16";
	private final static String OID_IEC_COUNT_STR = "1.3.6.1.4.1.21239.2.1.8.1.25";
	
	/**
	 * Outlet table column OIDs with no row index. getOutlets walks them as columns and matches the
	 * returned varbinds by prefix, while setOutletState and setOutletName append an outlet ordinal
	 * to address one row.
	 */
	private final static VariableBinding VB_OUTLET_INDEX =  new VariableBinding(new OID(new int[] { 1, 3, 6, 1, 4, 1, 21239, 2, 16, 1, 1 }));  // ctrlOutletIndex
	private final static VariableBinding VB_OUTLET_NAME =   new VariableBinding(new OID(new int[] { 1, 3, 6, 1, 4, 1, 21239, 2, 16, 1, 2 }));  // ctrlOutletName
	private final static VariableBinding VB_OUTLET_CURRENT =new VariableBinding(new OID(new int[] { 1, 3, 6, 1, 4, 1, 21239, 2, 16, 1, 6 }));  // ctrlOutletDeciAmps
	private final static VariableBinding VB_OUTLET_STATUS = new VariableBinding(new OID(new int[] { 1, 3, 6, 1, 4, 1, 21239, 2, 16, 1, 3 }));  // ctrlOutletStatus
	private final static VariableBinding VB_OUTLET_KWH    = new VariableBinding(new OID(new int[] { 1, 3, 6, 1, 4, 1, 21239, 2, 16, 1, 14 })); // ctrlOutletKWattHrs
	private final static VariableBinding VB_OUTLET_POWER  = new VariableBinding(new OID(new int[] { 1, 3, 6, 1, 4, 1, 21239, 2, 16, 1, 15 })); // ctrlOutletPower

	//data oids for IEC 3ch controller data
	private final static String OID_IEC_PHASE_A_ACTIVE_POWER_STR = "1.3.6.1.4.1.21239.2.25.1.10";  
	/**
	 * Per-phase IEC columns; collectUnitLevelData appends "." plus proxyIndex to select one
	 * controller row, so proxyIndex 2 reads phase B active power from this OID followed by ".2".
	 */
	private final static String OID_IEC_PHASE_B_ACTIVE_POWER_STR = "1.3.6.1.4.1.21239.2.25.1.18";
	private final static String OID_IEC_PHASE_C_ACTIVE_POWER_STR = "1.3.6.1.4.1.21239.2.25.1.26";
	private final static String OID_IEC_PHASE_A_APPARENT_POWER_STR = "1.3.6.1.4.1.21239.2.25.1.11";
	private final static String OID_IEC_PHASE_B_APPARENT_POWER_STR = "1.3.6.1.4.1.21239.2.25.1.19";
	private final static String OID_IEC_PHASE_C_APPARENT_POWER_STR = "1.3.6.1.4.1.21239.2.25.1.27";
	private final static String OID_IEC_PHASE_A_CURRENT_STR = "1.3.6.1.4.1.21239.2.25.1.8";
	private final static String OID_IEC_PHASE_B_CURRENT_STR = "1.3.6.1.4.1.21239.2.25.1.16";
	private final static String OID_IEC_PHASE_C_CURRENT_STR = "1.3.6.1.4.1.21239.2.25.1.24";

	//data oids for DELTA 3ch controller data
	private final static String OID_DELTA_PHASE_A_ACTIVE_POWER_STR = "1.3.6.1.4.1.21239.2.6.1.14";
	/**
	 * DELTA columns are row-indexed the same way as the IEC set, with proxyIndex used directly as
	 * the row.
	 */
	private final static String OID_DELTA_PHASE_B_ACTIVE_POWER_STR = "1.3.6.1.4.1.21239.2.6.1.20";
	private final static String OID_DELTA_PHASE_C_ACTIVE_POWER_STR = "1.3.6.1.4.1.21239.2.6.1.26";
	private final static String OID_DELTA_PHASE_A_APPARENT_POWER_STR = "1.3.6.1.4.1.21239.2.6.1.15";
	private final static String OID_DELTA_PHASE_B_APPARENT_POWER_STR = "1.3.6.1.4.1.21239.2.6.1.21";
	private final static String OID_DELTA_PHASE_C_APPARENT_POWER_STR = "1.3.6.1.4.1.21239.2.6.1.27";
	private final static String OID_DELTA_PHASE_A_CURRENT_STR = "1.3.6.1.4.1.21239.2.6.1.6";
	private final static String OID_DELTA_PHASE_B_CURRENT_STR = "1.3.6.1.4.1.21239.2.6.1.7";
	private final static String OID_DELTA_PHASE_C_CURRENT_STR = "1.3.6.1.4.1.21239.2.6.1.8";

	//data oids for POW 3ch sensor data
	private final static String OID_POW3CH_UNIT_NAME_STR = ".1.3.6.1.4.1.21239.2.11.1.3";
	/**
	 * POW3CH columns are addressed with a tableIndex that collectUnitLevelData derives from
	 * proxyIndex, not with proxyIndex itself.
	 */
	private final static String OID_POW3CH_PHASE_A_ACTIVE_POWER_STR = "1.3.6.1.4.1.21239.2.11.1.11";
	private final static String OID_POW3CH_PHASE_B_ACTIVE_POWER_STR = "1.3.6.1.4.1.21239.2.11.1.20";
	private final static String OID_POW3CH_PHASE_C_ACTIVE_POWER_STR = "1.3.6.1.4.1.21239.2.11.1.29";
	private final static String OID_POW3CH_PHASE_A_APPARENT_POWER_STR = "1.3.6.1.4.1.21239.2.11.1.12";
	private final static String OID_POW3CH_PHASE_B_APPARENT_POWER_STR = "1.3.6.1.4.1.21239.2.11.1.21";
	private final static String OID_POW3CH_PHASE_C_APPARENT_POWER_STR = "1.3.6.1.4.1.21239.2.11.1.30";
	private final static String OID_POW3CH_PHASE_A_CURRENT_STR = "1.3.6.1.4.1.21239.2.11.1.10";
	private final static String OID_POW3CH_PHASE_B_CURRENT_STR = "1.3.6.1.4.1.21239.2.11.1.19";
	private final static String OID_POW3CH_PHASE_C_CURRENT_STR = "1.3.6.1.4.1.21239.2.11.1.28";

	/**
	 * Values a caller passes as requestedState; setOutletState writes the chosen one unchanged, as
	 * an Integer32, into the outlet's ctrlOutletStatus row.
	 */
	public final static int REQ_OUTLET_CONTROL_ACTION_ON = 1;
	public final static int REQ_OUTLET_CONTROL_ACTION_OFF = 3;
	public final static int REQ_OUTLET_CONTROL_ACTION_REBOOT = 5;

	/**
	 * Static OID-to-key table handed to every collectScalarData call in this class; the static
	 * initializer fills it once and nothing in this class changes it afterwards.
	 */
	private static Map<VariableBinding, String> s_varbindToNameMapping = new HashMap<VariableBinding, String>();
	static {
		// Runs when the class loads, so the table is complete before any instance starts
		// collecting.
		loadOidToNameMapping();
	}

	/**
	 * Taken from the plugin's session manager in the constructor; getOutlets returns null at once
	 * when it is null.
	 */
	private Snmp m_snmpSession = null;
	/**
	 * Wraps the same session and serves the scalar gets and sets, while outlet state SETs and the
	 * table walk use the session directly.
	 */
	private SnmpUtils m_snmpUtils = null;

	/**
	 * Outcome of the current SET, where null means success. Both the response listener and the
	 * sending thread write it, and it is reset at the start of each private setOutletState call,
	 * which is synchronized so that only one SET per instance uses these fields at a time.
	 */
	private String m_errorMessage = null;
	/**
	 * Set true by the listener under the wait monitor; when the wait ends with it still false, the
	 * sender records SNMP_ERROR_TIMEOUT.
	 */
	private boolean m_responseReceived = false;


	/**
	 * Registers the standard system MIB objects and the Geist objects against the key names under
	 * which collectScalarData returns their values. The keys are bindings built from bare OIDs
	 * with no value, while the requests elsewhere may add ".0" or a row index to these OIDs.
	 */
	private static void loadOidToNameMapping() {

		// map standard/common PDU OIDs to canonical names
		s_varbindToNameMapping.put(SnmpApiConstants.VB_SYSOBJECTID_INSTANCE, "sysobjectID");
		s_varbindToNameMapping.put(SnmpApiConstants.VB_SYSNAME_INSTANCE, "sysName");
		s_varbindToNameMapping.put(SnmpApiConstants.VB_SYSDESC_INSTANCE, "sysDescr");
		s_varbindToNameMapping.put(SnmpApiConstants.VB_SYSCONTACT_INSTANCE, "sysContact");
		s_varbindToNameMapping.put(SnmpApiConstants.VB_SYSLOCATION_INSTANCE, "sysLocation");

		// map Geist PDU OIDs to canonical names
		s_varbindToNameMapping.put(new VariableBinding(new OID(OID_MODEL_STR)), KEY_PRODUCT_MODEL);
		s_varbindToNameMapping.put(new VariableBinding(new OID(OID_FIRMWARE_VERSION_STR)), KEY_FIRMWARE_VERSION);
		s_varbindToNameMapping.put(new VariableBinding(new OID(OID_FRIENDLY_NAME_STR)), KEY_UNIT_NAME);
		s_varbindToNameMapping.put(new VariableBinding(new OID(OID_DELTA_COUNT_STR)), KEY_DELTA_COUNT);
		s_varbindToNameMapping.put(new VariableBinding(new OID(OID_POW3CH_COUNT_STR)), KEY_POW3CH_COUNT);
		s_varbindToNameMapping.put(new VariableBinding(new OID(OID_IEC_COUNT_STR)),KEY_IEC_COUNT);
		s_varbindToNameMapping.put(new VariableBinding(new OID(OID_IEC_PHASE_A_ACTIVE_POWER_STR)), KEY_IEC_PHASE_A_ACTIVE_POWER);
		s_varbindToNameMapping.put(new VariableBinding(new OID(OID_IEC_PHASE_B_ACTIVE_POWER_STR)), KEY_IEC_PHASE_B_ACTIVE_POWER);
		s_varbindToNameMapping.put(new VariableBinding(new OID(OID_IEC_PHASE_C_ACTIVE_POWER_STR)), KEY_IEC_PHASE_C_ACTIVE_POWER);
		s_varbindToNameMapping.put(new VariableBinding(new OID(OID_IEC_PHASE_A_APPARENT_POWER_STR)), KEY_IEC_PHASE_A_APPARENT_POWER);
		s_varbindToNameMapping.put(new VariableBinding(new OID(OID_IEC_PHASE_B_APPARENT_POWER_STR)), KEY_IEC_PHASE_B_APPARENT_POWER);
		s_varbindToNameMapping.put(new VariableBinding(new OID(OID_IEC_PHASE_C_APPARENT_POWER_STR)), KEY_IEC_PHASE_C_APPARENT_POWER);
		s_varbindToNameMapping.put(new VariableBinding(new OID(OID_IEC_PHASE_A_CURRENT_STR)), KEY_IEC_PHASE_A_CURRENT);
		s_varbindToNameMapping.put(new VariableBinding(new OID(OID_IEC_PHASE_B_CURRENT_STR)), KEY_IEC_PHASE_B_CURRENT);
		s_varbindToNameMapping.put(new VariableBinding(new OID(OID_IEC_PHASE_C_CURRENT_STR)), KEY_IEC_PHASE_C_CURRENT);
		s_varbindToNameMapping.put(new VariableBinding(new OID(OID_DELTA_PHASE_A_ACTIVE_POWER_STR)), KEY_DELTA_PHASE_A_ACTIVE_POWER);
		s_varbindToNameMapping.put(new VariableBinding(new OID(OID_DELTA_PHASE_B_ACTIVE_POWER_STR)), KEY_DELTA_PHASE_B_ACTIVE_POWER);
		s_varbindToNameMapping.put(new VariableBinding(new OID(OID_DELTA_PHASE_C_ACTIVE_POWER_STR)), KEY_DELTA_PHASE_C_ACTIVE_POWER);
		s_varbindToNameMapping.put(new VariableBinding(new OID(OID_DELTA_PHASE_A_APPARENT_POWER_STR)), KEY_DELTA_PHASE_A_APPARENT_POWER);
		s_varbindToNameMapping.put(new VariableBinding(new OID(OID_DELTA_PHASE_B_APPARENT_POWER_STR)), KEY_DELTA_PHASE_B_APPARENT_POWER);
		s_varbindToNameMapping.put(new VariableBinding(new OID(OID_DELTA_PHASE_C_APPARENT_POWER_STR)), KEY_DELTA_PHASE_C_APPARENT_POWER);		
		s_varbindToNameMapping.put(new VariableBinding(new OID(OID_DELTA_PHASE_A_CURRENT_STR)), KEY_DELTA_PHASE_A_CURRENT);
		s_varbindToNameMapping.put(new VariableBinding(new OID(OID_DELTA_PHASE_B_CURRENT_STR)), KEY_DELTA_PHASE_B_CURRENT);
		s_varbindToNameMapping.put(new VariableBinding(new OID(OID_DELTA_PHASE_C_CURRENT_STR)), KEY_DELTA_PHASE_C_CURRENT);
		s_varbindToNameMapping.put(new VariableBinding(new OID(OID_POW3CH_UNIT_NAME_STR)), KEY_POW3CH_UNIT_NAME);
		s_varbindToNameMapping.put(new VariableBinding(new OID(OID_POW3CH_PHASE_A_ACTIVE_POWER_STR)), KEY_POW3CH_PHASE_A_ACTIVE_POWER);
		s_varbindToNameMapping.put(new VariableBinding(new OID(OID_POW3CH_PHASE_B_ACTIVE_POWER_STR)), KEY_POW3CH_PHASE_B_ACTIVE_POWER);
		s_varbindToNameMapping.put(new VariableBinding(new OID(OID_POW3CH_PHASE_C_ACTIVE_POWER_STR)), KEY_POW3CH_PHASE_C_ACTIVE_POWER);
		s_varbindToNameMapping.put(new VariableBinding(new OID(OID_POW3CH_PHASE_A_APPARENT_POWER_STR)), KEY_POW3CH_PHASE_A_APPARENT_POWER);
		s_varbindToNameMapping.put(new VariableBinding(new OID(OID_POW3CH_PHASE_B_APPARENT_POWER_STR)), KEY_POW3CH_PHASE_B_APPARENT_POWER);
		s_varbindToNameMapping.put(new VariableBinding(new OID(OID_POW3CH_PHASE_C_APPARENT_POWER_STR)), KEY_POW3CH_PHASE_C_APPARENT_POWER);		
		s_varbindToNameMapping.put(new VariableBinding(new OID(OID_POW3CH_PHASE_A_CURRENT_STR)), KEY_POW3CH_PHASE_A_CURRENT);
		s_varbindToNameMapping.put(new VariableBinding(new OID(OID_POW3CH_PHASE_B_CURRENT_STR)), KEY_POW3CH_PHASE_B_CURRENT);
		s_varbindToNameMapping.put(new VariableBinding(new OID(OID_POW3CH_PHASE_C_CURRENT_STR)), KEY_POW3CH_PHASE_C_CURRENT);
		s_varbindToNameMapping.put(new VariableBinding(new OID(OID_VB_OUTLET_COUNT_STR)), KEY_OUTLET_COUNT);
		s_varbindToNameMapping.put(new VariableBinding(new OID(OID_VB_CTRL_OUTPUT_COUNT_STR)), KEY_CTRL_OUTPUT_COUNT);

		// The outlet column entries reuse the shared static bindings, the same objects from which
		// getOutlets and the setters derive their OIDs.
		s_varbindToNameMapping.put(VB_OUTLET_INDEX, KEY_OUTLET_INDEX);
		s_varbindToNameMapping.put(VB_OUTLET_NAME, KEY_OUTLET_NAME);
		s_varbindToNameMapping.put(VB_OUTLET_CURRENT, KEY_OUTLET_CURRENT);
		s_varbindToNameMapping.put(VB_OUTLET_STATUS, KEY_OUTLET_STATUS);
		s_varbindToNameMapping.put(VB_OUTLET_POWER, KEY_OUTLET_POWER);
		s_varbindToNameMapping.put(VB_OUTLET_KWH, KEY_OUTLET_KWH);
	}

	/**
	 * Fetches the session from the Activator singleton, so the Activator must be set up before any
	 * collector is built; m_snmpUtils is then bound to that same session.
	 */
	public GeistDataCollector() {
		m_snmpSession = Activator.getInstance().getSnmpSessionManager().getSnmpSession();
		m_snmpUtils = new SnmpUtils(m_snmpSession);
	}

	/**
	 * Obtains relevant device detection information.  These include
	 * both the device manufacturer assigned sysObjectID value (typical SNMP system MIB data) as well as
	 * several Geist specific values.
	 * 
	 * @param ipAddress - IP address of candidate device.
	 * @param credentials - device credentials from SnmpAgent object.
	 * @return Map<String, String> - collected device detect data.
	 */
	Map<String, String> getDiscoveryInfo(String ipAddress, Credentials credentials) {
		/**
		* First try the count OIDs with the ".0" instance suffix, then without it
		*/
		VariableBinding[] varbinds = new VariableBinding[] {
				SnmpApiConstants.VB_SYSOBJECTID_INSTANCE, // standard systemObjectID OID
				new VariableBinding(new OID(OID_MODEL_STR)),
				new VariableBinding(new OID(OID_POW3CH_COUNT_STR + ".0")),
				new VariableBinding(new OID(OID_DELTA_COUNT_STR + ".0")),
				new VariableBinding(new OID(OID_IEC_COUNT_STR + ".0"))
		};
		// An SnmpProtocolException becomes an empty map, so the bare-OID retry below still runs
		// after a failed first attempt.
		Map<String, String> values = null;
		try {
			values = m_snmpUtils.collectScalarData(ipAddress, credentials, varbinds, s_varbindToNameMapping, PDU.GET, true);
		} catch (SnmpProtocolException e) {
			values = new HashMap<String, String>();
		}
		/**
		 * If nothing was returned for the instance OIDs, retry without ".0".
		 */
		if (values == null || values.isEmpty()) {
			// The fallback asks for the same five objects, with the three count OIDs left bare
			// instead of carrying ".0".
			varbinds = new VariableBinding[] {
                    SnmpApiConstants.VB_SYSOBJECTID_INSTANCE, // standard systemObjectID OID
					new VariableBinding(new OID(OID_MODEL_STR)),
                    new VariableBinding(new OID(OID_POW3CH_COUNT_STR)),
                    new VariableBinding(new OID(OID_DELTA_COUNT_STR)),
                    new VariableBinding(new OID(OID_IEC_COUNT_STR))
            };
			try {
				values = m_snmpUtils.collectScalarData(ipAddress, credentials, varbinds, s_varbindToNameMapping, PDU.GET, true);
			} catch (SnmpProtocolException e) {
				// If the retry also throws, the caller gets an empty map rather than the
				// SnmpProtocolException.
				values = new HashMap<String, String>();
			}
		}
		// Can still be null if collectScalarData returned null on the retry, so callers should
		// expect null as well as an empty map.
		return values;
	}
	
	/**
	 * Collects outletCount and ctrlOutputCount, first with the ".0" instance suffix,
	 * then without it if nothing was returned.
	 * @param ipAddress - device IP address
	 * @param credentials - device SNMP credentials
	 * @return Map<String, String> - collected outlet count values
	 */
	Map<String, String> getOutletCount(String ipAddress, Credentials credentials){
		VariableBinding[] varbinds = null;
		// The ".0" instances are requested first; an exception or an empty map then leads to a
		// second request with the bare OIDs, the same pattern getDiscoveryInfo uses.
		varbinds = new VariableBinding[] {
                new VariableBinding(new OID(OID_VB_OUTLET_COUNT_STR + ".0")),	
                new VariableBinding(new OID(OID_VB_CTRL_OUTPUT_COUNT_STR + ".0"))
        };
		Map<String, String> values = null;
		try {
			values = m_snmpUtils.collectScalarData(ipAddress, credentials, varbinds, s_varbindToNameMapping, PDU.GET, true);
		} catch (SnmpProtocolException e) {
			values = new HashMap<String, String>();
		}
		if (values == null || values.isEmpty()) {
			varbinds = new VariableBinding[] {
	                new VariableBinding(new OID(OID_VB_OUTLET_COUNT_STR)),	                
	                new VariableBinding(new OID(OID_VB_CTRL_OUTPUT_COUNT_STR))
	        };
			try {
				values = m_snmpUtils.collectScalarData(ipAddress, credentials, varbinds, s_varbindToNameMapping, PDU.GET, true);
			} catch (SnmpProtocolException e) {
				values = new HashMap<String, String>();
			}
		}			
		// Either key may be missing from the result; getOutlets gives up only when both are.
		return values;		
	}

	/**
	 * Used to collect abbreviated unit level data set.
	 * 
	 * pduType UNKNOWN will yield null, error condition logged.
	 * @param ipAddress - device IP address
	 * @param proxyIndex - RSS/IEC pow3ch value used for OID creation
	 * @param credentials - device credentials
	 * @param pduType - current PDU type
	 * @return Map<String, String> - collected data varbind values
	 */
	Map<String, String> collectUnitLevelData(String ipAddress, int proxyIndex, Credentials credentials, Utilities.PduDeviceType pduType) {
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		VariableBinding[] varbinds = null;

		// Each device type picks its own request: standard system MIB objects, the model and
		// friendly name, and for most types the per-phase readings of one controller or sensor
		// row.
		switch (pduType) {
			case RCX_IEC_TYPE:
				// IEC and DELTA rows are addressed with proxyIndex as given; proxyIndex 2 turns
				// the IEC phase A active power column into that column followed by ".2".
				varbinds = new VariableBinding[] {
						SnmpApiConstants.VB_SYSDESC_INSTANCE,
						SnmpApiConstants.VB_SYSNAME_INSTANCE,
						SnmpApiConstants.VB_SYSCONTACT_INSTANCE,
						SnmpApiConstants.VB_SYSLOCATION_INSTANCE,
						new VariableBinding(new OID(OID_MODEL_STR)),
						new VariableBinding(new OID(OID_FRIENDLY_NAME_STR)),
						new VariableBinding(new OID(OID_FIRMWARE_VERSION_STR)),
						new VariableBinding(new OID(OID_IEC_PHASE_A_ACTIVE_POWER_STR + "." + proxyIndex)),
						new VariableBinding(new OID(OID_IEC_PHASE_B_ACTIVE_POWER_STR + "." + proxyIndex)),
						new VariableBinding(new OID(OID_IEC_PHASE_C_ACTIVE_POWER_STR + "." + proxyIndex)),
						new VariableBinding(new OID(OID_IEC_PHASE_A_APPARENT_POWER_STR + "." + proxyIndex)),
						new VariableBinding(new OID(OID_IEC_PHASE_B_APPARENT_POWER_STR + "." + proxyIndex)),
						new VariableBinding(new OID(OID_IEC_PHASE_C_APPARENT_POWER_STR + "." + proxyIndex)),
						new VariableBinding(new OID(OID_IEC_PHASE_A_CURRENT_STR + "." + proxyIndex)),
						new VariableBinding(new OID(OID_IEC_PHASE_B_CURRENT_STR + "." + proxyIndex)),
						new VariableBinding(new OID(OID_IEC_PHASE_C_CURRENT_STR + "." + proxyIndex))
						};
				break;
			case RCX_DELTA_TYPE:
				varbinds = new VariableBinding[] {
						SnmpApiConstants.VB_SYSDESC_INSTANCE,
						SnmpApiConstants.VB_SYSNAME_INSTANCE,
						SnmpApiConstants.VB_SYSCONTACT_INSTANCE,
						SnmpApiConstants.VB_SYSLOCATION_INSTANCE,
						new VariableBinding(new OID(OID_MODEL_STR)), 
						new VariableBinding(new OID(OID_FRIENDLY_NAME_STR)),
						new VariableBinding(new OID(OID_FIRMWARE_VERSION_STR)),
						new VariableBinding(new OID(OID_DELTA_PHASE_A_ACTIVE_POWER_STR + "." + proxyIndex)),
						new VariableBinding(new OID(OID_DELTA_PHASE_B_ACTIVE_POWER_STR + "." + proxyIndex)),
						new VariableBinding(new OID(OID_DELTA_PHASE_C_ACTIVE_POWER_STR + "." + proxyIndex)),
						new VariableBinding(new OID(OID_DELTA_PHASE_A_APPARENT_POWER_STR + "." + proxyIndex)),
						new VariableBinding(new OID(OID_DELTA_PHASE_B_APPARENT_POWER_STR + "." + proxyIndex)),
						new VariableBinding(new OID(OID_DELTA_PHASE_C_APPARENT_POWER_STR + "." + proxyIndex)),
						new VariableBinding(new OID(OID_DELTA_PHASE_A_CURRENT_STR + "." + proxyIndex)),
						new VariableBinding(new OID(OID_DELTA_PHASE_B_CURRENT_STR + "." + proxyIndex)),
						new VariableBinding(new OID(OID_DELTA_PHASE_C_CURRENT_STR + "." + proxyIndex))
						};
				break;
			case RSS_POW3CH_TYPE:
				// POW3CH rows use a shifted index: proxyIndex 1 and 2 both give row 1, 3 gives row
				// 2, and 5 gives row 4.
				int tableIndex;
				if (proxyIndex == 1)
					tableIndex = 1;
				else
					tableIndex = (proxyIndex-1);
				// Unlike the controller types, this set reads the POW3CH unit name for the row and
				// asks for no firmware version.
				varbinds = new VariableBinding[] {
                        SnmpApiConstants.VB_SYSDESC_INSTANCE,
                        SnmpApiConstants.VB_SYSNAME_INSTANCE,
                        SnmpApiConstants.VB_SYSCONTACT_INSTANCE,
                        SnmpApiConstants.VB_SYSLOCATION_INSTANCE,
                        new VariableBinding(new OID(OID_MODEL_STR)),
                        new VariableBinding(new OID(OID_FRIENDLY_NAME_STR)),
                        new VariableBinding(new OID(OID_POW3CH_UNIT_NAME_STR + "." + tableIndex)),
                        new VariableBinding(new OID(OID_POW3CH_PHASE_A_ACTIVE_POWER_STR + "." + tableIndex)),
                        new VariableBinding(new OID(OID_POW3CH_PHASE_B_ACTIVE_POWER_STR + "." + tableIndex)),
                        new VariableBinding(new OID(OID_POW3CH_PHASE_C_ACTIVE_POWER_STR + "." + tableIndex)),
                        new VariableBinding(new OID(OID_POW3CH_PHASE_A_APPARENT_POWER_STR + "." + tableIndex)),
                        new VariableBinding(new OID(OID_POW3CH_PHASE_B_APPARENT_POWER_STR + "." + tableIndex)),
                        new VariableBinding(new OID(OID_POW3CH_PHASE_C_APPARENT_POWER_STR + "." + tableIndex)),
                        new VariableBinding(new OID(OID_POW3CH_PHASE_A_CURRENT_STR + "." + tableIndex)),
                        new VariableBinding(new OID(OID_POW3CH_PHASE_B_CURRENT_STR + "." + tableIndex)),
                        new VariableBinding(new OID(OID_POW3CH_PHASE_C_CURRENT_STR + "." + tableIndex))
                        };
				break;
            case RS_MINI_TYPE:
                // RS_MINI gets identity data only, with no per-phase readings.
                varbinds = new VariableBinding[] {
                        SnmpApiConstants.VB_SYSDESC_INSTANCE,
                        SnmpApiConstants.VB_SYSNAME_INSTANCE,
                        SnmpApiConstants.VB_SYSCONTACT_INSTANCE,
                        SnmpApiConstants.VB_SYSLOCATION_INSTANCE,
                        new VariableBinding(new OID(OID_MODEL_STR)),
                        new VariableBinding(new OID(OID_FRIENDLY_NAME_STR)),
                        new VariableBinding(new OID(OID_FIRMWARE_VERSION_STR)) 
                        };
                break;			
			// UNKNOWN and every other unhandled type return null before any request is sent.
			case UNKNOWN:
				log.error("Geist PDU device type is UNKNOWN.  Unable to perform data collection.");
				return null;
			default:
				log.error("Unsupported Geist PDU device type encountered, pduType= " + pduType);
				return null;
		}
		Map<String, String> values = null;
		try {
			// The exception is only logged, so a failed collection returns null, the same value as
			// an unsupported device type.
			values = m_snmpUtils.collectScalarData(ipAddress, credentials, varbinds, s_varbindToNameMapping, PDU.GET, true);
		} catch (SnmpProtocolException e) {
			log.info("collectUnitLevelData: Data collection failed, reason: " + e.getLocalizedMessage());
		}
		return values;
	}

	/**
	 * Geist Outlets data collection.
	 * 
	 * @param ipAddress - device IP address
	 * @param credentials - device SNMP credentials
	 * @return Outlets - outlets information container
	 */
	Outlets getOutlets(String ipAddress, Credentials credentials) {
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());

		// Without a session, neither a target nor a table walker can be built.
		if (m_snmpSession == null) {
			log.fatal("SNMP session not available!!!");
			return null;
		}

		if (log.isDebugEnabled())
			log.debug("getOutlets: collecting outlet info for " + ipAddress);

		// Created before any request, so the method returns an empty container when the walk
		// yields no usable rows.
		Outlets outlets = new Outlets();

		Target target = SnmpUtils.credentialsToTarget(m_snmpSession, credentials, ipAddress);
		// This downgrades a v2c target to SNMPv1 for the table walk only. setOutletState builds its
		// own target without this step.
		if (target.getVersion() == SnmpConstants.version2c) {
			if (log.isDebugEnabled())
				log.debug("getOutlets: override v2 w/ v1 flag is enabled, switching SNMP version from SNMPv2 to SNMPv1");

			target.setVersion(SnmpConstants.version1);
		}
		// Read timeout and retries are applied after the version change and cover every request of
		// the walk.
		SnmpUtils.setTargetTimeoutAndRetries(target, SnmpApiConstants.RequestType.SNMP_READ);

		// Copies of the column OIDs, rather than the static bindings' own OID objects, are handed
		// to the table walker.
		OID targetPDUOutletIndex = new OID(VB_OUTLET_INDEX.getOid());
		OID targetPDUOutletName = new OID(VB_OUTLET_NAME.getOid());
		OID targetPDUOutletCurrent = new OID(VB_OUTLET_CURRENT.getOid());
		OID targetPDUOutletStatus = new OID(VB_OUTLET_STATUS.getOid());
		OID targetPDUOutletPower = new OID(VB_OUTLET_POWER.getOid());
		OID targetPDUOutletKwh = new OID(VB_OUTLET_KWH.getOid());
		
		// With TableUtils the lower bound is exclusive, so the first row that can be returned is
		// index 1.
		OID lower =  new OID(new int[]{ 0 });   // lower bound
	
		// The counts are read before the walk because they set its upper bound.
		Map<String, String> outletvalues = getOutletCount(ipAddress, credentials);
		// When both counts are missing, nothing can bound the walk, so null is returned and no
		// walk is made.
		if(outletvalues.get(KEY_OUTLET_COUNT) == null && outletvalues.get(KEY_CTRL_OUTPUT_COUNT) == null){
			log.info("getOutlets: Failed to Get Number of Outlets");
			return null;
		}
		//Get number of Outlets, limited by the number of output controllers when that is smaller
		int numOutlets = 0;
		// An unparseable outletCount is logged and left at 0, which lets the controller count take
		// over below.
		if(outletvalues.get(KEY_OUTLET_COUNT) != null){
			try{
				numOutlets = Integer.parseInt(outletvalues.get(KEY_OUTLET_COUNT));
			}catch(NumberFormatException nfe){
				log.info("getOutlets: NumberFormatException getting " + KEY_OUTLET_COUNT + nfe.getMessage());
			}			
		}
		if(outletvalues.get(KEY_CTRL_OUTPUT_COUNT) != null){
			int numOutputCntrlrs = 0;
			try{
				numOutputCntrlrs = Integer.parseInt(outletvalues.get(KEY_CTRL_OUTPUT_COUNT));
			}catch(NumberFormatException nfe){
				log.info("getOutlets: NumberFormatException getting " + KEY_CTRL_OUTPUT_COUNT + nfe.getMessage());
			}
			// Worked cases: outletCount 8 with ctrlOutputCount 6 gives 6; outletCount 0 with
			// ctrlOutputCount 4 gives 4; outletCount 8 with ctrlOutputCount 0 gives 8.
			if(numOutlets == 0){
				numOutlets = numOutputCntrlrs;
			}else{
				if(numOutputCntrlrs > 0 && numOutputCntrlrs < numOutlets)
					numOutlets = numOutputCntrlrs;
			}
		}
		
		// The upper bound is inclusive, so with numOutlets 6 the walk covers row indices 1 to 6.
		OID upper = new OID(new int[]{ numOutlets });  // upper bound of the tables OID

		TableUtils walker = SnmpUtils.getTableWalker(m_snmpSession);
		// One list element per row, each expected to be a TableEvent holding the six requested
		// columns for that row.
		List<?> results = walker.getTable(target, new OID[] {targetPDUOutletIndex, targetPDUOutletName, targetPDUOutletCurrent, targetPDUOutletStatus, targetPDUOutletPower, targetPDUOutletKwh }, lower, upper);
		if (results != null && results.size() > 0) {
			if (log.isDebugEnabled())
				log.debug("getOutlets: results from getTable() are not null, results.size()=" + results.size());

			int tableEventCount = 0;
			// outletIndex counts every list element, skipped ones included, and becomes the outlet
			// ordinal and label; it is never read from the ctrlOutletIndex column.
			int outletIndex = 0;
			for (Object obj : results) {
				outletIndex++;
				if (!(obj instanceof TableEvent))
					continue;

				tableEventCount++;

				TableEvent event = (TableEvent)obj;
				// A failed row is dropped but still uses up an ordinal, so later outlets keep
				// their position numbers.
				if (event.getStatus() != TableEvent.STATUS_OK) {
					log.info("getOutlets: skipping TableEvent " + tableEventCount + ", status: " + event.getStatus() + 
							", errorMsg: " + event.getErrorMessage());
					continue;
				}
				// A row event without columns is dropped in the same way and produces no Outlet.
				VariableBinding[] varBinds = event.getColumns();
				if (varBinds == null) {
					log.warn("No VariableBindings received for Table query");
					continue;
				}
				if (log.isDebugEnabled())
					log.debug("getOutlets: TableEvent " + tableEventCount + " has " + varBinds.length + " variable bindings");

				// Each reading stays null unless its column arrives with a usable value, and a
				// null reading produces no meter.
				String outletName = null;
				String outletStatus = null;
				Double outletCurrent = null;
				Double outletPower = null;
				Double outletKwh = null;

				for (VariableBinding vb : varBinds) {
					if (vb == null) {
						log.warn("getOutlets: skipping NULL varbind...");
						continue;
					}
					// Exception varbinds, such as a missing instance, carry no reading, so that
					// column is treated as absent for this row.
					if (vb.isException()) {
						log.info("getOutlets: skipping varbind in EXCEPTION state...");
						continue;
					}
					if (vb.getOid() == null) {
						log.error("getOutlets: variable binding missing oid!!!");
						continue;
					}
					if (vb.getVariable() == null) {
						log.error("getOutlets: variable binding for oid " + vb.getOid() + " missing variable!!!");
						continue;
					}

					// Columns are told apart by OID prefix, because each returned OID is the
					// column OID plus the row index; the index column matches none of these
					// branches.
					if (vb.getOid().startsWith(VB_OUTLET_NAME.getOid())) {
						Variable variable = vb.getVariable();
						if (variable != null && variable.toString() != null && variable.toString().length() > 0) {
							outletName = variable.toString();
						}
					}
					else if (vb.getOid().startsWith(VB_OUTLET_CURRENT.getOid())) {
						Variable variable = vb.getVariable();
						if (variable != null) {
							// ctrlOutletDeciAmps is in tenths of an amp, so a raw 25 becomes 2.5.
							outletCurrent = Double.parseDouble(variable.toString()) / 10;
						}
					}
					else if (vb.getOid().startsWith(VB_OUTLET_STATUS.getOid())) {
						Variable variable = vb.getVariable();
						if (variable != null && variable.toString() != null && variable.toString().length() > 0) {
							outletStatus = variable.toString();
						}
					}
					else if (vb.getOid().startsWith(VB_OUTLET_POWER.getOid())) {
						Variable variable = vb.getVariable();
						if (variable != null) {
							try{
								// A parse failure leaves the power reading null, so no active
								// power meter is added for this outlet.
								outletPower = Double.parseDouble(variable.toString());
							}catch(NumberFormatException nfe){
								log.info("NumberFormatException converting outlet power from "
										+ variable.toString() + " to Double. Outlet index: " + outletIndex + ". " + nfe.getMessage());
							}
						}
					}
					else if (vb.getOid().startsWith(VB_OUTLET_KWH.getOid())) {
						Variable variable = vb.getVariable();
						if (variable != null) {
							try{
								// Same handling for energy: an unparseable value means no
								// watt-hours meter for this outlet.
								outletKwh = Double.parseDouble(variable.toString());
							}catch(NumberFormatException nfe){
								log.info("NumberFormatException converting outlet Kwh from "
										+ variable.toString() + " to Double. Outlet index: " + outletIndex + ". " + nfe.getMessage());
							}
						}
					}
				}

				Outlet outlet = new Outlet();
				// The label is "O" plus the ordinal, for example O3 for the third list element.
				outlet.setOrdinal(outletIndex);
				outlet.setLabel("O" + outletIndex);
				outlet.setName(outletName);
				
				OutletSensors sensors = new OutletSensors();
				SwitchStateSensor sensor = new SwitchStateSensor();
				if (log.isDebugEnabled()) {
					log.debug("getOutlets: we have outlet state: ");
				}
				// The sensor is marked available even when the status column is missing for this
				// row.
				sensor.setAvailable(true);
				// Specific Possible States needs to be set since states 0 and 1 are not 1 to 1 mapping with
				// closed and open, respectively.
				PossibleStates pStates = new PossibleStates();
				pStates.addPossibleState("OPEN");
				pStates.addPossibleState("CLOSE");
				sensor.setPossibleStates(pStates);
				
				// Only "1" and "0" are mapped; any other status, or none, leaves the state unset.
				if ("1".equals(outletStatus)) {
					sensor.setState(SensorStateType.CLOSED);
				} else if ("0".equals(outletStatus)) {
					sensor.setState(SensorStateType.OPEN);
				}
				
				sensors.setSwitchStateSensor(sensor);
				
				OutletMeters outletMeters = new OutletMeters();
				// Negative readings are dropped along with missing ones, so an outlet may carry
				// any subset of the three meters.
				if (outletCurrent != null && outletCurrent >= 0) {
					CurrentMeter meter = PduDescriptorHelper.createCurrentMeter();
					ReadingValue rValue = new ReadingValue();
					rValue.setValue(outletCurrent);
					meter.addReadingValues(rValue);
					outletMeters.setCurrentMeter(meter);
				}
				if (outletPower != null && outletPower >= 0) {
					ActivePowerMeter actvPwrMeter = createOutletActivePowerMeter();
					actvPwrMeter.setAvailable(true);
					ReadingValue rValue = new ReadingValue();
					rValue.setValue(outletPower);
					actvPwrMeter.addReadingValues(rValue);
					outletMeters.setActivePowerMeter(actvPwrMeter);
				}
				if (outletKwh != null && outletKwh >= 0) {
					WattHoursMeter whMeter = createOutletWattHoursMeter();
					whMeter.setAvailable(true);
					ReadingValue rValue = new ReadingValue();
					// Readings arrive in kWh and the meter is in WH, so 1.5 becomes 1500.0.
					rValue.setValue(outletKwh * 1000);
					whMeter.addReadingValues(rValue);
					outletMeters.setWattHoursMeter(whMeter);
				}
				// Meters and sensors are attached even when empty, so every added Outlet has both
				// containers.
				outlet.setMeters(outletMeters);
				outlet.setSensors(sensors);				
				outlets.addOutlet(outlet);
			}
		}
		else
			log.warn("Table query response: returned null results");

		if (log.isDebugEnabled())
			log.debug("getOutlets: collected outlet info for " + outlets.getOutletCount() + " outlets");

		// Rows that failed are simply absent, so the count logged here can be lower than
		// numOutlets.
		return outlets;
	}
	
	/**
	 * An empty outlet active power meter, with the decimal digits the outlet readings take.
	 */
	static ActivePowerMeter createOutletActivePowerMeter() {
		// Two decimal digits and no unit set here, unlike the watt-hours meter.
		ActivePowerMeter meter = new ActivePowerMeter();
		meter.setDecimalDigits(2);
		return meter;
	}

	/**
	 * An empty outlet watt-hours meter in WH, with the decimal digits the outlet readings take.
	 */
	static WattHoursMeter createOutletWattHoursMeter() {
		WattHoursMeter meter = new WattHoursMeter();
		meter.setDecimalDigits(2);
		// WH matches the kWh times 1000 conversion done in getOutlets.
		meter.setUnit(MeterReadingUnit.WH);
		return meter;
	}

	/**
	 * 
	 * Send command to the remote device to turn ON or OFF or Rebooting the outlet.
	 * 
	 * @param ipAddress - device IP address
	 * @param outletId - ordinal of outlet
	 * @param credentials - device SNMP credentials
	 * @param requestedState - the new state used to set for ctrlOutletStatus
	 * @throws UnknownHostException if host can't be resolved to IP address
	 * @throws SnmpProtocolException if SNMP action fails
	 */
	public synchronized void setOutletState(String ipAddress,
											int outletId,
											Credentials credentials,
											int requestedState) throws UnknownHostException, SnmpProtocolException {
	  	ThreadLogger log = ThreadLogger.getLogger(this.getClass());
	  	
	  	// This Integer32 is the value written to the agent, because the private overload sends the
	  	// variable carried in the varbind. The expected values are the REQ_OUTLET_CONTROL_ACTION_*
	  	// constants.
	  	Variable variable = new Integer32(requestedState);
		if (log.isDebugEnabled()) {
			log.debug("setOutletState: Integer32 variable value= " + variable.toString());
		}
	  	
	  	// Column OID only; the private overload appends outletId to address the single outlet row.
	  	OID outletStatusOID = new OID(VB_OUTLET_STATUS.getOid());	
		// The private overload takes its arguments in a different order: credentials first, then
		// the varbind, then the outlet id.
		setOutletState(ipAddress, credentials, new VariableBinding(outletStatusOID,variable), outletId, requestedState);
	}

	
	
	/**
	 * Send state information to remote device.
	 * 
	 * @param ipAddress - device IP address
	 * @param credentials - device SNMP credentials
	 * @param varbind - outlet varbind
	 * @param outletId - ordinal of outlet
	 * @param requestedState - the requested state
	 * @throws UnknownHostException if host can't be resolved to IP address
	 * @throws SnmpProtocolException if SNMP action fails
	 */
	private synchronized void setOutletState(String ipAddress, Credentials credentials, VariableBinding varbind, int outletId, int requestedState) throws UnknownHostException, SnmpProtocolException {
		ThreadLogger log = ThreadLogger.getLogger(this.getClass());
		// Both shared fields are reset first, so an outcome left over from an earlier call cannot
		// leak into this one.
		m_errorMessage = null;
		m_responseReceived = false;

		// A fresh monitor for each call; the listener closes over it and over this instance's two
		// shared fields.
		final Object syncObj = new Object();
		if (log.isTraceEnabled())
			log.trace("setOutletState: ipAddress=" + ipAddress + " outletId=" + outletId + " requestedState=" + requestedState);
	
		
		/*
		 * Anonymous ResponseListener class used to perform set
		 */
		ResponseListener listener = new ResponseListener() {
			@Override
			public void onResponse(final ResponseEvent event) {

				// The listener logs under the SnmpUtils logger, not this class's.
				ThreadLogger log = ThreadLogger.getLogger(SnmpUtils.class);
				if (log.isTraceEnabled())
					log.trace("onResponse(set): inside onResponse()...");

				// A null response is how the listener learns of a timed-out or failed request; the
				// event's error, when present, supplies the message.
				PDU responsePDU = event.getResponse();
				if (responsePDU == null) {
					if (event.getError() == null) {
						log.error("onResponse: response PDU is null but no error associated with ResponseEvent, mapping error to SNMP_ERROR_TIMEOUT");
						m_errorMessage = "SNMP_ERROR_TIMEOUT";
					}
					else {
						log.error("onResponse: ResponseEvent has an associated error, text: " + event.getError().getMessage(), event.getError());
						m_errorMessage = event.getError().getMessage();
					}
				}
				else {
					// A non-zero error status takes precedence over anything in the varbinds.
					if (responsePDU.getErrorStatus() != PDU.noError) {
						log.error("onResponse: response PDU error status: " + responsePDU.getErrorStatus() + ", responsePDU OIDs: " + responsePDU.getVariableBindings());
						m_errorMessage = SnmpErrorUtils.getPduErrorMessage(responsePDU.getErrorStatus());
					}
					else if (responsePDU.getType() != PDU.REPORT) {

						if (log.isTraceEnabled())
							log.trace("onResponse(set): Received PDU SET response: " + responsePDU);
						
						// Only the first exception varbind, such as noSuchObject, is mapped to a
						// message; the loop stops there.
						for (VariableBinding vb : responsePDU.toArray()) {
							if (vb.isException()) {
								m_errorMessage = SnmpErrorUtils.mapASNSyntaxIdentifierToSnmpErrorMessage(vb.getSyntax());
								break;
							}
						}
					}
					else {
						if (log.isTraceEnabled()) {
							log.trace("onResponse: Received PDU REPORT: " + responsePDU);
						}
						// A REPORT PDU is handled as an SNMPv3 failure and mapped to a message of
						// its own.
						m_errorMessage = SnmpErrorUtils.getSnmpv3ReportErrorMessage(responsePDU);
					}
				}
				// notifyAll must hold the same monitor the sender waits on. It runs on every path,
				// so the sender wakes as soon as any outcome is recorded. The flag is set under that
				// monitor after the message, so an event carrying only an error still counts as a
				// response and keeps its own message instead of the timeout text.
				synchronized (syncObj) { // allow target thread to awaken
					m_responseReceived = true;
					syncObj.notifyAll();
				}
			}
		};

    	try {
			// Resolving the host first turns an unknown name into an UnknownHostException before
			// any target or PDU is built.
			InetAddress.getByName(ipAddress).getHostAddress();
		}
		catch(UnknownHostException e) {
			log.error("Unable to resolve IP address " + ipAddress);
			throw e;
		}
		
    	Target target = SnmpUtils.credentialsToTarget(m_snmpSession, credentials, ipAddress);
		// Write timeouts and retries apply here, and they also size the wait below.
		SnmpUtils.setTargetTimeoutAndRetries(target, SnmpApiConstants.RequestType.SNMP_WRITE);
    	
		Variable variable = new Integer32(requestedState);

		if (log.isTraceEnabled()) {
			log.trace("setOutletState: Integer32 variable value= " + variable.toString());
		}
								
		// The row OID is the column plus the ordinal, so ctrlOutletStatus with outletId 3 becomes
		// 1.3.6.1.4.1.21239.2.16.1.3.3.
		OID oid = new OID(varbind.getOid().toString() + "." + String.valueOf(outletId)); 
		// createPDU chooses the PDU class that matches the target's SNMP version, for example a
		// scoped PDU for SNMPv3.
		PDU pdu = DefaultPDUFactory.createPDU(target, PDU.SET);
		// The value sent is the variable carried in the caller's varbind.
		pdu.add(new VariableBinding(oid, varbind.getVariable()));
		
		try {
			// The monitor is held from the send, so the listener's notifyAll cannot come before
			// the wait has begun.
			synchronized (syncObj) {
				m_snmpSession.send(pdu, target, null, listener);
				
				if (log.isTraceEnabled())
					log.trace("setOutletState: back from sending PDU request, sleeping for max of " + (target.getTimeout() * (target.getRetries() + 1)) + "ms to allow time for target to respond...");
				
				// The wait covers the timeout of every attempt and may end early on notify; with a
				// 5000 ms timeout and 1 retry the cap is 10000 ms.
				syncObj.wait(target.getTimeout() * (target.getRetries() + 1)); // wait for the timeout of every attempt

				if (!m_responseReceived) // if no response, then timeout occurred
					m_errorMessage = "SNMP_ERROR_TIMEOUT";
			}

			// Cancel removes the pending request, so a late response is not delivered to the
			// listener once this call has moved on.
			m_snmpSession.cancel(pdu, listener);
			
		} catch (IOException e) {
			// A send failure and an interrupt both become the error message, so either one ends in
			// SnmpProtocolException below.
			log.error("Failed to send PDU, reason: " + e.getLocalizedMessage());
			m_errorMessage = e.getLocalizedMessage();
		} catch (InterruptedException e) {
			log.info("Interrupted while waiting for response: ", e);
			m_errorMessage = e.getLocalizedMessage();
		}
		// Success means m_errorMessage stayed null through the listener, the wait and the
		// exception handlers.
		if (m_errorMessage == null) {
			log.info("SNMP set succeeded on " + ipAddress + " for OID " + oid.toString());
		}
		else {
			log.info("SNMP set failed on " + ipAddress + " for OID " + oid.toString() + ", reason: " + m_errorMessage);
			throw new SnmpProtocolException(m_errorMessage);
		}				
	}
	
	/**
	 * Set the new name for the specified outlet.
	 * @param ipAddress   The address of the agent.
	 * @param outletId Outlet ordinal position
	 * @param credentials Credentials for the agent.
	 * @param outletName New name for the outlet.
	 * @throws SnmpProtocolException if SNMP action fails
	 * @throws UnknownHostException if host can't be resolved to IP address
	 * @return True if the outlet name was updated; otherwise, false.
	 */
	public boolean setOutletName(String ipAddress, int outletId, Credentials credentials, String outletName) throws SnmpProtocolException, UnknownHostException {
    	ThreadLogger log = ThreadLogger.getLogger(this.getClass());
    	if (log.isDebugEnabled())
			log.debug("setOutletName: setting outlet {0,Number} name to \"{1}\" on pdu {2}", new Object[] { Integer.valueOf(outletId), outletName, ipAddress });
    	
    	OID outletNameOid = new OID(VB_OUTLET_NAME.getOid());
    	// append returns the extended OID, so the result must be reassigned; outletId 4 gives the
    	// name column followed by ".4".
    	outletNameOid = outletNameOid.append(outletId);
    			
		if (log.isDebugEnabled())
			log.debug("setOutletName: using OID {0} as set target", new Object[] { outletNameOid });
		
    	// This object is also the reference value for the read-back comparison below.
    	OctetString variable = new OctetString(outletName);

		if (log.isDebugEnabled())
			log.debug("setOutletName: OctetString is \"{0}\"", new Object[] { variable.toString() });
		
    	try {

    		if(log.isTraceEnabled()) log.trace("Sending SNMP set to agent {0} target {1} value {2}", new Object[] { ipAddress, outletNameOid, variable });
						
    		// A failing set throws out of the try block and skips both the pause and the
    		// read-back.
    		m_snmpUtils.setOidValue(ipAddress, credentials, outletNameOid, variable);

			// sleep 500ms between set/get
			try {
				// The pause comes before the read-back; an interrupt only shortens it, and
				// verification still runs.
				Thread.sleep(500);
			}
			catch (InterruptedException e) {
				log.warn("Thread interrupted during sleep between set and get operations");
			}
    		// The read-back targets the same row OID that was just set.
    		Variable var = m_snmpUtils.getOidValue(ipAddress, credentials, outletNameOid, outletNameOid.size());
    		
    		if(var != null){
    			
    			// An exact match means the agent stored the name exactly as requested.
    			if(var.equals(variable)){
    				return true;
    			}
    			
    			/* if the exact comparison fails, check whether the agent returned the value padded with spaces
    			 */
    			if (log.isTraceEnabled()) {
					log.trace("The resulting octet string did not validate, attempting padding validation if the return variable is an octet string");
					log.trace("The returned variable is type {1} ({0,Number}) with a value of \"{2}\"", new Object[] { Integer.valueOf(var.getSyntax()), var.getSyntaxString(), var.toString() });
				}
        		
                // the agent may have padded the value
                if(var.getSyntax() == SMIConstants.SYNTAX_OCTET_STRING){
                	OctetString returnedName = (OctetString) var;
                	// Padding check: a requested "Rack" of 4 octets against an 8-octet reply is
                	// compared with "Rack" followed by 4 spaces.
                	if(returnedName.length() > variable.length()){
                		StringBuilder paddedName = new StringBuilder(returnedName.length()).append(outletName);
                		for(int i = variable.length(); i < returnedName.length(); i++){
                			paddedName.append(' ');
                		}
                		if(var.equals(new OctetString(paddedName.toString()))){
                			return true;
                		}
                	}
                } 
                
                // A mismatch is logged with both values and falls through to return false.
                log.warn("Attempted to set the outlet name for {0} with outletId({1,Number}) which corresponds to OID({2}); requested name = \"{3}\" but the agent is reporting \"{4}\"", 
    					new Object[] { ipAddress, Integer.valueOf(outletId), outletNameOid, outletName, var });
                    
                
    		}else{
    			// A null read-back also ends in false, after logging the row OID.
    			log.warn("Attemped to set the outlet name for {0} with outletId({1,Number}) which corresponds to OID({2}); the remote agent did not return value", new Object[] { ipAddress, Integer.valueOf(outletId), outletNameOid });
    			
   			}
						
    	}catch(SnmpProtocolException ex){
    		// Both exception types are logged and turned into a false result here instead of being
    		// passed on to the caller.
    		log.warn("An error occurred setting the outlet name for {0}, error {1}", new Object[] { ipAddress, ex.getMessage() });
    		if(log.isTraceEnabled()) log.trace(ex.getMessage(), ex);
    	} catch (UnknownHostException ex) {
    		log.warn("An error occurred setting the outlet name for {0}, error {1}", new Object[] { ipAddress, ex.getMessage() });
    		if(log.isTraceEnabled()) log.trace(ex.getMessage(), ex);
		}
                
		// Reached on a mismatch, a missing read-back, or a caught failure.
		return false;
	}

}
