/*
 * Polls a Geist power distribution unit over SNMP and turns the collected values into a
 * PduDescriptor for the plugin API. doPoll resolves the target address, proxy index, model name
 * and credentials. It then runs the collectors in a fixed order: discovery counts, device type,
 * unit-level values, outlets and environmental meters. getDynamicPduDescriptor builds the
 * descriptor's structure from a cached or bundled static descriptor, rebuilding inlets, outlets
 * and environmental meters only when that descriptor is marked as the default model;
 * populatePduDescriptor then writes the readings into that structure. doPoll,
 * getDynamicPduDescriptor and getStaticPduDescriptor each push the plugin's log prefix on the
 * thread logger and pop it in a finally block, so the prefix stack stays balanced on every return
 * path.
 */
package com.cydavik.polaris.plugins.pdu.geist.v3;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.data.pdudescriptor.ActivePowerMeter;
import com.cydavik.polaris.data.pdudescriptor.ApparentPowerMeter;
import com.cydavik.polaris.data.pdudescriptor.CurrentMeter;
import com.cydavik.polaris.data.pdudescriptor.Inlet;
import com.cydavik.polaris.data.pdudescriptor.InletMeters;
import com.cydavik.polaris.data.pdudescriptor.InletPole;
import com.cydavik.polaris.data.pdudescriptor.InletPoleMeters;
import com.cydavik.polaris.data.pdudescriptor.InletPoles;
import com.cydavik.polaris.data.pdudescriptor.Inlets;
import com.cydavik.polaris.data.pdudescriptor.Outlet;
import com.cydavik.polaris.data.pdudescriptor.OutletMeters;
import com.cydavik.polaris.data.pdudescriptor.OutletSensors;
import com.cydavik.polaris.data.pdudescriptor.Outlets;
import com.cydavik.polaris.data.pdudescriptor.PduDescriptor;
import com.cydavik.polaris.data.pdudescriptor.Property;
import com.cydavik.polaris.data.pdudescriptor.ReadingValue;
import com.cydavik.polaris.data.pdudescriptor.SwitchStateSensor;
import com.cydavik.polaris.data.pdudescriptor.WattHoursMeter;
import com.cydavik.polaris.data.pdudescriptor.types.InletType;
import com.cydavik.polaris.data.pdudescriptor.types.LineIdentifiers;
import com.cydavik.polaris.data.pdudescriptor.types.OperationalStatusTypes;
import com.cydavik.polaris.data.pdudescriptor.types.OutletType;
import com.cydavik.polaris.data.pdudescriptor.types.PhaseType;
import com.cydavik.polaris.data.pdudescriptor.types.PoleLabel;
import com.cydavik.polaris.data.pdudescriptor.utils.PduDescriptorHelper;
import com.cydavik.polaris.plugins.pdu.api.AbstractAccountFactory;
import com.cydavik.polaris.plugins.pdu.api.AbstractIdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.AbstractPduDescriptorFactory;
import com.cydavik.polaris.plugins.pdu.api.AccountFactory;
import com.cydavik.polaris.plugins.pdu.api.IdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.PduDescriptorFactory;
import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Constants;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.api.data.PollResults;
import com.cydavik.polaris.plugins.pdu.core.AbstractPduPoller;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Geist poller built on the core poller base class; it holds no instance state, so each call works
 * only from its arguments and the factory singletons it fetches.
 */
public class PduPoller extends AbstractPduPoller {
   
   /**
    * Names the bundled descriptor resource, read as pduDescriptors/Geist-Default.xml, that
    * getStaticPduDescriptor loads when the descriptor cache has no entry for a model.
    */
   private static final String PDU_DEFAULT_MODEL_NAME = "Geist-Default";

