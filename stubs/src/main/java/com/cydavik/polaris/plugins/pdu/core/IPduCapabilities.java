// Stand-in for the Polaris host API: what the host asks a plug-in it may offer.
package com.cydavik.polaris.plugins.pdu.core;

import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;

public interface IPduCapabilities {
	boolean supportsSingleSignOn(Identity targetId);

	boolean supportsFirmwareUpgrades(Identity targetId);

	boolean supportsBulkConfiguration(Identity targetId);

	boolean supportsOutletPowerControl(Identity targetId);

	boolean supportsOutletRenaming(Identity targetId);

	boolean supportsReadingsOnlyPoll(Identity targetId);

	boolean supportsDataLogging(Identity targetId);

	boolean supportsEnvironmentalSensorRenaming(Identity targetId) throws PluginApiPersistenceException;

	boolean supportsAdminCredentialCheck(Identity targetId) throws PluginApiPersistenceException;

	boolean supportsInletLevelCurrentAndVoltage(Identity targetId) throws PluginApiPersistenceException;
}
