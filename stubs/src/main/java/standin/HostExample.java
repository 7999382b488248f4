// Stand-in for the Polaris host: starts the plug-in and runs one of its jobs against a PDU, as the host would.
package standin;

import com.cydavik.polaris.data.db.event.Event;
import com.cydavik.polaris.data.pdudescriptor.AbstractMeter;
import com.cydavik.polaris.data.pdudescriptor.EnvironmentalProbe;
import com.cydavik.polaris.data.pdudescriptor.EnvironmentalProbes;
import com.cydavik.polaris.data.pdudescriptor.Inlet;
import com.cydavik.polaris.data.pdudescriptor.InletPole;
import com.cydavik.polaris.data.pdudescriptor.Outlet;
import com.cydavik.polaris.data.pdudescriptor.PduDescriptor;
import com.cydavik.polaris.data.pdudescriptor.Property;
import com.cydavik.polaris.data.pdudescriptor.Unit;
import com.cydavik.polaris.plugins.pdu.api.AbstractAccountFactory;
import com.cydavik.polaris.plugins.pdu.api.AbstractIdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.AbstractPduDescriptorFactory;
import com.cydavik.polaris.plugins.pdu.api.AccountFactory.AccountType;
import com.cydavik.polaris.plugins.pdu.api.InMemoryAccountFactory;
import com.cydavik.polaris.plugins.pdu.api.InMemoryIdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.InMemoryPduDescriptorFactory;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.DiscoverResults;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.api.data.PollResults;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpApiConstants;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;
import com.cydavik.polaris.plugins.pdu.geist.v3.Activator;
import com.cydavik.polaris.plugins.pdu.geist.v3.Capabilities;
import com.cydavik.polaris.plugins.pdu.geist.v3.Discovery;
import com.cydavik.polaris.plugins.pdu.geist.v3.MetaData;
import com.cydavik.polaris.plugins.pdu.geist.v3.PduPoller;
import com.cydavik.polaris.plugins.pdu.geist.v3.PowerControl;
import com.cydavik.polaris.plugins.pdu.geist.v3.Trap;

import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Usage: HostExample ip port community command [arguments] [proxy index], the commands being
 * capabilities, discover, poll, readings, outlet n action, rename n name, rename-pdu name and
 * traps listen-port.
 */
public class HostExample {
	public static void main(String[] args) throws Exception {
		String command = args[3];
		int required = command.equals("outlet") || command.equals("rename") ? 6
				: command.equals("traps") || command.equals("rename-pdu") ? 5 : 4;
		Identity identity = install(args[0], Integer.parseInt(args[1]), args[2],
				args.length > required ? Integer.parseInt(args[required]) : 1);
		// There is no OSGi framework here: the activator is created and started as the host would,
		// without a bundle context.
		Activator activator = new Activator();
		activator.start(null);
		try {
			run(command, args, identity);
		} catch (Exception e) {
			System.out.println("plug-in error: " + e);
		} finally {
			activator.stop(null);
		}
	}

	/**
	 * Installs the host's factories with the chain master (proxy index 1), the unit at proxyIndex
	 * and the PDU's SNMP v2c account.
	 *
	 * @return the identity of the unit at proxyIndex
	 */
	public static Identity install(String ipAddress, int port, String community, int proxyIndex) {
		InMemoryIdentityFactory identities = new InMemoryIdentityFactory();
		Identity master = new Identity(1, ipAddress, 1);
		Identity identity = proxyIndex == 1 ? master : new Identity(proxyIndex, ipAddress, proxyIndex);
		identities.addIdentity(master);
		identities.addIdentity(identity);
		AbstractIdentityFactory.setInstance(identities);
		InMemoryAccountFactory accounts = new InMemoryAccountFactory();
		accounts.addCredentials(AccountType.SNMP, ipAddress, new Credentials(community, SnmpConstants.version2c, port));
		AbstractAccountFactory.setInstance(accounts);
		AbstractPduDescriptorFactory.setInstance(new InMemoryPduDescriptorFactory());
		return identity;
	}

	/**
	 * Discovers the unit as the host does: reads its sysObjectID, asks the plug-in whether it is
	 * supported, then discovers it and keeps the model name.
	 */
	public static DiscoverResults discover(Identity identity) throws Exception {
		String ipAddress = identity.getIpAddress();
		Snmp snmp = Activator.getInstance().getSnmpSessionManager().getSnmpSession();
		OID oid = SnmpApiConstants.VB_SYSOBJECTID_INSTANCE.getOid();
		String sysObjectId = String.valueOf(new SnmpUtils(snmp).getOidValue(ipAddress,
				AbstractAccountFactory.getInstance().getCredentials(AccountType.SNMP, identity), oid, oid.size()));
		Discovery discovery = new Discovery();
		System.out.println("sysObjectID " + sysObjectId + ", supported: " + discovery.supportsSystemObjectId(sysObjectId));
		DiscoverResults results = discovery.discover(identity, sysObjectId);
		identity.setModelName(results.getModelName());
		System.out.println("discover: " + results.getStatus() + ", model " + results.getModelName()
				+ ", operational status " + results.getOperationalStatus());
		return results;
	}