   /**
    * Perform an SNMP poll of Geist PDUs
    */
   @Override
   public PollResults doPoll(Identity polaris_identity) {
      
      // The prefix pushed here is popped in the finally at the end, so every early return below
      // still restores the thread logger's prefix stack.
      ThreadLogger.pushPrefix(Utilities.LOG4J_CATEGORY);
      
      // Populate our PollResults instance with poll status
      PollResults pollResults = new PollResults();
      // Unknown is only the starting value; each return below replaces it with Failed,
      // Failed_NoCredentials or Success.
      pollResults.setPollStatus(Constants.PollStatusEnum.Unknown);

      // Declared outside the try only for scope; it is set from the identity at the start of the
      // try.
      String ipAddress = null;
      
      try {
         ThreadLogger logger = ThreadLogger.getLogger(getClass());
   
         IdentityFactory identityFactory = AbstractIdentityFactory.getInstance();
         ipAddress = identityFactory.getIpAddress(polaris_identity);
         // The proxy index selects which unit behind the address is polled; it is passed to
         // device-type detection and to unit-level collection below.
         Integer proxyIndex = AbstractIdentityFactory.getInstance().getProxyIndex(polaris_identity);
         
         // An invalid proxy index is re-set to the 1st PDU.
         String identityString = identityFactory.getIdentityString(ipAddress, proxyIndex);
         // Records that the index was substituted, so the substituted 1 is never written into the
         // descriptor's unit and the identity string is built without an index.
         boolean proxyIndexForcedToOne = false;
         // For example a null or 0 index polls unit 1, while an index of 3 is used unchanged.
         if (proxyIndex == null || proxyIndex < 1) {
            logger.info("doPoll: proxy index of " + ipAddress + " is null or is less than 1. Defaulting to 1");
            proxyIndex = 1;
            proxyIndexForcedToOne = true;
            identityString = identityFactory.getIdentityString(ipAddress, null);
         }
         
         logger.info("doPoll: " + PduPoller.class.getName() + ".doPoll() for target " + identityString);
   
         AccountFactory accountFactory = AbstractAccountFactory.getInstance();
   
         // Without a model name no descriptor can be looked up, so the poll fails before any SNMP
         // traffic.
         String modelName = identityFactory.getModelName(polaris_identity);
         if (modelName == null) {
            logger.error("Failed to perform poll of PDU " + identityString + " reason: Unable to retrieve model name");
            pollResults.setPollStatus(Constants.PollStatusEnum.Failed);
            return pollResults;
         }
         
         // Credentials stay null when both lookups return nothing or the persistence layer throws;
         // an exception from the SNMPv3 lookup also skips the SNMP fallback, and the check after
         // the catch turns either case into Failed_NoCredentials.
         Credentials credentials = null;
         try {
            // SNMPv3 only
            credentials = accountFactory.getCredentials(AccountFactory.AccountType.SNMPV3, polaris_identity);
            // SNMPv1/v2 only
            if(credentials == null) {
               credentials = accountFactory.getCredentials(AccountFactory.AccountType.SNMP, polaris_identity);
            }
         } catch (PluginApiPersistenceException ppe) {
            // The exception is logged and swallowed; the null check below then reports the poll as
            // lacking credentials.
            logger.error("PluginApiPersistenceException while attempting to retreive PDU " + AccountFactory.AccountType.SNMP + " credentials", ppe);
         }
         if (credentials == null) {
            logger.error("Failed to perform poll of PDU " + identityString + " reason: Failed to retrieve credentials");
            pollResults.setPollStatus(Constants.PollStatusEnum.Failed_NoCredentials);
            return pollResults;
         }
         logger.info("doPoll: successfully retrieved credentials for PDU " + identityString);
         
         // One collector instance serves the discovery, unit-level and outlet requests of this
         // poll.
         GeistDataCollector collector = new GeistDataCollector();

         //
         // Collect Discovery parameters from PDU
         //
         Map<String, String> snmpSensorCountData = collector.getDiscoveryInfo(ipAddress, credentials);
         // From here on a failed read yields a Success result carrying the static descriptor
         // marked LOSTCOMM, so the caller gets a unit record showing lost communication rather
         // than a failed poll.
         if (snmpSensorCountData == null || snmpSensorCountData.isEmpty()) {
            logger.error("Failed to retrieve sensor count info from PDU " + identityString);
            pollResults.setPollStatus(Constants.PollStatusEnum.Success);
            
            // The static descriptor is used without any collected data; only address, proxy index
            // and status are filled in.
            PduDescriptor pduDescriptor = getStaticPduDescriptor(modelName);
            pduDescriptor.getUnit().setIpAddress(ipAddress);
            // A substituted index of 1 is left off the unit, matching the identity string built
            // without an index.
            if (!proxyIndexForcedToOne) {
                pduDescriptor.getUnit().setProxyIndex(proxyIndex);
            }
            
            // Poll time and readings are not set on this path; only populatePduDescriptor sets
            // them.
            pduDescriptor.getUnit().setOperationalStatus(OperationalStatusTypes.LOSTCOMM);
            pollResults.setPduDescriptor(pduDescriptor);
            return pollResults;
         }
         
         //
         // Determine Geist PDU device type
         //
         Utilities.PduDeviceType deviceType = Utilities.determinePduType(snmpSensorCountData, proxyIndex);
         // Handled like a missing discovery answer: the unit is reported through the static
         // descriptor with LOSTCOMM status.
         if (deviceType == Utilities.PduDeviceType.UNKNOWN) {
            logger.error("Failed to determine Geist PDU device type, unable to complete poll for PDU " + identityString);
            pollResults.setPollStatus(Constants.PollStatusEnum.Success);
            
            PduDescriptor pduDescriptor = getStaticPduDescriptor(modelName);
            pduDescriptor.getUnit().setIpAddress(ipAddress);
            if (!proxyIndexForcedToOne) {
                pduDescriptor.getUnit().setProxyIndex(proxyIndex);
            }
            
            pduDescriptor.getUnit().setOperationalStatus(OperationalStatusTypes.LOSTCOMM);
            pollResults.setPduDescriptor(pduDescriptor);
            return pollResults;
         }
         
         //
         // Now that we know what type of PDU we are dealing with, collect data from unit level OIDs...
         //
         Map<String, String> snmpPduData = collector.collectUnitLevelData(ipAddress, proxyIndex, credentials, deviceType);
         
         // Unit-level data is required because the inlet readings and unit properties come from
         // it; an empty map is treated as lost communication.
         if (snmpPduData == null || snmpPduData.size() <= 0) {
            logger.error("Failed to retrieve unit level info from PDU " + identityString);
            pollResults.setPollStatus(Constants.PollStatusEnum.Success);
            
            PduDescriptor pduDescriptor = getStaticPduDescriptor(modelName);
            pduDescriptor.getUnit().setIpAddress(ipAddress);
            if (!proxyIndexForcedToOne) {
                pduDescriptor.getUnit().setProxyIndex(proxyIndex);
            }
            
            pduDescriptor.getUnit().setOperationalStatus(OperationalStatusTypes.LOSTCOMM);
            pollResults.setPduDescriptor(pduDescriptor);
            return pollResults;
         }
   
         //
         // Collect outlet info
         // If no outlet information could be retrieved, create a PduDescriptor without outlet data collected from SNMP
         //
         Outlets snmpOutlets = null;
         // A null result is tolerated: addOutletsToDynamicPduDescriptor and populatePduDescriptor
         // both skip outlets when it is null.
         snmpOutlets = collector.getOutlets(ipAddress, credentials);
         
         if (snmpOutlets == null) {
            logger.warn("Failed to retrieve outlet info from " + identityString + ", proceeding with populating PDU descriptor");
         }
         
         //
         // Collect environmental meters readings
         // If no environmental meters could be retrieved, create a PduDescriptor without env meters readings collected from SNMP
         //
         EnvMeterTableCollector envMeterTableCollector = new EnvMeterTableCollector();
         // The result is used with size() directly, so the collector is relied on to return a
         // list; an empty list only logs a warning and the descriptor is built without
         // environmental meters.
         List<EnvMeterEntry> snmpEnvMeters = envMeterTableCollector.collect(ipAddress, credentials);
         
         if (snmpEnvMeters.size() == 0) {
            logger.warn("Failed to retrieve Env meters from " + identityString);
         }
         
         //
         // Generate the starter PduDescriptor
         //
         PduDescriptor pduDescriptor = getDynamicPduDescriptor(modelName, deviceType,
                 snmpPduData, snmpOutlets, snmpEnvMeters, polaris_identity);
   
         // getDynamicPduDescriptor returns null only when getStaticPduDescriptor gave no
         // descriptor, which is reported as a failed poll rather than lost communication.
         if (pduDescriptor == null) {
            logger.error("Failed to perform poll of PDU " + polaris_identity.toString()
                         + " reason: Failed to retrieve PDU's PduDescriptor");
            pollResults.setPollStatus(Constants.PollStatusEnum.Failed);
            return pollResults;
         }
         
         logger.info("doPoll: Have base PDU descriptor, manufacturer: " + pduDescriptor.getUnit().getManufacturer()
               + ", model: " + pduDescriptor.getUnit().getModel());
         
         // Address and proxy index are set before populatePduDescriptor, which writes the readings
         // and sets the unit status to OK.
         pduDescriptor.getUnit().setIpAddress(ipAddress);
         if (!proxyIndexForcedToOne) {
             pduDescriptor.getUnit().setProxyIndex(proxyIndex);
         }

         //
         // Update PduDescriptor for retrieved data
         //
         populatePduDescriptor(polaris_identity, pduDescriptor, snmpPduData, snmpOutlets, snmpEnvMeters, deviceType);
         // The descriptor is attached before the status switches to Success, and the caller sees
         // both only once this method returns.
         pollResults.setPduDescriptor(pduDescriptor);
         pollResults.setPollStatus(Constants.PollStatusEnum.Success);
         logger.info("Poll of PDU " + identityString + " completed successfully.");
         return pollResults;
      } finally {
         // Pops the prefix pushed at the top, on normal return and on any exception alike.
         ThreadLogger.popPrefix();
      }
   }

