/*
 * Starts and stops this plugin's SNMP support when the OSGi framework activates or deactivates the
 * bundle, logging each step under its own thread log prefix.
 */
package com.cydavik.polaris.plugins.pdu.geist.v3;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.plugins.pdu.core.AbstractSnmpActivator;

import org.osgi.framework.BundleContext;

public class Activator extends AbstractSnmpActivator 
{
    private static final String LOG4J_CATEGORY = "Polaris.Geist.V3.Plugin";

	@Override
    public void start(BundleContext context) throws Exception
    {
		// The prefix pushed here is popped in the finally block, so the thread's prefix stack
		// stays balanced even when activateSnmp throws.
		ThreadLogger.pushPrefix(LOG4J_CATEGORY);
		try {
			ThreadLogger.getLogger(getClass()).info("Geist V3 Plugin Activating");
			this.activateSnmp();
			ThreadLogger.getLogger(getClass()).info("Geist V3 Plugin Activated");
		} finally {
			ThreadLogger.popPrefix();
		}
    }

    @Override
    public void stop(BundleContext context) throws Exception
    {
		ThreadLogger.pushPrefix(LOG4J_CATEGORY);
		try {
			ThreadLogger.getLogger(getClass()).info("Geist V3 Plugin Deactivating");
			this.deactivateSnmp();
			ThreadLogger.getLogger(getClass()).info("Geist V3 Plugin Deactivated");
		} finally {
			ThreadLogger.popPrefix();
		}
    }
}
