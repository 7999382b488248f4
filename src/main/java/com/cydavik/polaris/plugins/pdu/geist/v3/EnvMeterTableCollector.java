/*
 * Walks three Geist sensor tables over SNMP and turns every returned row into an EnvMeterEntry.
 * collect requests each table's name, availability and value columns, plus humidity for two of the
 * tables, and concatenates the rows. It then classifies each variable binding in a row by which
 * column OID prefixes it. All entries share one collection timestamp and get ordinals numbered
 * across the combined list. The SNMP session comes from the activator's session manager when the
 * collector is built.
 */
package com.cydavik.polaris.plugins.pdu.geist.v3;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.utils.SnmpUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.snmp4j.Snmp;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

class EnvMeterTableCollector {
    /**
     * Column OIDs; a returned binding's OID is this column followed by the row index, which is why
     * classification below uses startsWith rather than equality.
     */
    private static final VariableBinding VB_TEMP_RT_SENSOR_NAME = new VariableBinding( 
            new OID(new int[] { 1, 3, 6, 1, 4, 1, 21239, 2, 4, 1, 3 }));


    private static final VariableBinding VB_TEMP_RT_SENSOR_AVAIL = new VariableBinding( 
            new OID(new int[] { 1, 3, 6, 1, 4, 1, 21239, 2, 4, 1, 4 }));

    private static final VariableBinding VB_TEMP_RT_SENSOR_VALUE = new VariableBinding( 
            new OID(new int[] { 1, 3, 6, 1, 4, 1, 21239, 2, 4, 1, 5 }));

    
    
    private static final VariableBinding VB_TEMP_RTAFHD_SENSOR_NAME = new VariableBinding( 
            new OID(new int[] { 1, 3, 6, 1, 4, 1, 21239, 2, 5, 1, 3 }));

    private static final VariableBinding VB_TEMP_RTAFHD_SENSOR_AVAIL = new VariableBinding( 
            new OID(new int[] { 1, 3, 6, 1, 4, 1, 21239, 2, 5, 1, 4 }));

    private static final VariableBinding VB_TEMP_RTAFHD_SENSOR_VALUE = new VariableBinding( 
            new OID(new int[] { 1, 3, 6, 1, 4, 1, 21239, 2, 5, 1, 5 }));

    
    private static final VariableBinding VB_TEMP_GTHD_SENSOR_NAME = new VariableBinding( 
            new OID(new int[] { 1, 3, 6, 1, 4, 1, 21239, 2, 17, 1, 3 }));

    private static final VariableBinding VB_TEMP_GTHD_SENSOR_AVAIL = new VariableBinding( 
            new OID(new int[] { 1, 3, 6, 1, 4, 1, 21239, 2, 17, 1, 4 }));

    private static final VariableBinding VB_TEMP_GTHD_SENSOR_VALUE = new VariableBinding( 
            new OID(new int[] { 1, 3, 6, 1, 4, 1, 21239, 2, 17, 1, 5 }));
    
    /**
     * The humidity column sits at a different position in each table, 8 for RTAFHD and 7 for GTHD,
     * while the RT table has none.
     */
    private static final VariableBinding VB_HUMID_RTAFHD_SENSOR_VALUE = new VariableBinding( 
            new OID(new int[] { 1, 3, 6, 1, 4, 1, 21239, 2, 5, 1, 8 }));

    private static final VariableBinding VB_HUMID_GTHD_SENSOR_VALUE = new VariableBinding( 
            new  OID(new int[] { 1, 3, 6, 1, 4, 1, 21239, 2, 17, 1, 7 }));
    
    private Snmp m_snmpSession = null;
    private SnmpUtils m_snmpUtils = null;

    /**
     * The session is read once here and reused for every later collect call on this instance.
     */
    public EnvMeterTableCollector() {
    	m_snmpSession = Activator.getInstance().getSnmpSessionManager().getSnmpSession();
        m_snmpUtils = new SnmpUtils( m_snmpSession );
    }

