/*
 * Builds and then fills the environmental probe section of a PDU descriptor in two passes over the
 * same list of meter entries. addEnvMeters creates one probe per available entry, with a
 * temperature meter, a humidity meter, both or neither, and attaches the set to the descriptor
 * only when it holds at least one probe. populateEnvMeterInfo later reads those probes back by
 * position, adds a humidity reading and a temperature reading rounded to one decimal, and marks
 * each filled meter available. Both passes skip the same unavailable entries and the same
 * daisy-chained RSS units, so the second pass must get the entries in the same order as the first.
 */
package com.cydavik.polaris.plugins.pdu.geist.v3;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.data.pdudescriptor.EnvironmentalProbe;
import com.cydavik.polaris.data.pdudescriptor.EnvironmentalProbeMeters;
import com.cydavik.polaris.data.pdudescriptor.EnvironmentalProbes;
import com.cydavik.polaris.data.pdudescriptor.HumidityMeter;
import com.cydavik.polaris.data.pdudescriptor.PduDescriptor;
import com.cydavik.polaris.data.pdudescriptor.ReadingValue;
import com.cydavik.polaris.data.pdudescriptor.TemperatureMeter;
import com.cydavik.polaris.plugins.pdu.geist.v3.Utilities.PduDeviceType;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

class EnvMeterUtil {
	/**
	 * An availability value of 0, like a null one, makes both passes skip the entry, so no probe
	 * is created or filled for it.
	 */
	private static final int SENSOR_NOT_AVAILABLE = 0;
	
	/**
	 * Adds the input list of environmental meters to the PDU descriptor.
	 * @param pduDescriptor
	 * @param envMeterEntries
	 * @param deviceType
	 * @param deviceIndex
	 */
	public void addEnvMeters(PduDescriptor pduDescriptor, List<EnvMeterEntry> envMeterEntries,
			Utilities.PduDeviceType deviceType, Integer deviceIndex) {
		ThreadLogger log = ThreadLogger.getLogger(getClass());
		
		// Returns without touching the descriptor when either argument is null; an empty list also
		// changes nothing, through the size check below.
		if(envMeterEntries == null || pduDescriptor == null) {
			log.info("addEnvMeters: invalid arguments, skipping...");
			return;
		}
		
		log.info("addEnvMeters: envMeterEntries.size=" + envMeterEntries.size());
		
		if(envMeterEntries.size() > 0) {
			// An RSS unit gets probes only at device index 1 or lower; for example RSS_POW3CH_TYPE
			// with deviceIndex 2 returns here with nothing added.
			if(deviceType == PduDeviceType.RSS_POW3CH_TYPE && deviceIndex > 1) {
				log.info("addEnvMeters: Appears to be an RSS unit in a daisy-chain configuration. " +
						"Skipping environmental meter info.");
				return;
			}
			
			EnvironmentalProbes probes = new EnvironmentalProbes();
			
			for(EnvMeterEntry envMeterEntry : envMeterEntries) {
				EnvironmentalProbeMeters envProbeMeter = new EnvironmentalProbeMeters();
				
				// populateEnvMeterInfo uses this same test, which keeps probe positions in step
				// with the available entries.
				if(envMeterEntry.getSensorAvailability() == null || 
						envMeterEntry.getSensorAvailability().intValue() == SENSOR_NOT_AVAILABLE) {
					if(log.isDebugEnabled()) {
						log.debug("addEnvMeters: Either the sensor is not available or plugin is unable to determine availability");
					}
					continue;
				}
				
				if(envMeterEntry.isTempSensor()) {
					TemperatureMeter temperatureMeter = new TemperatureMeter();
					// One decimal digit matches the rounding that populateEnvMeterInfo applies to
					// temperature readings.
					temperatureMeter.setDecimalDigits(1);
					envProbeMeter.setTemperatureMeter(temperatureMeter);
					if(log.isDebugEnabled()) log.debug("Added Temp EnvMeterEntry");
				}
				
				if(envMeterEntry.isHumiditySensor()) {
					HumidityMeter humidityMeter = new HumidityMeter();
					envProbeMeter.setHumidityMeter(humidityMeter);
					if(log.isDebugEnabled()) log.debug("Added Humidity EnvMeterEntry");
				}
				
				// A probe is added even when the entry is neither a temperature nor a humidity
				// sensor; its meters object is then empty, and the second pass still counts it as
				// a position.
				EnvironmentalProbe envProbe = new EnvironmentalProbe();
				envProbe.setOrdinal(envMeterEntry.getOrdinal());
				envProbe.setName(envMeterEntry.getName());
				envProbe.setLabel(envMeterEntry.getIdentifier());
				envProbe.setMeters(envProbeMeter);
				
				probes.addEnvironmentalProbe(envProbe);
				log.info("Successfully added env probe");
			}
			
			// When every entry was skipped, the descriptor's existing probes value is left as it
			// was rather than replaced by an empty set.
			if(0 < probes.getEnvironmentalProbeCount())
				pduDescriptor.setEnvironmentalProbes(probes);
		}
	}
	
