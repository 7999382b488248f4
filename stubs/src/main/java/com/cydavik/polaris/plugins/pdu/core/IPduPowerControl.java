// Stand-in for the Polaris host API: outlet power control a plug-in offers the host.
package com.cydavik.polaris.plugins.pdu.core;

import com.cydavik.polaris.plugins.pdu.api.PluginApiActionException;
import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;

public interface IPduPowerControl {
	void doOutletStateChange(Identity id, int outletId, int requestedAction)
			throws PluginApiPersistenceException, PluginApiActionException;
}
