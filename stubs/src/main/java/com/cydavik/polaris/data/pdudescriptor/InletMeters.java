// Stand-in for the Polaris host API: the PDU descriptor model, the meters of an inlet.
package com.cydavik.polaris.data.pdudescriptor;

public class InletMeters {
	private ActivePowerMeter m_activePowerMeter;
	private ApparentPowerMeter m_apparentPowerMeter;

	public ActivePowerMeter getActivePowerMeter() {
		return m_activePowerMeter;
	}

	public void setActivePowerMeter(ActivePowerMeter activePowerMeter) {
		m_activePowerMeter = activePowerMeter;
	}

	public ApparentPowerMeter getApparentPowerMeter() {
		return m_apparentPowerMeter;
	}

	public void setApparentPowerMeter(ApparentPowerMeter apparentPowerMeter) {
		m_apparentPowerMeter = apparentPowerMeter;
	}
}
