// Stand-in for the Polaris host API: the PDU descriptor model, the environmental probes of a unit.
package com.cydavik.polaris.data.pdudescriptor;

import java.util.ArrayList;
import java.util.List;

public class EnvironmentalProbes {
	private final List<EnvironmentalProbe> m_items = new ArrayList<EnvironmentalProbe>();

	public void addEnvironmentalProbe(EnvironmentalProbe item) {
		m_items.add(item);
	}

	public EnvironmentalProbe[] getEnvironmentalProbe() {
		return m_items.toArray(new EnvironmentalProbe[0]);
	}

	public EnvironmentalProbe getEnvironmentalProbe(int index) {
		return m_items.get(index);
	}

	public int getEnvironmentalProbeCount() {
		return m_items.size();
	}
}