	private static void run(String command, String[] args, Identity identity) throws Exception {
		switch (command) {
		case "capabilities":
			Capabilities capabilities = new Capabilities();
			System.out.println("single sign-on " + capabilities.supportsSingleSignOn(identity)
					+ "\nfirmware upgrades " + capabilities.supportsFirmwareUpgrades(identity)
					+ "\nbulk configuration " + capabilities.supportsBulkConfiguration(identity)
					+ "\noutlet power control " + capabilities.supportsOutletPowerControl(identity)
					+ "\noutlet renaming " + capabilities.supportsOutletRenaming(identity)
					+ "\nreadings-only poll " + capabilities.supportsReadingsOnlyPoll(identity)
					+ "\ndata logging " + capabilities.supportsDataLogging(identity)
					+ "\nenvironmental sensor renaming " + capabilities.supportsEnvironmentalSensorRenaming(identity)
					+ "\nadmin credential check " + capabilities.supportsAdminCredentialCheck(identity)
					+ "\ninlet level current and voltage " + capabilities.supportsInletLevelCurrentAndVoltage(identity));
			break;
		case "discover":
			discover(identity);
			break;
		case "poll":
			discover(identity);
			PollResults results = new PduPoller().doPoll(identity);
			System.out.println("poll: " + results.getPollStatus());
			print(results.getPduDescriptor());
			break;
		case "readings":
			PollResults readings = new PduPoller().doReadingsOnlyPoll(identity);
			System.out.println(readings == null ? "readings-only poll: not supported" : "readings-only poll: " + readings.getPollStatus());
			break;
		case "outlet":
			new PowerControl().doOutletStateChange(identity, Integer.parseInt(args[4]), Integer.parseInt(args[5]));
			System.out.println("outlet " + args[4] + ": action " + args[5] + " done");
			break;
		case "rename":
			System.out.println("rename outlet " + args[4] + ": "
					+ new MetaData().setOutletName(identity, Integer.parseInt(args[4]), args[5]));
			break;
		case "rename-pdu":
			new MetaData().setPduName(identity, args[4]);
			break;
		case "traps":
			Trap trap = new Trap();
			Snmp snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/" + args[4])));
			snmp.addCommandResponder(event -> {
				try {
					Event converted = trap.trapToEvent(identity, event.getPDU());
					System.out.println(converted == null ? "no event from " + event.getPDU() : converted);
				} catch (Exception e) {
					System.out.println("plug-in error: " + e);
				}
			});
			snmp.listen();
			System.out.println("listening for SNMPv1 traps on 127.0.0.1/" + args[4] + "; Enter stops");
			System.in.read();
			snmp.close();
			break;
		default:
			System.out.println("unknown command " + command);
		}
	}

	private static void print(PduDescriptor pduDescriptor) {
		if (pduDescriptor == null) {
			return;
		}
		Unit unit = pduDescriptor.getUnit();
		System.out.println("unit " + unit.getName() + ", model " + unit.getModel() + ", firmware " + unit.getFirmwareRevision()
				+ ", contact " + unit.getContact() + ", location " + unit.getLocation() + ", description " + unit.getDescription()
				+ ", status " + unit.getOperationalStatus() + ", phase " + unit.getPhase());
		if (unit.getProperty() != null) {
			for (Property property : unit.getProperty()) {
				System.out.println("  property " + property.getName() + " = " + property.getValue());
			}
		}
		if (pduDescriptor.getInlets() != null) {
			for (Inlet inlet : pduDescriptor.getInlets().getInlet()) {
				System.out.println("inlet " + inlet.getLabel() + ": active power " + reading(inlet.getMeters().getActivePowerMeter())
						+ " W, apparent power " + reading(inlet.getMeters().getApparentPowerMeter()) + " VA");
				for (InletPole pole : inlet.getPoles().getPole()) {
					System.out.println("  pole " + pole.getLabel() + " " + pole.getLine() + ": "
							+ reading(pole.getMeters() == null ? null : pole.getMeters().getCurrentMeter()) + " A");
				}
			}
		}
		if (pduDescriptor.getOutlets() != null) {
			for (Outlet outlet : pduDescriptor.getOutlets().getOutlet()) {
				System.out.println("outlet " + outlet.getOrdinal() + " " + outlet.getLabel() + " \"" + outlet.getName() + "\": "
						+ (outlet.getSensors() == null ? null : outlet.getSensors().getSwitchStateSensor().getState())
						+ ", " + reading(outlet.getMeters().getCurrentMeter()) + " A, "
						+ reading(outlet.getMeters().getActivePowerMeter()) + " W, "
						+ reading(outlet.getMeters().getWattHoursMeter()) + " Wh");
			}
		}
		EnvironmentalProbes probes = pduDescriptor.getEnvironmentalProbes();
		for (int i = 0; probes != null && i < probes.getEnvironmentalProbeCount(); i++) {
			EnvironmentalProbe probe = probes.getEnvironmentalProbe(i);
			System.out.println("probe " + probe.getLabel() + " \"" + probe.getName() + "\": "
					+ reading(probe.getMeters().getTemperatureMeter()) + " C, " + reading(probe.getMeters().getHumidityMeter()) + " %");
		}
	}

	private static String reading(AbstractMeter meter) {
		return meter == null || meter.getReadingValuesCount() == 0 ? "-" : String.valueOf(meter.getReadingValues(0).getValue());
	}
}