   /**
    * TODO: The Geist Plugin does not have a readings-only mechanism in place at this time.  All polls are performed in detail.
    */
   @Override
   public PollResults doReadingsOnlyPoll(Identity identity) {
      // Returns null rather than a PollResults, so a caller receives no result at all for this
      // kind of poll.
      ThreadLogger logger = ThreadLogger.getLogger(PduPoller.class);
      logger.error("Plugin does not support 'readings-only' polls");
      return null;
   }

   // Generate the PduDescriptor for a Geist PDU
   public PduDescriptor getDynamicPduDescriptor(String model_name, Utilities.PduDeviceType pdu_type, Map<String, String> snmpPduData, Outlets snmpOutlets, List<EnvMeterEntry> snmpEnvMeters, Identity identity) {
      // Builds the descriptor's structure without readings. The static descriptor for the model is
      // returned unchanged unless it is marked as the default model; in that case its inlets and
      // outlets are replaced with ones derived from the collected data, and environmental meters
      // are added. Readings are written later by populatePduDescriptor into the meters created
      // here. pdu_type picks the SNMP keys used to detect phase meters. The identity supplies the
      // proxy index passed to the environmental meter helper, with null or values below 1 treated
      // as 1.
      ThreadLogger.pushPrefix(Utilities.LOG4J_CATEGORY);
      
      try{      
	      ThreadLogger logger = ThreadLogger.getLogger(getClass());
	      
	      if(logger.isDebugEnabled()) {
	         logger.debug("getDynamicPduDescriptor: model name: " + model_name);
	      }
	
	      PduDescriptor pduDescriptor = getStaticPduDescriptor(model_name);
	      // A null here means neither the cache nor the bundled resource supplied a descriptor.
	      if (pduDescriptor == null) {
	         logger.error("Failed to unmarshall static PDU descriptor XML file for model: " + model_name);
	         return null;
	      }
	      
	      logger.info("doPoll: Have static PDU descriptor, manufacturer: " + pduDescriptor.getUnit().getManufacturer()
	            + ", model: " + pduDescriptor.getUnit().getModel());
	      
	      if(logger.isDebugEnabled()) {
	         logger.debug("getDynamicPduDescriptor: successfully generated base pdu descriptor...");
	      }
	
	      
	      // If the model is not the Polaris default model -
	      // Whatever info was in the XML file will be used without any further modifications
	      if (! pduDescriptor.getUnit().isIsDefaultModel()) {
	         // Non-default models keep the inlets, outlets and meters from their XML;
	         // populatePduDescriptor still fills readings into that structure.
	         return pduDescriptor;
	      }
	      
	      if(logger.isDebugEnabled()) {
	         logger.debug("getDynamicPduDescriptor: adding inlets to dynamic PDU descriptor...");
	      }
	      // Inlets are built before the phase check at the end, which derives the phase type from
	      // them.
	      addInletsToDynamicPduDescriptor(pduDescriptor, snmpPduData, pdu_type);
	
	      if(logger.isDebugEnabled()) {
	         logger.debug("getDynamicPduDescriptor: adding outlets to dynamic PDU descriptor...");
	      }
	      // When outlets were not collected, this leaves whatever outlets the static descriptor
	      // had.
	      addOutletsToDynamicPduDescriptor(pduDescriptor, snmpOutlets, pdu_type);
	
	      if(logger.isDebugEnabled()) {
	         logger.debug("getDynamicPduDescriptor: adding environmental meters to dynamic PDU descriptor...");
	      }
	
	      // Both a null and an empty list mean no environmental meters are added.
	      if (snmpEnvMeters == null || snmpEnvMeters.size() == 0) {
	         logger.info("getDynamicPduDescriptor: No environmental meters");
	      } else {
	      
	          // Same normalisation as in doPoll: a null or sub-1 index is passed as 1, matching
	          // the unit doPoll polled.
	          Integer proxyIndex = AbstractIdentityFactory.getInstance().getProxyIndex(identity);
	          if (proxyIndex == null || proxyIndex < 1) {
	              proxyIndex = 1;
	          }
	          
	          EnvMeterUtil envMeterUtil = new EnvMeterUtil();
	          envMeterUtil.addEnvMeters(pduDescriptor, snmpEnvMeters, pdu_type, proxyIndex);
	      }
	
	      // Phase may already be set, either by the static descriptor or to UNKNOWN by
	      // addInletsToDynamicPduDescriptor when phase A current is missing; only a null phase is
	      // derived here.
	      if (pduDescriptor.getUnit().getPhase() == null) {
	          // the static pduDescriptor is not used for any inlet info. Hence here - we pass in a properly
	          // initialized inlets with the phase data which we already have
	          pduDescriptor.getUnit().setPhase(
	        		  AbstractPduDescriptorFactory.getInstance().determinePhaseTypeFromInletInfo(pduDescriptor));
	      }
	      
	      return pduDescriptor;
      } finally {
    	  // Balances the push at the top on every return, including the null and non-default
    	  // returns.
    	  ThreadLogger.popPrefix();
      }
   }
   
