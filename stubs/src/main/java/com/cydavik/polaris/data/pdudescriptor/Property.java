// Stand-in for the Polaris host API: the PDU descriptor model, a named property of a unit.
package com.cydavik.polaris.data.pdudescriptor;

public class Property {
	private String m_name;
	private String m_value;

	public String getName() {
		return m_name;
	}

	public void setName(String name) {
		m_name = name;
	}

	public String getValue() {
		return m_value;
	}

	public void setValue(String value) {
		m_value = value;
	}
}
