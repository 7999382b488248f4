/*
 * Carries out an outlet power action on a PDU over SNMP. doOutletStateChange resolves the PDU's IP
 * address from the identity, checks the outlet number, takes SNMPv3 credentials or falls back to
 * plain SNMP ones, maps the requested action code to the device's control value, and sends it
 * through a new GeistDataCollector. Validation problems surface as IllegalArgumentException,
 * credential problems as PluginApiPersistenceException, and failures of the send as
 * PluginApiActionException.
 */
package com.cydavik.polaris.plugins.pdu.geist.v3;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.plugins.pdu.api.AbstractAccountFactory;
import com.cydavik.polaris.plugins.pdu.api.AbstractIdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.AccountFactory;
import com.cydavik.polaris.plugins.pdu.api.AccountFactory.AccountType;
import com.cydavik.polaris.plugins.pdu.api.PluginApiActionException;
import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpProtocolException;
import com.cydavik.polaris.plugins.pdu.core.IPduPowerControl;

import java.net.UnknownHostException;

public class PowerControl implements IPduPowerControl {

	
    /**
     *
     * Change the outlet power state using a SNMP interface
     * 
     * @param id
     *            Resolved identity of PDU
     * @param outletId
     *            	Outlet id.
     * @param requestedAction
     *            Requested outlet power state change
     * @throws PluginApiActionException
     *             upon failure to perform action on PDU
     * @throws PluginApiPersistenceException
     *             upon failure to retrieve credentials
     */
	public void doOutletStateChange(final Identity id, final int outletId, final int requestedAction)
			throws PluginApiPersistenceException, PluginApiActionException {
		// Pushed outside the try so the finally block pops it exactly once, whichever way the
		// method exits.
		ThreadLogger.pushPrefix(Utilities.LOG4J_CATEGORY);
		try {
			ThreadLogger log = ThreadLogger.getLogger(this.getClass());

			if (log.isDebugEnabled()) {
				log.debug("doOutletStateChange: identity=" + id
					+ ", outletId=" + outletId + ", requestedState="
					+ requestedAction);
			}

			String ip = AbstractIdentityFactory.getInstance().getIpAddress(id);

			// The IP is checked before the outlet range, so an unresolvable identity fails first
			// even with a bad outlet number.
			if (ip == null) {
				throw new IllegalArgumentException(
					"doOutletStateChange: Failed to retrieve IP address of target PDU");
			}

			// Accepts outlets 1 to 99 only, the same range MetaData.setOutletName enforces.
			if (outletId <= 0 || outletId >= 100) {
				throw new IllegalArgumentException(
						"doOutletStateChange: Specified outlet id (" + outletId + ") is not supported");
			}

			/*
			 * Use SNMP v3 credentials if available
			 */
			AccountFactory accountFactory = AbstractAccountFactory.getInstance();

			Credentials snmpCredentials = null;
			// The plain SNMP account is consulted only when no SNMPv3 credentials exist for this
			// identity.
			try {
				snmpCredentials = accountFactory.getCredentials(AccountType.SNMPV3, id);
				if (snmpCredentials == null) {
					snmpCredentials = accountFactory
						.getCredentials(AccountType.SNMP, id);
				}
			} catch (PluginApiPersistenceException e) {
				// Logged, then rethrown as a new PluginApiPersistenceException that carries the
				// original as its cause.
				log.error("doOutletStateChange: PluginApiPersistenceException while attempting to retreive PDU " + AccountType.SNMP + " credentials", e);
				throw new PluginApiPersistenceException(e.getMessage(), e);
			}

	    	// Reached when neither account type has credentials, which is also reported as a
	    	// persistence failure.
	    	if (snmpCredentials == null) {
	    		log.error("doOutletStateChange: Failed to perform poll of system " + id.toString() + " reason: Failed to retrieve credentials");
	    		throw new PluginApiPersistenceException("Failed to retrieve credentials for " + ip);
	    	}

    		log.info("doOutletStateChange: successfully retrieved credentials for system " + id.toString());
	    	// Stays 0 when requestedAction is not 0, 1 or 2, because the switch has no default
	    	// case, and that 0 is what setOutletState then receives.
	    	int geistRequestedState = 0;
	    	
	    	// Map the requested state to the Geist outlet control value
	    	switch (requestedAction) {
	    	// Mapping: requested 0 is sent as off (3), 1 as on (1), and 2 as reboot (5).
	    	case 0:
	    		geistRequestedState = GeistDataCollector.REQ_OUTLET_CONTROL_ACTION_OFF;
	    	 	break;
	    	case 1:
	    		geistRequestedState = GeistDataCollector.REQ_OUTLET_CONTROL_ACTION_ON;
	    		break;
	    	case 2:
	    		geistRequestedState = GeistDataCollector.REQ_OUTLET_CONTROL_ACTION_REBOOT;
	    		break;
	    	}
			
			try {
				GeistDataCollector geistDataCollector = new GeistDataCollector();
				// A collector is created per call, so nothing is shared between requests made
				// through this class.
				geistDataCollector.setOutletState(ip, outletId, snmpCredentials, geistRequestedState);
			} catch (UnknownHostException e) {
				log.error("doOutletStateChange: Outlet power state change failed, reason: " + e.getLocalizedMessage());
				throw new PluginApiActionException(e.getLocalizedMessage(), e);
			} catch (SnmpProtocolException e) {
				log.error("doOutletStateChange: Outlet power state change failed, reason: " + e.getLocalizedMessage());
				throw new PluginApiActionException(e.getLocalizedMessage(), e);
			} catch (IllegalStateException e) {
				log.error("doOutletStateChange: Outlet power state change failed, reason: " + e.getLocalizedMessage());
				throw new PluginApiActionException(e.getLocalizedMessage(), e);
			}
		} finally {
			ThreadLogger.popPrefix();
		}
	}
	
}
