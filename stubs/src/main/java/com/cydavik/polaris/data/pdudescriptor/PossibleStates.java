// Stand-in for the Polaris host API: the PDU descriptor model, the states a switch may take.
package com.cydavik.polaris.data.pdudescriptor;

import java.util.ArrayList;
import java.util.List;

public class PossibleStates {
	private final List<String> m_items = new ArrayList<String>();

	public void addPossibleState(String item) {
		m_items.add(item);
	}
}
