// Stand-in for the Polaris host API: the PDU descriptor model's units of a meter reading.
package com.cydavik.polaris.data.pdudescriptor.types;

public enum MeterReadingUnit {
	WH
}
