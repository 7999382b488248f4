// Stand-in for the Polaris host API: the PDU descriptor model's pole labels.
package com.cydavik.polaris.data.pdudescriptor.types;

public enum PoleLabel {
	P1, P2, P3, GND
}
