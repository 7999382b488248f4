// Stand-in for the Polaris host API: texts for SNMP errors.
package com.cydavik.polaris.plugins.pdu.api.utils;

import org.snmp4j.PDU;
import org.snmp4j.smi.Null;

public class SnmpErrorUtils {
	public static String getPduErrorMessage(int errorStatus) {
		return PDU.toErrorStatusText(errorStatus);
	}

	/**
	 * @param syntax one of the exception syntaxes: noSuchObject, noSuchInstance, endOfMibView
	 */
	public static String mapASNSyntaxIdentifierToSnmpErrorMessage(int syntax) {
		return new Null(syntax).toString();
	}

	public static String getSnmpv3ReportErrorMessage(PDU report) {
		return "SNMPv3 report " + report.getVariableBindings();
	}
}
