// Stand-in for the Polaris host API: the PDU descriptor model, one of its meters.
package com.cydavik.polaris.data.pdudescriptor;

public class CurrentMeter extends AbstractMeter {
}
