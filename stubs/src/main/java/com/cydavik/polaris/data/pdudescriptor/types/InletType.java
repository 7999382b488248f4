// Stand-in for the Polaris host API: the PDU descriptor model's inlet types.
package com.cydavik.polaris.data.pdudescriptor.types;

public enum InletType {
	UNKNOWN
}