   /**
    * Replaces the descriptor's inlets with a single inlet I1 whose meters and poles depend on
    * which per-phase keys are present in the unit-level data for this device type. Meters and
    * poles are created empty, and populateInletInfo fills their readings later using the same key
    * names. For RS_MINI_TYPE and unexpected types it returns before touching the descriptor,
    * leaving the static descriptor's inlets in place.
    */
   private void addInletsToDynamicPduDescriptor(PduDescriptor pduDescriptor, Map<String, String> snmpPduData, Utilities.PduDeviceType pdu_type) {
	   
      Inlets inlets = new Inlets();
      Inlet inlet = new Inlet();
      inlet.setOrdinal(1);
      inlet.setLabel("I1");
      // Every inlet object is created fresh here, so nothing from the static descriptor's inlets
      // carries over.
      inlet.setType(InletType.UNKNOWN);
      
      InletPoles poles = new InletPoles();
      InletMeters iMeters = new InletMeters();

      // Presence flags only: a key mapped to any non-null value, even an empty string, counts as
      // present.
      boolean activePowerPhaseA;
      boolean apparentPowerPhaseA;
      boolean ampsPhaseA;
      boolean ampsPhaseB;
      boolean ampsPhaseC;

      // Check which phase meters are available.
      switch (pdu_type) {
         // Only phase A presence decides the inlet-level power meters, while each phase's current
         // key decides its own pole.
         case RCX_IEC_TYPE:
            activePowerPhaseA = snmpPduData.get("ctrl3ChIECRealPowerA") != null;
            apparentPowerPhaseA = snmpPduData.get("ctrl3ChIECApparentPowerA") != null;
            ampsPhaseA = snmpPduData.get("ctrl3ChIECDeciAmpsA") != null;
            ampsPhaseB = snmpPduData.get("ctrl3ChIECDeciAmpsB") != null;
            ampsPhaseC = snmpPduData.get("ctrl3ChIECDeciAmpsC") != null;
            break;

         case RCX_DELTA_TYPE:
            activePowerPhaseA = snmpPduData.get("ctrl3ChDELTARealPowerA") != null;
            apparentPowerPhaseA = snmpPduData.get("ctrl3ChDELTAApparentPowerA") != null;
            ampsPhaseA = snmpPduData.get("ctrl3ChDELTADeciAmpsA") != null;
            ampsPhaseB = snmpPduData.get("ctrl3ChDELTADeciAmpsB") != null;
            ampsPhaseC = snmpPduData.get("ctrl3ChDELTADeciAmpsC") != null;
            break;

         case RSS_POW3CH_TYPE:
            activePowerPhaseA = snmpPduData.get("pow3ChRealPowerA") != null;
            apparentPowerPhaseA = snmpPduData.get("pow3ChApparentPowerA") != null;
            ampsPhaseA = snmpPduData.get("pow3ChDeciAmpsA") != null;
            ampsPhaseB = snmpPduData.get("pow3ChDeciAmpsB") != null;
            ampsPhaseC = snmpPduData.get("pow3ChDeciAmpsC") != null;
            break;

          // Returning leaves the static inlets unchanged; populateInletInfo returns for the same
          // type, so no readings are written to them either.
          case RS_MINI_TYPE:
              ThreadLogger.getLogger(getClass()).info("RS MINI does not support power readings. Skipping functionality.");
              return;

         default:
            ThreadLogger.getLogger(getClass()).error("Unexpected Geist PDU device type encountered: " + pdu_type.toString());
            return;

      }

      // The following 'aMeter' is shared for phaseA, phaseB and phaseC as well as the aggregate phase.
      // It is added here and populated in populateInletInfo.
      
      if (activePowerPhaseA) {
         // Active Power
         ActivePowerMeter aMeter = new ActivePowerMeter();
         // Two decimal digits of display precision; populateInletInfo stores the sum of the three
         // phase values in this meter.
         aMeter.setDecimalDigits(2);
         iMeters.setActivePowerMeter(aMeter);
      }
      
      if (apparentPowerPhaseA) {
         // Apparent Power
         ApparentPowerMeter aMeter = new ApparentPowerMeter();
         aMeter.setDecimalDigits(2);
         iMeters.setApparentPowerMeter(aMeter);
      }
      
      // Neutral is counted up front, so after the phase checks poleCount equals the neutral pole's
      // ordinal: with phases A, B and C present the poles are 1, 2 and 3 and neutral is 4; with
      // only A present, neutral is 2.
      int poleCount = 1;  // For neutral, which we always claim is present.
      
      if (ampsPhaseA) {
         // For the PDUs with phase A definitions
          poleCount ++;
          // Pole 1 on line L1 is the pole populateInletInfo maps to the phase A current key.
          InletPole pole1 = PduDescriptorHelper.createInletPole(1, PoleLabel.P1, LineIdentifiers.L1);

          InletPoleMeters metersPole1 = new InletPoleMeters();
          
          CurrentMeter cMeterPole1 = new CurrentMeter();
          cMeterPole1.setDecimalDigits(2);
          cMeterPole1.setAvailable(true);
          metersPole1.setCurrentMeter(cMeterPole1);
          
          pole1.setMeters(metersPole1);
          poles.addPole(pole1);
      } else {
          // Without phase A current the unit phase is set to UNKNOWN, which stops
          // getDynamicPduDescriptor from deriving the phase from the inlet later.
          pduDescriptor.getUnit().setPhase(PhaseType.UNKNOWN);
      }
      
      if (ampsPhaseB) {
          // For the PDUs with phase B definitions
          poleCount ++;
          InletPole pole2 = PduDescriptorHelper.createInletPole(2, PoleLabel.P2, LineIdentifiers.L2);

          InletPoleMeters metersPole2 = new InletPoleMeters();
          
          CurrentMeter cMeterPole2 = new CurrentMeter();
          cMeterPole2.setDecimalDigits(2);
          cMeterPole2.setAvailable(true);
          metersPole2.setCurrentMeter(cMeterPole2);
          
          pole2.setMeters(metersPole2);
          poles.addPole(pole2);
      }
      
      if (ampsPhaseC) {
          // For the PDUs with phase C definitions
          poleCount ++;
          InletPole pole3 = PduDescriptorHelper.createInletPole(3, PoleLabel.P3, LineIdentifiers.L3);

          InletPoleMeters metersPole3 = new InletPoleMeters();
          
          CurrentMeter cMeterPole3 = new CurrentMeter();
          cMeterPole3.setDecimalDigits(2);
          cMeterPole3.setAvailable(true);
          metersPole3.setCurrentMeter(cMeterPole3);
        
          pole3.setMeters(metersPole3);
          poles.addPole(pole3);
      }

      // For each GEIST PDUs we always add a Neutral.
      InletPole neutralPole = PduDescriptorHelper.createInletPole(poleCount, PoleLabel.GND, LineIdentifiers.NEUTRAL);
      // populateInletInfo skips NEUTRAL lines, so this pole never receives a reading.
      poles.addPole(neutralPole);
      
      // Set this on inlet
      inlet.setMeters(iMeters);
      inlet.setPoles(poles);
      
      // The descriptor ends up with exactly one inlet, replacing whatever inlets the static
      // descriptor held.
      inlets.addInlet(inlet);
      
      // now set inlet back in
      pduDescriptor.setInlets(inlets);
   }
   
