// Stand-in for the Polaris host API: the PDU descriptor model, the inlets of a unit.
package com.cydavik.polaris.data.pdudescriptor;

import java.util.ArrayList;
import java.util.List;

public class Inlets {
	private final List<Inlet> m_items = new ArrayList<Inlet>();

	public void addInlet(Inlet item) {
		m_items.add(item);
	}

	public Inlet[] getInlet() {
		return m_items.toArray(new Inlet[0]);
	}
}
