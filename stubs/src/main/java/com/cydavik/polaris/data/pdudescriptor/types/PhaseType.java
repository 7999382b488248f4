// Stand-in for the Polaris host API: the PDU descriptor model's phase types.
package com.cydavik.polaris.data.pdudescriptor.types;

public enum PhaseType {
	UNKNOWN, SINGLE_PHASE, THREE_PHASE
}