   /**
    * Rebuilds the descriptor's outlets as copies of the collected ones, carrying ordinal, label
    * and name with an UNKNOWN type. Each copy gets an empty switch-state sensor and empty meters
    * of the same kinds the collected outlet has. Readings and switch states are copied in later by
    * populateOutletInfo, which matches outlets by ordinal. With no collected outlets, the static
    * descriptor's outlets stay as they are.
    */
   private void addOutletsToDynamicPduDescriptor(PduDescriptor pduDescriptor, Outlets collectedOutlets, Utilities.PduDeviceType pdu_type) {
      
      ThreadLogger logger = ThreadLogger.getLogger(getClass());
      
      if (collectedOutlets == null || collectedOutlets.getOutletCount() == 0) {
         // No collected outlet data to add to PduDescriptor
         logger.info("addOutletsToDynamicPduDescriptor: No collected outlet info to add, skipping...");
         return;
      }
      
      Outlets outlets = new Outlets();
      
      // The collected order is kept; populateOutletInfo relies on it by mapping ordinal n to
      // collected index n - 1.
      for (Outlet collectedOutlet: collectedOutlets.getOutlet()) {
         
         Outlet outlet = new Outlet();
         outlet.setOrdinal(collectedOutlet.getOrdinal());
         outlet.setLabel(collectedOutlet.getLabel());
         outlet.setType(OutletType.UNKNOWN);
         outlet.setName(collectedOutlet.getName());
         
         // Only an empty sensor is created; its state is copied by populateOutletInfo, and outlets
         // without a collected switch sensor get none.
         if (collectedOutlet.getSensors() != null && collectedOutlet.getSensors().getSwitchStateSensor() != null) {
            OutletSensors sensors = new OutletSensors();
            SwitchStateSensor sensor = new SwitchStateSensor();
            sensors.setSwitchStateSensor(sensor);
            outlet.setSensors(sensors);
         }
         
         // Empty meters of the collected kinds are created here too, so that populateOutletInfo
         // copies each reading into them once.
         OutletMeters collectedMeters = collectedOutlet.getMeters();
         // A fresh meters object keeps the collected readings out of the descriptor until
         // populateOutletInfo copies the first value of each.
         OutletMeters meters = new OutletMeters();
         if (collectedMeters.getCurrentMeter() != null) {
            meters.setCurrentMeter(PduDescriptorHelper.createCurrentMeter());
         }
         if (collectedMeters.getActivePowerMeter() != null) {
            meters.setActivePowerMeter(GeistDataCollector.createOutletActivePowerMeter());
         }
         if (collectedMeters.getWattHoursMeter() != null) {
            meters.setWattHoursMeter(GeistDataCollector.createOutletWattHoursMeter());
         }
         // Each outlet receives a meters object even when no meter kind was collected, so
         // populateOutletInfo can read getMeters() without a null check.
         outlet.setMeters(meters);
         outlets.addOutlet(outlet);
      }
      
      // now set outlets back in
      pduDescriptor.setOutlets(outlets);
      
      return;
   }

   /**
    * Writes the collected values into the descriptor whose structure getDynamicPduDescriptor
    * built: poll time, OK status, and unit properties and identity fields from the unit-level map,
    * followed by inlet, outlet and environmental meter readings. A key missing from the map passes
    * null to the matching setter rather than raising an error.
    */
   private void populatePduDescriptor(Identity polaris_identity, PduDescriptor pduDescriptor, Map<String, String> snmpPduData, Outlets collectedOutlets, List<EnvMeterEntry> envMeters, Utilities.PduDeviceType pduType) {

      ThreadLogger logger = ThreadLogger.getLogger(getClass());

      if (logger.isDebugEnabled()) {
         logger.debug("populatePduDescriptor: collected PDU unit-level data map: " + snmpPduData);
      }
      
      // current time
      pduDescriptor.setPollTime(new Date());
      
      // set unit status
      pduDescriptor.getUnit().setOperationalStatus(OperationalStatusTypes.OK);
      
      //
      // Add the Model name as a property
      //
      List<Property> properties = new ArrayList<Property>(1);
      // A single property carries the product title reported by the unit, under the name
      // SNMP.ModelName.
      Property model = new Property();
      model.setName("SNMP.ModelName");
      model.setValue(snmpPduData.get("productTitle"));
      properties.add(model);
      pduDescriptor.getUnit().setProperty(properties);

      // Unit name comes from a device-type specific OID
      if (pduType == Utilities.PduDeviceType.RSS_POW3CH_TYPE) {
          // RSS_POW3CH units report their name under a separate key; every other type reads
          // productFriendlyName.
          pduDescriptor.getUnit().setName(snmpPduData.get("pow3ChUnitName"));
      } else {
          pduDescriptor.getUnit().setName(snmpPduData.get("productFriendlyName"));
      }
      
      if(logger.isDebugEnabled()) {
         logger.debug("populatePduDescriptor: unit name: " + pduDescriptor.getUnit().getName());
      }
      
      // These standard system-group values and the product version are taken from the unit-level
      // map without conversion.
      pduDescriptor.getUnit().setContact(snmpPduData.get("sysContact"));
      pduDescriptor.getUnit().setLocation(snmpPduData.get("sysLocation"));
      pduDescriptor.getUnit().setDescription(snmpPduData.get("sysDescr"));
      pduDescriptor.getUnit().setFirmwareRevision(snmpPduData.get("productVersion"));
      
      //
      // Inlet Info
      //
      populateInletInfo(snmpPduData, pduDescriptor, pduType);
      
      //
      // Outlet Info
      //
      if (collectedOutlets != null) {
         // Outlet readings are skipped when the outlet table could not be read, so the
         // descriptor's outlet meters get no values.
         populateOutletInfo(collectedOutlets, pduDescriptor, pduType);
      }

      // Normalised the same way as in doPoll and getDynamicPduDescriptor, so the environmental
      // helper gets the same unit index that was polled.
      Integer proxyIndex = AbstractIdentityFactory.getInstance().getProxyIndex(polaris_identity);
      if (proxyIndex == null || proxyIndex < 1) proxyIndex = 1;

      EnvMeterUtil envMeterUtil = new EnvMeterUtil();
      // Runs even when no environmental meters were collected.
      envMeterUtil.populateEnvMeterInfo(pduDescriptor, envMeters, pduType, proxyIndex);
   }
   
