/*
 * Answers the core's feature queries for this PDU type with fixed values that ignore the target
 * identity; only outlet power control and outlet renaming are reported as supported.
 */
package com.cydavik.polaris.plugins.pdu.geist.v3;

import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.core.IPduCapabilities;

public class Capabilities implements IPduCapabilities {
	@Override
	public boolean supportsSingleSignOn(Identity targetId) {
		return false;
	}

	@Override
	public boolean supportsFirmwareUpgrades(Identity targetId) {
		return false;
	}

	@Override
	public boolean supportsBulkConfiguration(Identity targetId) {
		return false;
	}

	/**
	 * Returns true for every target and is one of the two flags this class sets; outlet renaming
	 * is the other.
	 */
	@Override
	public boolean supportsOutletPowerControl(Identity targetId) {
		return true;
	}

	@Override
	public boolean supportsOutletRenaming(Identity targetId) {
		return true;
	}

	@Override
	public boolean supportsReadingsOnlyPoll(Identity targetId) {
		return false;
	}

	@Override
	public boolean supportsDataLogging(Identity targetId) {
		return false;
	}

    /**
     * Checks if the PDU supports renaming of environmental sensors via the plugin interface.
     * 
     * True if renaming of environmental sensors is supported
     * False otherwise. 
     */
	@Override
	public boolean supportsEnvironmentalSensorRenaming(Identity targetId)
		throws PluginApiPersistenceException {
		// Always false here; the persistence exception in the signature is never thrown by this
		// body.
		return false;
	}

	@Override
	public boolean supportsAdminCredentialCheck(Identity targetId)
			throws PluginApiPersistenceException {
		return false;
	}
	
	/**
	 * Also false for every target, so inlet-level current and voltage are not offered for any
	 * device this class answers for.
	 */
	@Override
	public boolean supportsInletLevelCurrentAndVoltage(Identity targetId)
			throws PluginApiPersistenceException {
		return false;
	}
	
	
}
