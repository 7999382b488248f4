// Stand-in for the Polaris host API: the PDU descriptor model, the switch state of an outlet.
package com.cydavik.polaris.data.pdudescriptor;

import com.cydavik.polaris.data.pdudescriptor.types.SensorStateType;

public class SwitchStateSensor {
	private boolean m_available;
	private PossibleStates m_possibleStates;
	private SensorStateType m_state;

	public void setAvailable(boolean available) {
		m_available = available;
	}

	public void setPossibleStates(PossibleStates possibleStates) {
		m_possibleStates = possibleStates;
	}

	public SensorStateType getState() {
		return m_state;
	}

	public void setState(SensorStateType state) {
		m_state = state;
	}
}