   /**
    * For each descriptor outlet, finds the collected outlet at index ordinal - 1 and copies from
    * it the name, the first reading of its current, active power and watt-hour meters, and its
    * switch state. For example descriptor outlet 3 reads collected index 2, and is skipped when
    * only two outlets were collected. Relies on collected outlets being listed in ordinal order
    * starting at 1; deviceType is not used.
    */
   private static void populateOutletInfo(Outlets collectedOutlets, PduDescriptor pduDescriptor, Utilities.PduDeviceType deviceType) {
      
      ThreadLogger logger = ThreadLogger.getLogger(PduPoller.class);
      
      if(logger.isDebugEnabled()) {
         logger.debug("populateOutletInfo: populating outlet info...");         
      }
      
      Outlets definedOutlets = pduDescriptor.getOutlets();
      
      // Null only when neither the static descriptor nor addOutletsToDynamicPduDescriptor supplied
      // outlets.
      if (definedOutlets == null) {
         if(logger.isDebugEnabled()) {
            logger.debug("populateOutletInfo: PDU descriptor does not contain any outlets to be populated...");         
         }
         
         return;
      }
      
      // Iterates the descriptor's outlets, not the collected ones, so collected outlets without a
      // descriptor counterpart are ignored.
      for (Outlet descriptorOutlet : definedOutlets.getOutlet()) {
         if(logger.isDebugEnabled()) {
            logger.debug("populateOutletInfo: processing descriptor outlet " + descriptorOutlet.getOrdinal());         
         }
         
         if (descriptorOutlet.getOrdinal() > collectedOutlets.getOutletCount()) {
            // This is just a safety net
            logger.warn("Skipping descriptor outlet# " + descriptorOutlet.getOrdinal() + " as only" + collectedOutlets.getOutletCount() + "outlets were collected!!!");
            continue;
         }
         
         Outlet collectedOutlet = collectedOutlets.getOutlet(descriptorOutlet.getOrdinal() - 1);
         
         if (collectedOutlet == null) {
            logger.warn ("Unable to find matching collected outlet for descriptor outlet " + descriptorOutlet.getOrdinal());
            continue;
         }
         
         // The name collected from the unit overrides any name from the static descriptor.
         descriptorOutlet.setName(collectedOutlet.getName());
         
         // Outlet meters are always defined
         OutletMeters definedMeters = descriptorOutlet.getMeters();
         
         // Only the first collected reading is copied; a collected meter with no readings leaves
         // the defined meter unchanged, including its availability flag.
         CurrentMeter definedCurrentMeter = definedMeters.getCurrentMeter();
         
         // Set the current meter value
         OutletMeters actualOutletMeter = collectedOutlet.getMeters();
         if((actualOutletMeter != null) && (actualOutletMeter.getCurrentMeter()!= null))
         {
        	 CurrentMeter actualCurrentMeter = actualOutletMeter.getCurrentMeter();
        	 if (actualCurrentMeter != null && actualCurrentMeter.getReadingValuesCount() > 0) {
        		 ReadingValue rValue = new ReadingValue();
        		 // The descriptor gets its own ReadingValue holding the collected value, not the
        		 // collected object itself.
        		 rValue.setValue( actualCurrentMeter.getReadingValues(0).getValue() );
        		 definedCurrentMeter.addReadingValues(rValue);
        		 definedCurrentMeter.setAvailable(true);
        		 if (logger.isDebugEnabled()) {
        			 logger.debug("populateOutletInfo: outlet Current =  " + rValue.getValue());
        		 }
        	 }
         }
         
         // Set The active power 
         if((actualOutletMeter != null)&& (actualOutletMeter.getActivePowerMeter()!= null) )
         {
        	 ActivePowerMeter actualActvPwrMeter = actualOutletMeter.getActivePowerMeter();
        	 if (actualActvPwrMeter != null && actualActvPwrMeter.getReadingValuesCount() > 0) {
        		 ReadingValue rValue = new ReadingValue();
        		 rValue.setValue( actualActvPwrMeter.getReadingValues(0).getValue() );
        		 // The descriptor's active power and watt-hour meters are used without a null
        		 // check; for rebuilt outlets, addOutletsToDynamicPduDescriptor creates them
        		 // exactly when the collected outlet has them.
        		 definedMeters.getActivePowerMeter().addReadingValues(rValue);
                 definedMeters.getActivePowerMeter().setAvailable(true);
        		 if (logger.isDebugEnabled()) {
        			 logger.debug("populateOutletInfo: outlet Active Power =  " + rValue.getValue());
        		 }
        	 }
         }
         
         // Set The KiloWatt hour for outlets.
         if((actualOutletMeter != null)&& (actualOutletMeter.getWattHoursMeter()!= null) )
         {
        	 WattHoursMeter actualWhMeter = actualOutletMeter.getWattHoursMeter();
        	 if (actualWhMeter != null && actualWhMeter.getReadingValuesCount() > 0) {
        		 ReadingValue rValue = new ReadingValue();
        		 rValue.setValue( actualWhMeter.getReadingValues(0).getValue() );
        		 definedMeters.getWattHoursMeter().addReadingValues(rValue);
                 definedMeters.getWattHoursMeter().setAvailable(true);
        		 if (logger.isDebugEnabled()) {
        			 logger.debug("populateOutletInfo: outlet Kwh =  " + rValue.getValue());
        		 }
        	 }
         }
         
         // Sensor handling runs after the meters, so an outlet without sensors still gets its
         // readings before the continue.
         OutletSensors definedSensors = descriptorOutlet.getSensors();
         if (definedSensors == null) {
            if(logger.isDebugEnabled()) {
               logger.debug("populateOutletInfo: No outlet sensors defined for outlet, skipping...");
            }
            continue;
         }
         
         SwitchStateSensor definedSensor = definedSensors.getSwitchStateSensor();
         if (definedSensor == null) {
            if(logger.isDebugEnabled()) {
               logger.debug("populateOutletInfo: No switch state sensor defined for outlet, skipping...");
            }
            continue;
         }
   
         OutletSensors collectedSensors = collectedOutlet.getSensors();
         
         // A defined sensor with no collected counterpart is marked unavailable and gets no state.
         if (collectedSensors == null) {
            if(logger.isDebugEnabled()) {
               logger.debug("populateOutletInfo: No outlet sensors collected for outlet, setting to not available...");
            }
            definedSensor.setAvailable(false);
            continue;
         }

         SwitchStateSensor collectedSensor = collectedSensors.getSwitchStateSensor();
         if (collectedSensor == null) {
            if(logger.isDebugEnabled()) {
               logger.debug("populateOutletInfo: No switch state sensor collected for outlet, setting to not available...");
            }
            definedSensor.setAvailable(false);
            continue;
         }
         
         // The state is copied but the availability flag is left as it was.
         definedSensor.setState(collectedSensor.getState());
      }
   }

