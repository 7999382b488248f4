// Stand-in for the Polaris host API: the base of a plug-in's SNMP metadata writer.
package com.cydavik.polaris.plugins.utils;

import com.cydavik.polaris.plugins.pdu.api.PluginApiActionException;
import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;

/**
 * Keeps the SNMP helper and log category the plug-in hands in.
 */
public abstract class AbstractSnmpMetaData {
	protected final SnmpUtils m_snmpUtils;
	protected final String m_logCategory;

	protected AbstractSnmpMetaData(SnmpUtils snmpUtils, String logCategory) {
		m_snmpUtils = snmpUtils;
		m_logCategory = logCategory;
	}

	public abstract void setPduName(Identity id, String pduName)
			throws PluginApiPersistenceException, PluginApiActionException;

	public abstract boolean setOutletName(Identity id, int outlet, String outletName)
			throws PluginApiPersistenceException, PluginApiActionException;
}
