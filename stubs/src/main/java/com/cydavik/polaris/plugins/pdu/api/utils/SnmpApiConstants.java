// Stand-in for the Polaris host API: SNMP constants shared by the plug-ins.
package com.cydavik.polaris.plugins.pdu.api.utils;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class SnmpApiConstants {
	public enum RequestType { SNMP_READ, SNMP_WRITE }

	/** The .0 instances of the MIB-2 system group. */
	public static final VariableBinding VB_SYSDESC_INSTANCE = new VariableBinding(new OID("1.3.6.1.2.1.1.1.0"));
	public static final VariableBinding VB_SYSOBJECTID_INSTANCE = new VariableBinding(new OID("1.3.6.1.2.1.1.2.0"));
	public static final VariableBinding VB_SYSCONTACT_INSTANCE = new VariableBinding(new OID("1.3.6.1.2.1.1.4.0"));
	public static final VariableBinding VB_SYSNAME_INSTANCE = new VariableBinding(new OID("1.3.6.1.2.1.1.5.0"));
	public static final VariableBinding VB_SYSLOCATION_INSTANCE = new VariableBinding(new OID("1.3.6.1.2.1.1.6.0"));
}
