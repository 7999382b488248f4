// Stand-in for the Polaris host API: the PDU descriptor model's outlet types.
package com.cydavik.polaris.data.pdudescriptor.types;

public enum OutletType {
	UNKNOWN
}
