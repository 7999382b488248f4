/*
 * Supplies the plugin's SNMP metadata operations on top of AbstractSnmpMetaData: renaming the PDU
 * is refused outright, while renaming an outlet is validated, given an IP address and credentials,
 * and handed to GeistDataCollector. SNMP and host-resolution failures from that call come back as
 * PluginApiActionException, and the thread's log prefix is pushed on entry and popped on every
 * exit.
 */
package com.cydavik.polaris.plugins.pdu.geist.v3;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.plugins.pdu.api.AbstractAccountFactory;
import com.cydavik.polaris.plugins.pdu.api.AbstractIdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.AccountFactory;
import com.cydavik.polaris.plugins.pdu.api.AccountFactory.AccountType;
import com.cydavik.polaris.plugins.pdu.api.IdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.PluginApiActionException;
import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpProtocolException;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;
import com.cydavik.polaris.plugins.utils.AbstractSnmpMetaData;

import java.net.UnknownHostException;

public class MetaData extends AbstractSnmpMetaData {

	/**
	 * Needs the Activator instance and its SNMP session manager to exist before construction.
	 */
	public MetaData() {
		/*
		 * Set the SNMP communication session
		 */
		super (new SnmpUtils(
				Activator.getInstance().getSnmpSessionManager().getSnmpSession()),
				Utilities.LOG4J_CATEGORY);
	}


	/**
	 * Always throws the unchecked UnsupportedOperationException, so callers never see either
	 * declared checked exception from this method.
	 */
	@Override
	public void setPduName(Identity id, String pduName)
			throws PluginApiPersistenceException, PluginApiActionException {
		// The name related MIB objects are read-only on the Geist PDUs.
		throw new UnsupportedOperationException("Unable to set PDU name as name related MIB objects are read-only");
    }
	
    /**
    * Sets the name of an outlet over SNMP.
    *
    * @param id
    * @param outlet
    * @param outletName
    * @return result of the set request
    * @throws PluginApiPersistenceException
    * @throws PluginApiActionException
    */
	public boolean setOutletName(Identity id, int outlet, String outletName)
	throws PluginApiPersistenceException, PluginApiActionException {
		// Pushed before the try so the finally block's popPrefix balances it on return and on
		// every exception, including the range check's IllegalArgumentException.
		ThreadLogger.pushPrefix(Utilities.LOG4J_CATEGORY);
		ThreadLogger log = ThreadLogger.getLogger(getClass());
	
		try {
		
			if (log.isDebugEnabled()) {
				log.debug("setOutletName: identity={0}, outletId={1}, newName={2}",
						new Object[] { id, Integer.valueOf(outlet), outletName });
			}
		
			// Only outlets 1 to 99 are accepted; for example 0 or 100 throws before any identity
			// or credential lookup.
			if (outlet <= 0 || outlet >= 100) {
				throw new IllegalArgumentException(
						"Specified outlet id (" + outlet + ") is not supported");
			}
	
			IdentityFactory identityFactory = AbstractIdentityFactory.getInstance();
			String ip = identityFactory.getIpAddress(id);
			log.info("setOutletName: resolved IP address {0} from identity", new Object[] { ip });
		
			AccountFactory accountFactory = AbstractAccountFactory.getInstance();
			// SNMPv3 credentials win when present; only when they are missing is the plain SNMP
			// account tried, and missing both is a persistence failure.
			Credentials snmpCredentialsV3 = accountFactory.getCredentials(AccountType.SNMPV3, id);
			Credentials credentials = null;
			if(snmpCredentialsV3 == null) {
				credentials = accountFactory.getCredentials(AccountType.SNMP, id);
				if (credentials == null) {
					log.error("Failed to set outlet name of pdu {0}, reason: Failed to retrieve SNMP credentials",
							new Object[] { ip });
					throw new PluginApiPersistenceException("Unable to retrieve SNMP credentials");
				}
			} else {
				credentials = snmpCredentialsV3;
			}
			
			GeistDataCollector collector = new GeistDataCollector();
			// The collector's boolean is returned as is; the exceptions it raises are translated
			// below.
			return collector.setOutletName(ip, outlet, credentials, outletName);
		} catch (SnmpProtocolException e) {
			log.error("Set outlet name request failed, reason: {0}", new Object[] { e.getLocalizedMessage() });
			// Keeps the original exception as the cause so the SNMP detail survives the
			// translation.
			throw new PluginApiActionException(e.getLocalizedMessage(), e);
		} catch (UnknownHostException e) {
			log.error("Set outlet name request failed, reason: {0}", new Object[] { e.getLocalizedMessage() });
			throw new PluginApiActionException(e.getLocalizedMessage(), e);
		} finally {
			ThreadLogger.popPrefix();
		}
	}

}
