// Stand-in for the Polaris host API: the PDU descriptor model, the outlets of a unit.
package com.cydavik.polaris.data.pdudescriptor;

import java.util.ArrayList;
import java.util.List;

public class Outlets {
	private final List<Outlet> m_items = new ArrayList<Outlet>();

	public void addOutlet(Outlet item) {
		m_items.add(item);
	}

	public Outlet[] getOutlet() {
		return m_items.toArray(new Outlet[0]);
	}

	public Outlet getOutlet(int index) {
		return m_items.get(index);
	}

	public int getOutletCount() {
		return m_items.size();
	}
}
