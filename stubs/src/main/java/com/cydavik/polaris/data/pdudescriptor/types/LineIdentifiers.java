// Stand-in for the Polaris host API: the PDU descriptor model's lines of an inlet pole.
package com.cydavik.polaris.data.pdudescriptor.types;

public enum LineIdentifiers {
	L1, L2, L3, NEUTRAL, GND
}
