// Stand-in for the Polaris host API: the PDU descriptor model's operational states of a unit.
package com.cydavik.polaris.data.pdudescriptor.types;

public enum OperationalStatusTypes {
	OK, NOAUTH, NOCONTACT, NOPLUGIN, LOSTCOMM
}