    public List<EnvMeterEntry> collect( String targetAddress, Credentials credentials )
    {

    	ThreadLogger log = ThreadLogger.getLogger( getClass() );

		List<EnvMeterEntry> envMeters = new ArrayList<EnvMeterEntry>();


		OID[] columnOids = new OID[] {
			VB_TEMP_RT_SENSOR_NAME.getOid(), VB_TEMP_RT_SENSOR_AVAIL.getOid(), VB_TEMP_RT_SENSOR_VALUE.getOid()};
	    
        List<VariableBinding[]> vbRows =

            m_snmpUtils.collectTabularDataAllRows( targetAddress, credentials, columnOids, true );

		columnOids = new OID[] {
				VB_TEMP_GTHD_SENSOR_NAME.getOid(), VB_TEMP_GTHD_SENSOR_AVAIL.getOid(), 
				VB_TEMP_GTHD_SENSOR_VALUE.getOid(), VB_HUMID_GTHD_SENSOR_VALUE.getOid()};

		// Rows are appended in table order RT, GTHD, RTAFHD, and that order fixes the ordinals
		// handed out below.
		vbRows.addAll( m_snmpUtils.collectTabularDataAllRows( targetAddress, credentials, columnOids, true ));
		  
		columnOids = new OID[] {
				VB_TEMP_RTAFHD_SENSOR_NAME.getOid(), VB_TEMP_RTAFHD_SENSOR_AVAIL.getOid(), 
				VB_TEMP_RTAFHD_SENSOR_VALUE.getOid(), VB_HUMID_RTAFHD_SENSOR_VALUE.getOid()};

		vbRows.addAll( m_snmpUtils.collectTabularDataAllRows( targetAddress, credentials, columnOids, true ));
				
        // One timestamp, taken after all three walks, is stamped on every entry.
        Date collectionTime = new Date(System.currentTimeMillis());

        log.info("collect: EnvMeter Rows retrieved: " + vbRows.size() + " OIDS passed: " + columnOids.toString());
        
		if (vbRows.size() > 0) {
			
			if(log.isDebugEnabled())
			{
				log.debug("collect: creating EnvMeter objects:  Number of Rows: " + vbRows.size());
			}

			Iterator<VariableBinding[]> iter = vbRows.iterator();
			// Counts across all three tables, so with 2 RT rows and 3 GTHD rows the first GTHD
			// sensor gets ordinal and identifier 3.
			int meterIndex = 1;
			while (iter.hasNext()) {
				VariableBinding[] varBinds = iter.next();

				EnvMeterEntry envMeter = new EnvMeterEntry();
				envMeter.setReadingTime(collectionTime);
				envMeter.setOrdinal(meterIndex);
				// The entry is added before its bindings are read, so a row whose bindings are all
				// skipped still yields an entry with only ordinal and time set.
				envMeters.add(envMeter);

				for (VariableBinding varbind : varBinds) {

	                // Null, exception-state, OID-less or value-less bindings are skipped one at a
	                // time; the rest of the row is still processed.
	                if ( varbind == null ) {
	                    log.info("collect: skipping NULL varbind...");
	                    continue;
	                }
	                
	                if ( varbind.isException() ) {
	                    log.info("collect: skipping varbind in EXCEPTION state...");
	                    continue;
	                }
	                
	                if ( varbind.getOid() == null ) {
	                	log.error("collect: variable binding missing oid!!!");
	                	continue;
	                }

	                if ( varbind.getVariable() == null ) {
	                	log.error("collect: variable binding for oid " + varbind.getOid() + " missing variable!!!");
	                	continue;
	                }
	
	                if(log.isDebugEnabled())
	                {
	                	log.debug("varbind: " + varbind.toString());
	                }
	                
	                 // The identifier is the ordinal as text, set again for each usable binding;
	                 // it stays null if no binding in the row is usable.
	                 envMeter.setIdentifier(Integer.toString(meterIndex));
	                                                      
	                if(log.isDebugEnabled())
	                {
		                log.debug("collect: identifier=" + envMeter.getIdentifier());
	                }

	                if ( varbind.getOid().startsWith(VB_TEMP_RT_SENSOR_AVAIL.getOid()) ||
	                		varbind.getOid().startsWith(VB_TEMP_GTHD_SENSOR_AVAIL.getOid()) ||
	                		varbind.getOid().startsWith(VB_TEMP_RTAFHD_SENSOR_AVAIL.getOid()) ) {

	                    // Availability is stored as the raw integer the device returned.
	                    envMeter.setSensorAvailability(varbind.getVariable().toInt());
	                    if(log.isDebugEnabled())
	                    {
		                    log.debug("collect: availability=" + envMeter.getSensorAvailability());
	                    }
	                } else if (varbind.getOid().startsWith(VB_TEMP_RT_SENSOR_NAME.getOid()) ||
	                		varbind.getOid().startsWith(VB_TEMP_GTHD_SENSOR_NAME.getOid()) ||
	                		varbind.getOid().startsWith(VB_TEMP_RTAFHD_SENSOR_NAME.getOid()) ) {
	                	
	                    envMeter.setName(varbind.getVariable().toString());
	                    if(log.isDebugEnabled())
	                    {
		                    log.debug("collect: name=" + envMeter.getName());
	                    }
	                } else if (varbind.getOid().startsWith(VB_TEMP_RT_SENSOR_VALUE.getOid()) ||
	                		varbind.getOid().startsWith(VB_TEMP_GTHD_SENSOR_VALUE.getOid()) ||
	                		varbind.getOid().startsWith(VB_TEMP_RTAFHD_SENSOR_VALUE.getOid()) ) {
	                	
	                	// Read as an integer and stored unscaled as a double, so getTemp returns
	                	// the device's raw number.
	                	envMeter.setTemp(varbind.getVariable().toInt());
	                    if(log.isDebugEnabled())
	                    {
		                    log.debug("collect: TempValue =" + envMeter.getTemp());
	                    }
	                } else if (varbind.getOid().startsWith(VB_HUMID_GTHD_SENSOR_VALUE.getOid()) ||
	                		varbind.getOid().startsWith(VB_HUMID_RTAFHD_SENSOR_VALUE.getOid())) {
	                	
	                	envMeter.setHumidity(varbind.getVariable().toInt());
	                    if(log.isDebugEnabled())
	                    {
		                    log.debug("collect: HumidValue =" + envMeter.getHumidity());
	                    }
	                } else {
	                    if(log.isDebugEnabled())
	                    {
		                    log.debug("unknown object identifier " + varbind.toString());
	                    }
	                }
	                
	                
				}
	
				meterIndex++;
			}
		}

		// Empty list when no table returns any rows.
		return envMeters;
    }
    
    
}