   /**
    * Sums the three phase active-power values and the three apparent-power values into the inlet
    * meters, and writes each phase current, divided by ten, to the pole on the matching line. Keys
    * are chosen by device type, using the same names addInletsToDynamicPduDescriptor used to
    * decide which meters exist. RS_MINI_TYPE and unexpected types return without writing anything.
    */
   private static void populateInletInfo(Map<String, String> snmpPduData, PduDescriptor pduDescriptor, Utilities.PduDeviceType deviceType) {
      ThreadLogger logger = ThreadLogger.getLogger(PduPoller.class);

      if(logger.isDebugEnabled()) {
         logger.debug("populateInletInfo: populating inlet info...");         
      }
      
      // Every case that reaches the loop below assigns all nine keys; the other cases return.
      String phaseA_ActivePower_Key;
      String phaseB_ActivePower_Key;
      String phaseC_ActivePower_Key;
      String phaseA_ApparentPower_Key;
      String phaseB_ApparentPower_Key;
      String phaseC_ApparentPower_Key;
      String phaseA_Current_Key;
      String phaseB_Current_Key;
      String phaseC_Current_Key;
      
      // Select the data keys for the device type.
      switch (deviceType) {
         case RCX_IEC_TYPE:
            phaseA_ActivePower_Key = "ctrl3ChIECRealPowerA";
            phaseB_ActivePower_Key = "ctrl3ChIECRealPowerB";
            phaseC_ActivePower_Key = "ctrl3ChIECRealPowerC";
            phaseA_ApparentPower_Key = "ctrl3ChIECApparentPowerA";
            phaseB_ApparentPower_Key = "ctrl3ChIECApparentPowerB";
            phaseC_ApparentPower_Key = "ctrl3ChIECApparentPowerC";
            phaseA_Current_Key = "ctrl3ChIECDeciAmpsA";
            phaseB_Current_Key = "ctrl3ChIECDeciAmpsB";
            phaseC_Current_Key = "ctrl3ChIECDeciAmpsC";
            break;

         case RCX_DELTA_TYPE:
            phaseA_ActivePower_Key = "ctrl3ChDELTARealPowerA";
            phaseB_ActivePower_Key = "ctrl3ChDELTARealPowerB";
            phaseC_ActivePower_Key = "ctrl3ChDELTARealPowerC";
            phaseA_ApparentPower_Key = "ctrl3ChDELTAApparentPowerA";
            phaseB_ApparentPower_Key = "ctrl3ChDELTAApparentPowerB";
            phaseC_ApparentPower_Key = "ctrl3ChDELTAApparentPowerC";
            phaseA_Current_Key = "ctrl3ChDELTADeciAmpsA";
            phaseB_Current_Key = "ctrl3ChDELTADeciAmpsB";
            phaseC_Current_Key = "ctrl3ChDELTADeciAmpsC";
            break;

         case RSS_POW3CH_TYPE:
            phaseA_ActivePower_Key = "pow3ChRealPowerA";
            phaseB_ActivePower_Key = "pow3ChRealPowerB";
            phaseC_ActivePower_Key = "pow3ChRealPowerC";
            phaseA_ApparentPower_Key = "pow3ChApparentPowerA";
            phaseB_ApparentPower_Key = "pow3ChApparentPowerB";
            phaseC_ApparentPower_Key = "pow3ChApparentPowerC";
            phaseA_Current_Key = "pow3ChDeciAmpsA";
            phaseB_Current_Key = "pow3ChDeciAmpsB";
            phaseC_Current_Key = "pow3ChDeciAmpsC";
            break;

            case RS_MINI_TYPE:
                logger.info("RS MINI does not support power readings. Skipping functionality.");
                return;

         default:
            logger.error("Unable to populate descriptor. Device type is unknown or is not supported, deviceType=" + deviceType);
            return;
      }

      // Set The active Power for pdu
      for (Inlet inlet : pduDescriptor.getInlets().getInlet()) {
         // For a non-default model these inlets come from the static XML, and meters missing there
         // are simply skipped.
         InletMeters meters = inlet.getMeters();
         
         if (meters != null) {
            ActivePowerMeter aPMeter = meters.getActivePowerMeter();
            
            if (aPMeter != null) {
               // Phases that are missing or fail to parse count as 0.0 in the sum.
               double activePowerA = 0.0;
               double activePowerB = 0.0;
               double activePowerC = 0.0;
               
               // Availability ends true if any phase value is present: with A missing and B
               // present, A sets false, B sets true, and the missing C leaves it true because B
               // was present.
               try {
                  String s1 = snmpPduData.get(phaseA_ActivePower_Key);
                  if (s1 != null) {
                     activePowerA = Double.parseDouble(s1);
                     aPMeter.setAvailable(true);
                  } else {
                     aPMeter.setAvailable(false);
                  }
                  
                  String s2 = snmpPduData.get(phaseB_ActivePower_Key);
                  if (s2 != null) {
                     activePowerB = Double.parseDouble(s2);
                     aPMeter.setAvailable(true);
                  } else if (s1 == null) {
                     aPMeter.setAvailable(false);
                  }

                  String s3 = snmpPduData.get(phaseC_ActivePower_Key);
                  if (s3 != null) {
                     activePowerC = Double.parseDouble(s3);
                     aPMeter.setAvailable(true);
                  } else if (s1 == null && s2 == null) {
                     aPMeter.setAvailable(false);
                  }
               } catch(NumberFormatException nfe) {
                  // A parse failure stops the remaining phases, so phases after the bad one stay
                  // 0.0 and the availability flag keeps the value it had when parsing failed; the
                  // summed reading is still added.
                  logger.warn("Invalid number in ActivePower, setting default value=0.0", nfe);
               }
               
               if(logger.isDebugEnabled()) {
                  logger.debug("populateInletInfo: activePowA=" + activePowerA + ", activePowB=" + activePowerB + ", activePowC=" + activePowerC);
               }

               ReadingValue rValue = new ReadingValue();
               // For example 1200, 1150 and 980 become one reading of 3330.0; no scaling is
               // applied, unlike the current below.
               rValue.setValue(activePowerA + activePowerB + activePowerC);
               aPMeter.addReadingValues(rValue);
            }
            
            // Set The Apparent Power for pdu.. We are using the value we get, if available
            // from the File or the PDU.. do we need to calculate this ?
            ApparentPowerMeter apPMeter = meters.getApparentPowerMeter();
            // Same rules as active power: the three phases are summed, missing ones count as 0.0,
            // and the meter is available if any phase key is present.
            if (apPMeter != null) {
               double apparentPowerA = 0.0;
               double apparentPowerB = 0.0;
               double apparentPowerC = 0.0;

               try {
                  String s1 = snmpPduData.get(phaseA_ApparentPower_Key);
                  if (s1 != null) {
                     apparentPowerA = Double.parseDouble(s1);
                     apPMeter.setAvailable(true);
                  } else {
                     apPMeter.setAvailable(false);
                  }

                  String s2 = snmpPduData.get(phaseB_ApparentPower_Key);
                  if (s2 != null) {
                     apparentPowerB = Double.parseDouble(s2);
                     apPMeter.setAvailable(true);
                  } else if (s1 == null) {
                     apPMeter.setAvailable(false);
                  }

                  String s3 = snmpPduData.get(phaseC_ApparentPower_Key);
                  if (s3 != null) {
                     apparentPowerC = Double.parseDouble(s3);
                     apPMeter.setAvailable(true);
                  } else if (s1 == null && s2 == null) {
                     apPMeter.setAvailable(false);
                  }
               } catch(NumberFormatException nfe) {
                  logger.warn("Invalid number in ApparentPower, setting default value=0.0", nfe);
               }
               
               ReadingValue rValue = new ReadingValue();
               rValue.setValue(apparentPowerA + apparentPowerB + apparentPowerC);
               apPMeter.addReadingValues(rValue);

            }
         }

         
         // Set the inlets current meter values for each phase
         
         InletPoles inletPoles = inlet.getPoles(); 
         // Poles are matched by line identifier, not ordinal, so the phase A key always goes to
         // the L1 pole whatever its position in the list.
         if(inletPoles != null) {
            
	         InletPole[] poles = inletPoles.getPole();
	         
	         for (InletPole pole : poles) {
	            
	            // Stays null when the phase key is missing or empty, in which case no reading is
	            // added to that pole.
	            Double current = null;
	            LineIdentifiers line = pole.getLine();
	            if (line.equals(LineIdentifiers.L1)) {
	               String currentString = snmpPduData.get(phaseA_Current_Key);
	               if (currentString != null && !currentString.isEmpty()) {
	                  current = Double.parseDouble(currentString);
	               }
	            } else if (line.equals(LineIdentifiers.L2)) {
	               String currentString = snmpPduData.get(phaseB_Current_Key);
	               if (currentString != null && !currentString.isEmpty()) {
	                  current = Double.parseDouble(currentString);
	               }
	            } else if (line.equals(LineIdentifiers.L3)) {
	               String currentString = snmpPduData.get(phaseC_Current_Key);
	               if (currentString != null && !currentString.isEmpty()) {
	                  current = Double.parseDouble(currentString);
	               }
	            }else if(line.equals(LineIdentifiers.NEUTRAL) || line.equals(LineIdentifiers.GND) )
	            {
	               // Neutral and ground poles have no phase current key, so they are left without
	               // readings.
	               continue;
	            }else
	            {
                // Any other line identifier is logged and left without a reading.
                logger.warn("populateInletInfo: Unexpected PDU line identifier, skipping line: " + pole.getLine());
                continue;
             }
   
	            // Set the Current Meter for each of the phases.
	            InletPoleMeters inletPoleMeters = pole.getMeters();
	            
	            if(inletPoleMeters != null && inletPoleMeters.getCurrentMeter() != null)
	            {
		            CurrentMeter currentMeter = inletPoleMeters.getCurrentMeter();
		            // No reading is added when the phase current was not collected
		            if(currentMeter!= null && current != null)
		            {
		            	if(logger.isDebugEnabled())
		            	{
		            		logger.debug("populateInletInfo: Found Current Meter.. Setting Current to " + (current/10) + " Amps");
		            	}
		            	
		            	ReadingValue rValue = new ReadingValue();
		            	// Values are in tenths of an amp: a collected "123" becomes a reading of
		            	// 12.3 A.
		            	rValue.setValue(current/10);
		            	currentMeter.addReadingValues(rValue);
		            }
		            
	            }
	         }
         }
      }
   }
   
