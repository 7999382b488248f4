// Stand-in for the Polaris host API: the PDU descriptor model, the meters of an outlet.
package com.cydavik.polaris.data.pdudescriptor;

public class OutletMeters {
	private CurrentMeter m_currentMeter;
	private ActivePowerMeter m_activePowerMeter;
	private WattHoursMeter m_wattHoursMeter;

	public CurrentMeter getCurrentMeter() {
		return m_currentMeter;
	}

	public void setCurrentMeter(CurrentMeter currentMeter) {
		m_currentMeter = currentMeter;
	}

	public ActivePowerMeter getActivePowerMeter() {
		return m_activePowerMeter;
	}

	public void setActivePowerMeter(ActivePowerMeter activePowerMeter) {
		m_activePowerMeter = activePowerMeter;
	}

	public WattHoursMeter getWattHoursMeter() {
		return m_wattHoursMeter;
	}

	public void setWattHoursMeter(WattHoursMeter wattHoursMeter) {
		m_wattHoursMeter = wattHoursMeter;
	}
}