    /**
     * Populates environmental meter entries
     * @param pduDescriptor
     * @param meterEntries
     * @param deviceType
     * @param deviceIndex
     */
    public void populateEnvMeterInfo(PduDescriptor pduDescriptor, List<EnvMeterEntry> meterEntries,
    		PduDeviceType deviceType, int deviceIndex) {
		ThreadLogger log = ThreadLogger.getLogger(getClass());
    	if(log.isDebugEnabled()) {
    		log.debug("populateEnvMeterInfo: meterEntries.size=" + meterEntries.size() +
    				", deviceType=" + deviceType.toString());
    	}

		// Same RSS daisy-chain rule as addEnvMeters, so no probes are looked up on units that
		// never received any.
		if(deviceType == PduDeviceType.RSS_POW3CH_TYPE && deviceIndex > 1) {
			log.info("populateEnvMeterInfo: Appears to be an RSS unit in a daisy-chain configuration. " +
					"Skipping environmental meter info.");
			return;
    	}

		// Retrieve the existing environmental probe for this "unit"
		EnvironmentalProbes probes = pduDescriptor.getEnvironmentalProbes();
		// Null here means addEnvMeters attached no probes, so there is nothing to fill.
		if(probes == null) {
			if(log.isDebugEnabled()) log.debug("populateEnvMeterInfo: pdu descriptor contains no EnvironmentalProbe elements, returning.");
			return;
		}

		// Counts only available entries, so the Nth available entry fills the Nth probe; for
		// example entries [available, unavailable, available] fill probes 0 and 1.
		int probeIndex = 0;
		for(EnvMeterEntry envMeterEntry : meterEntries) {
			// No probe was added for this entry - see addEnvMeters
			if(envMeterEntry.getSensorAvailability() == null
					|| envMeterEntry.getSensorAvailability().intValue() == SENSOR_NOT_AVAILABLE) continue;
			
			// fill in the probes
			EnvironmentalProbe probe = probes.getEnvironmentalProbe(probeIndex);
			probe.setOrdinal(envMeterEntry.getOrdinal());
			probe.setName(envMeterEntry.getName());
			probe.setLabel(envMeterEntry.getIdentifier());
			
			if(log.isDebugEnabled()) log.debug("Probe Name " + probe.getName() + "Probe Label" + probe.getLabel());
			
			EnvironmentalProbeMeters envMeters = probe.getMeters();

			HumidityMeter humidityMeter = envMeters.getHumidityMeter();
			// A reading is added only when the first pass created this meter and the entry still
			// reports a humidity sensor.
			if(humidityMeter != null && envMeterEntry.isHumiditySensor()) {
				if(log.isDebugEnabled()) log.debug("Populating Humidity Meter");
				ReadingValue rValue = new ReadingValue();
				rValue.setValue(envMeterEntry.getHumidity());
				humidityMeter.addReadingValues(rValue);
				humidityMeter.setAvailable(true);
			}
				
			TemperatureMeter tempMeter = envMeters.getTemperatureMeter();
			if(tempMeter != null && envMeterEntry.isTempSensor()) {
				if(log.isDebugEnabled()) log.debug("Populating Temp Meter");
				ReadingValue rValue = new ReadingValue();
				//Round to 1 decimal
				double tempValue = envMeterEntry.getTemp();
				// DecimalFormat rounds half-even by default, so 21.25 becomes 21.2 while 21.26
				// becomes 21.3.
				tempValue = roundOneDecimalPlace(tempValue);
				rValue.setValue(tempValue);
				tempMeter.addReadingValues(rValue);
				tempMeter.setAvailable(true);
			}
			
			// Advanced only after an available entry, keeping the index aligned with the probes
			// addEnvMeters created.
			probeIndex++;
		}
    }

	/**
	 * Formats with at most one fraction digit, then parses back. For example, 21.06 gives "21.1",
	 * which becomes 21.1. The root locale's symbols keep the text parseable whatever the default.
	 */
	private double roundOneDecimalPlace(double fraction) {
		DecimalFormat onePlaceFormat = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.ROOT));
		return Double.valueOf(onePlaceFormat.format(fraction));
	}
}
