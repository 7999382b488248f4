// Stand-in for the Polaris host API: the host's cache of static PDU descriptors, read with the JDK's XML parser.
package com.cydavik.polaris.plugins.pdu.api;

import com.cydavik.polaris.data.pdudescriptor.Inlet;
import com.cydavik.polaris.data.pdudescriptor.InletPole;
import com.cydavik.polaris.data.pdudescriptor.PduDescriptor;
import com.cydavik.polaris.data.pdudescriptor.Unit;
import com.cydavik.polaris.data.pdudescriptor.types.LineIdentifiers;
import com.cydavik.polaris.data.pdudescriptor.types.PhaseType;

import java.io.InputStream;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Caches the unit element of each model's XML and builds a new descriptor from it on every call.
 */
public class InMemoryPduDescriptorFactory extends AbstractPduDescriptorFactory {
	private final Map<String, Element> m_units = new HashMap<String, Element>();

	@Override
	public synchronized PduDescriptor getCachedStaticPduDescriptor(String modelName) {
		Element unitElement = m_units.get(modelName);
		if (unitElement == null) {
			return null;
		}
		Unit unit = new Unit();
		unit.setManufacturer(unitElement.getAttribute("manufacturer"));
		unit.setModel(unitElement.getAttribute("model"));
		unit.setIsDefaultModel(Boolean.parseBoolean(unitElement.getAttribute("isDefaultModel")));
		PduDescriptor pduDescriptor = new PduDescriptor();
		pduDescriptor.setUnit(unit);
		return pduDescriptor;
	}

	@Override
	public synchronized PduDescriptor updateStaticPduDescriptorCacheFromStream(String modelName, InputStream xml) {
		try (InputStream in = xml) {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			m_units.put(modelName, (Element) root.getElementsByTagName("unit").item(0));
		} catch (Exception e) {
			throw new IllegalArgumentException("Unreadable PDU descriptor XML for model " + modelName, e);
		}
		return getCachedStaticPduDescriptor(modelName);
	}

	/**
	 * One line among the inlet poles is single phase, three are three phase; none, or no inlets,
	 * is UNKNOWN.
	 */
	@Override
	public PhaseType determinePhaseTypeFromInletInfo(PduDescriptor pduDescriptor) {
		Set<LineIdentifiers> lines = EnumSet.noneOf(LineIdentifiers.class);
		if (pduDescriptor.getInlets() != null) {
			for (Inlet inlet : pduDescriptor.getInlets().getInlet()) {
				if (inlet.getPoles() != null) {
					for (InletPole pole : inlet.getPoles().getPole()) {
						lines.add(pole.getLine());
					}
				}
			}
		}
		lines.retainAll(EnumSet.of(LineIdentifiers.L1, LineIdentifiers.L2, LineIdentifiers.L3));
		if (lines.size() == 3) {
			return PhaseType.THREE_PHASE;
		}
		return lines.size() == 1 ? PhaseType.SINGLE_PHASE : PhaseType.UNKNOWN;
	}
}
