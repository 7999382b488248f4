// Stand-in for the Polaris host API: the PDU descriptor model, the poles of an inlet.
package com.cydavik.polaris.data.pdudescriptor;

import java.util.ArrayList;
import java.util.List;

public class InletPoles {
	private final List<InletPole> m_items = new ArrayList<InletPole>();

	public void addPole(InletPole item) {
		m_items.add(item);
	}

	public InletPole[] getPole() {
		return m_items.toArray(new InletPole[0]);
	}
}
