// Stand-in for a Geist PDU: a small SNMP v1/v2c agent on 127.0.0.1 serving the values of a data file.
package standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MessageProcessingModel;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Serves an ordered OID-to-value map read from a data file, a line an OID, its type (INTEGER,
 * GAUGE, STRING or OID) and its value, and answers GET, GETNEXT, GETBULK and SET as an agent does.
 * A request with another community gets no answer.
 */
public class GeistPduAgent implements CommandResponder {
	private final TreeMap<OID, Variable> m_values = new TreeMap<OID, Variable>();
	private final String m_community;
	private final DefaultUdpTransportMapping m_transport;
	private final Snmp m_snmp;

	public GeistPduAgent(Path dataFile, String community, int port) throws IOException {
		for (String line : Files.readAllLines(dataFile)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				put(line);
			}
		}
		m_community = community;
		m_transport = new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/" + port));
		m_snmp = new Snmp(m_transport);
		m_snmp.addCommandResponder(this);
		m_snmp.listen();
	}

	/** Usage: GeistPduAgent port [data file [community]] */
	public static void main(String[] args) throws Exception {
		GeistPduAgent agent = new GeistPduAgent(Paths.get(args.length > 1 ? args[1] : "stubs/geist-pdu.txt"),
				args.length > 2 ? args[2] : "public", Integer.parseInt(args[0]));
		System.out.println("Geist PDU stand-in listening on 127.0.0.1/" + agent.getPort());
		Thread.currentThread().join();
	}

	public int getPort() {
		return m_transport.getListenAddress().getPort();
	}

	/**
	 * Sets a value from a data file line: OID, type, value.
	 */
	public synchronized void put(String line) {
		String[] fields = line.trim().split("\\s+", 3);
		String value = fields.length > 2 ? fields[2] : "";
		Variable variable;
		switch (fields[1]) {
		case "INTEGER":
			variable = new Integer32(Integer.parseInt(value));
			break;
		case "GAUGE":
			variable = new Gauge32(Long.parseLong(value));
			break;
		case "OID":
			variable = new OID(value);
			break;
		default:
			variable = new OctetString(value);
		}
		m_values.put(new OID(fields[0]), variable);
	}

	public synchronized Variable get(String oid) {
		return m_values.get(new OID(oid));
	}

	public void close() throws IOException {
		m_snmp.close();
	}

	@Override
	public synchronized void processPdu(CommandResponderEvent event) {
		PDU request = event.getPDU();
		if (request == null || !m_community.equals(new String(event.getSecurityName()))) {
			return;
		}
		boolean v1 = event.getMessageProcessingModel() == MessageProcessingModel.MPv1;
		List<VariableBinding> in = new ArrayList<VariableBinding>(request.getVariableBindings());
		List<VariableBinding> out = new ArrayList<VariableBinding>();
		int errorStatus = PDU.noError;
		int errorIndex = 0;
		switch (request.getType()) {
		case PDU.GET:
			for (VariableBinding vb : in) {
				Variable value = m_values.get(vb.getOid());
				if (value == null && v1) {
					errorStatus = PDU.noSuchName;
					errorIndex = out.size() + 1;
					break;
				}
				// Every missing OID gets noSuchInstance here, whereas an agent following RFC 3416
				// answers noSuchObject when no object type matches the OID at all and keeps
				// noSuchInstance for a known object with no such instance.
				out.add(new VariableBinding(vb.getOid(), value == null ? Null.noSuchInstance : value));
			}
			break;
		case PDU.GETNEXT:
			for (VariableBinding vb : in) {
				VariableBinding next = next(vb.getOid());
				if (next.isException() && v1) {
					errorStatus = PDU.noSuchName;
					errorIndex = out.size() + 1;
					break;
				}
				out.add(next);
			}
			break;
		case PDU.GETBULK:
			int nonRepeaters = Math.min(Math.max(request.getNonRepeaters(), 0), in.size());
			for (int i = 0; i < nonRepeaters; i++) {
				out.add(next(in.get(i).getOid()));
			}
			List<VariableBinding> repeaters = new ArrayList<VariableBinding>(in.subList(nonRepeaters, in.size()));
			boolean more = !repeaters.isEmpty();
			for (int r = 0; r < request.getMaxRepetitions() && more; r++) {
				more = false;
				for (int i = 0; i < repeaters.size(); i++) {
					repeaters.set(i, next(repeaters.get(i).getOid()));
					out.add(repeaters.get(i));
					more |= !repeaters.get(i).isException();
				}
			}
			break;
		case PDU.SET:
			for (VariableBinding vb : in) {
				Variable stored = m_values.get(vb.getOid());
				// Only existence and syntax are checked, so any stored OID can be set to any value
				// of its type, including read-only ones such as sysObjectID; an agent that follows
				// its MIB's access rules refuses writes to read-only objects and values out of
				// range.
				if (stored == null || stored.getSyntax() != vb.getVariable().getSyntax()) {
					errorStatus = stored == null ? (v1 ? PDU.noSuchName : PDU.notWritable) : (v1 ? PDU.badValue : PDU.wrongType);
					errorIndex = out.size() + 1;
					break;
				}
				out.add(vb);
			}
			if (errorStatus == PDU.noError) {
				for (VariableBinding vb : in) {
					m_values.put(vb.getOid(), vb.getVariable());
					System.out.println("SET " + vb.getOid() + " = " + vb.getVariable());
				}
			}
			break;
		default:
			return;
		}
		PDU response = (PDU) request.clone();
		response.setType(PDU.RESPONSE);
		response.setErrorStatus(errorStatus);
		response.setErrorIndex(errorIndex);
		// The response is never measured against event.getMaxSizeResponsePDU(), so a large GETBULK
		// or GET is sent whole, unlike an agent following RFC 3416, which answers tooBig or trims
		// the GETBULK bindings.
		response.setVariableBindings(errorStatus == PDU.noError ? out : in);
		event.setProcessed(true);
		try {
			event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(),
					event.getSecurityName(), event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(),
					event.getStateReference(), new StatusInformation());
		} catch (MessageException e) {
			System.err.println("Geist PDU stand-in failed to answer: " + e.getMessage());
		}
	}

	/**
	 * @return the binding after oid, or endOfMibView past the last
	 */
	private VariableBinding next(OID oid) {
		Map.Entry<OID, Variable> entry = m_values.higherEntry(oid);
		return entry == null ? new VariableBinding(oid, Null.endOfMibView) : new VariableBinding(entry.getKey(), entry.getValue());
	}
}
