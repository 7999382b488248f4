// Stand-in for the Polaris host API: the PDU descriptor model, one PDU unit with its inlets, outlets and environmental probes.
package com.cydavik.polaris.data.pdudescriptor;

import java.util.Date;

public class PduDescriptor {
	private Unit m_unit;
	private Inlets m_inlets;
	private Outlets m_outlets;
	private EnvironmentalProbes m_environmentalProbes;
	private Date m_pollTime;

	public Unit getUnit() {
		return m_unit;
	}

	public void setUnit(Unit unit) {
		m_unit = unit;
	}

	public Inlets getInlets() {
		return m_inlets;
	}

	public void setInlets(Inlets inlets) {
		m_inlets = inlets;
	}

	public Outlets getOutlets() {
		return m_outlets;
	}

	public void setOutlets(Outlets outlets) {
		m_outlets = outlets;
	}

	public EnvironmentalProbes getEnvironmentalProbes() {
		return m_environmentalProbes;
	}

	public void setEnvironmentalProbes(EnvironmentalProbes environmentalProbes) {
		m_environmentalProbes = environmentalProbes;
	}

	public void setPollTime(Date pollTime) {
		m_pollTime = pollTime;
	}
}
