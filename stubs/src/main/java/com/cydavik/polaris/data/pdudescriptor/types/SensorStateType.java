// Stand-in for the Polaris host API: the PDU descriptor model's states of a switch sensor.
package com.cydavik.polaris.data.pdudescriptor.types;

public enum SensorStateType {
	OPEN, CLOSED
}
