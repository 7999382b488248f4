// Stand-in for the Polaris host API: the PDU descriptor model, one environmental probe.
package com.cydavik.polaris.data.pdudescriptor;

public class EnvironmentalProbe {
	private int m_ordinal;
	private String m_name;
	private String m_label;
	private EnvironmentalProbeMeters m_meters;

	public void setOrdinal(int ordinal) {
		m_ordinal = ordinal;
	}

	public String getName() {
		return m_name;
	}

	public void setName(String name) {
		m_name = name;
	}

	public String getLabel() {
		return m_label;
	}

	public void setLabel(String label) {
		m_label = label;
	}

	public EnvironmentalProbeMeters getMeters() {
		return m_meters;
	}

	public void setMeters(EnvironmentalProbeMeters meters) {
		m_meters = meters;
	}
}
