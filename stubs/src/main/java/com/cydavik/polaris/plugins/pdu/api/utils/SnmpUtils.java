// Stand-in for the Polaris host API: the SNMP requests the plug-ins make, through snmp4j.
package com.cydavik.polaris.plugins.pdu.api.utils;

import com.cydavik.polaris.plugins.pdu.api.data.Credentials;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableUtils;

/**
 * Requests over the plug-in's shared session. The boolean each collect method takes is part of
 * the host's signature; these requests do not need it.
 */
public class SnmpUtils {
	private final Snmp m_snmpSession;

	public SnmpUtils(Snmp snmpSession) {
		m_snmpSession = snmpSession;
	}

	/**
	 * @return a community target at ipAddress on the credentials' port
	 */
	public static Target credentialsToTarget(Snmp snmpSession, Credentials credentials, String ipAddress) {
		CommunityTarget target = new CommunityTarget(new UdpAddress(ipAddress + "/" + credentials.getPort()),
				new OctetString(credentials.getCommunity()));
		target.setVersion(credentials.getSnmpVersion());
		return target;
	}

	public static void setTargetTimeoutAndRetries(Target target, SnmpApiConstants.RequestType type) {
		target.setTimeout(type == SnmpApiConstants.RequestType.SNMP_WRITE ? 2000 : 1000);
		target.setRetries(1);
	}

	/**
	 * @return a walker by GETNEXT, which SNMPv1 targets take as well
	 */
	public static TableUtils getTableWalker(Snmp snmpSession) {
		return new TableUtils(snmpSession, new DefaultPDUFactory(PDU.GETNEXT));
	}

	/**
	 * @return the variable of the first binding whose OID starts with column, else null
	 */
	public static Variable getVariableFromArray(VariableBinding[] varbinds, OID column) {
		for (VariableBinding vb : varbinds) {
			if (vb.getOid().startsWith(column)) {
				return vb.getVariable();
			}
		}
		return null;
	}

	/**
	 * One request of pduType for the OIDs of varbinds. Each answered binding is named by the
	 * mapping whose OID is the longest prefix of the answered OID; exceptions are left out.
	 *
	 * @throws SnmpProtocolException on no answer or an error status
	 */
	public Map<String, String> collectScalarData(String ipAddress, Credentials credentials, VariableBinding[] varbinds,
			Map<VariableBinding, String> names, int pduType, boolean unused) throws SnmpProtocolException {
		PDU response = withoutError(send(ipAddress, credentials, pduType, varbinds, SnmpApiConstants.RequestType.SNMP_READ));
		Map<String, String> values = new HashMap<String, String>();
		for (VariableBinding vb : response.getVariableBindings()) {
			VariableBinding longest = null;
			for (VariableBinding mapped : names.keySet()) {
				if (vb.getOid().startsWith(mapped.getOid())
						&& (longest == null || mapped.getOid().size() > longest.getOid().size())) {
					longest = mapped;
				}
			}
			if (longest != null && !vb.isException()) {
				values.put(names.get(longest), vb.getVariable().toString());
			}
		}
		return values;
	}

	/**
	 * Walks the table of those columns.
	 *
	 * @return the column bindings of each row in row order, as a new list; empty, never null
	 */
	public List<VariableBinding[]> collectTabularDataAllRows(String ipAddress, Credentials credentials, OID[] columns,
			boolean unused) {
		Target target = credentialsToTarget(m_snmpSession, credentials, ipAddress);
		setTargetTimeoutAndRetries(target, SnmpApiConstants.RequestType.SNMP_READ);
		List<VariableBinding[]> rows = new ArrayList<VariableBinding[]>();
		for (TableEvent event : getTableWalker(m_snmpSession).getTable(target, columns, null, null)) {
			if (event.getStatus() == TableEvent.STATUS_OK && event.getColumns() != null) {
				rows.add(event.getColumns());
			}
		}
		return rows;
	}

	public void setOidValue(String ipAddress, Credentials credentials, OID oid, Variable value)
			throws SnmpProtocolException, UnknownHostException {
		InetAddress.getByName(ipAddress);
		withoutError(send(ipAddress, credentials, PDU.SET, new VariableBinding[] { new VariableBinding(oid, value) },
				SnmpApiConstants.RequestType.SNMP_WRITE));
	}

	/**
	 * @param oidSize the OID's length, as callers pass it; a GET does not need it
	 * @return the variable, or null when the agent has none at that OID
	 */
	public Variable getOidValue(String ipAddress, Credentials credentials, OID oid, int oidSize)
			throws SnmpProtocolException, UnknownHostException {
		InetAddress.getByName(ipAddress);
		PDU response = send(ipAddress, credentials, PDU.GET, new VariableBinding[] { new VariableBinding(oid) },
				SnmpApiConstants.RequestType.SNMP_READ);
		if (response.getErrorStatus() == PDU.noSuchName) {
			return null;
		}
		VariableBinding vb = withoutError(response).get(0);
		return vb.isException() ? null : vb.getVariable();
	}

	/**
	 * @return the response
	 * @throws SnmpProtocolException on no answer
	 */
	private PDU send(String ipAddress, Credentials credentials, int pduType, VariableBinding[] varbinds,
			SnmpApiConstants.RequestType requestType) throws SnmpProtocolException {
		Target target = credentialsToTarget(m_snmpSession, credentials, ipAddress);
		setTargetTimeoutAndRetries(target, requestType);
		PDU request = DefaultPDUFactory.createPDU(target, pduType);
		for (VariableBinding vb : varbinds) {
			request.add(new VariableBinding(vb.getOid(), vb.getVariable()));
		}
		ResponseEvent event;
		try {
			event = m_snmpSession.send(request, target);
		} catch (IOException e) {
			throw new SnmpProtocolException(e.getMessage());
		}
		PDU response = event.getResponse();
		if (response == null) {
			throw new SnmpProtocolException("SNMP_ERROR_TIMEOUT");
		}
		return response;
	}

	/**
	 * @throws SnmpProtocolException on an error status
	 */
	private static PDU withoutError(PDU response) throws SnmpProtocolException {
		if (response.getErrorStatus() != PDU.noError) {
			throw new SnmpProtocolException(SnmpErrorUtils.getPduErrorMessage(response.getErrorStatus()));
		}
		return response;
	}
}