   /**
    * Returns the descriptor for a model from the factory's static descriptor cache. On a miss it
    * hands the bundled Geist-Default XML stream to the factory together with the requested model
    * name, and uses the descriptor the factory returns. When that descriptor is marked as the
    * default model, its model field is set to the requested name so the unit reports the polled
    * model rather than the default one.
    */
   @Override
   public PduDescriptor getStaticPduDescriptor(String model_name) {
   	  ThreadLogger.pushPrefix(Utilities.LOG4J_CATEGORY);
   	  
   	  try {
	      ThreadLogger logger = ThreadLogger.getLogger(getClass());
	      PduDescriptorFactory descriptorFactory = AbstractPduDescriptorFactory.getInstance();
	      PduDescriptor pduDescriptor = descriptorFactory.getCachedStaticPduDescriptor(model_name);
	      
	      if (pduDescriptor == null) {
	         InputStream pduDescriptorXml = this.getClass().getClassLoader().getResourceAsStream("pduDescriptors/" + PDU_DEFAULT_MODEL_NAME + ".xml");
	         if (pduDescriptorXml == null) {
	            logger.info("Plugin does not contain a PDU descriptor XML document for model " + model_name + ", checking for default descriptor");
	            pduDescriptorXml = this.getClass().getClassLoader().getResourceAsStream("pduDescriptors/" + PDU_DEFAULT_MODEL_NAME + ".xml");
	            if (pduDescriptorXml == null) {
	               logger.error("Plugin does not contain a PDU descriptor XML document for model " + PDU_DEFAULT_MODEL_NAME);
	            } else {
	               logger.warn("Using default PDU descriptor for PDU model " + model_name);
	            }
	         }
	         
	         if (pduDescriptorXml != null) {
	            pduDescriptor = AbstractPduDescriptorFactory.getInstance().updateStaticPduDescriptorCacheFromStream(model_name, pduDescriptorXml);
	         }
	      }
	      
	      // Only descriptors marked as default get the requested model name; a model-specific
	      // descriptor keeps the model from its XML.
	      if (pduDescriptor.getUnit().isIsDefaultModel()) {
	         // This model is the default model, can and should override its model
	         pduDescriptor.getUnit().setModel(model_name);
	      }
	      
	      return pduDescriptor;
   	  } finally {
   		  // Balances the push at the start even when a lookup throws.
   		  ThreadLogger.popPrefix();
   	  }
   }
}
