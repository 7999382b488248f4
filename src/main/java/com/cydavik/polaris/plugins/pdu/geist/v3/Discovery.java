/*
 * Decides whether an SNMP target is a supported Geist device and, if so, which model name to
 * report. supportsSystemObjectId screens by sysObjectId prefix; discover then looks up
 * credentials, fetches device info through GeistDataCollector and runs the Utilities checks in a
 * fixed order. The returned DiscoverResults' status and operational state show which step stopped
 * it. Logging for the whole discover call runs under the Utilities log prefix, which is pushed at
 * entry and popped in finally.
 */
package com.cydavik.polaris.plugins.pdu.geist.v3;

import com.cydavik.ccnoc.common.java.ThreadLogger;
import com.cydavik.polaris.data.pdudescriptor.types.OperationalStatusTypes;
import com.cydavik.polaris.plugins.pdu.api.AbstractAccountFactory;
import com.cydavik.polaris.plugins.pdu.api.AbstractIdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.AccountFactory;
import com.cydavik.polaris.plugins.pdu.api.IdentityFactory;
import com.cydavik.polaris.plugins.pdu.api.PluginApiPersistenceException;
import com.cydavik.polaris.plugins.pdu.api.data.Constants;
import com.cydavik.polaris.plugins.pdu.api.data.Credentials;
import com.cydavik.polaris.plugins.pdu.api.data.DiscoverResults;
import com.cydavik.polaris.plugins.pdu.api.data.Identity;
import com.cydavik.polaris.plugins.pdu.core.AbstractPduDiscovery;

import java.util.Map;

public class Discovery extends AbstractPduDiscovery
{   
    @Override
    public boolean requiresSnmpProtocol() {
    	return true;
    }

    /**
     * Plain prefix match, so any sysObjectId extending the Geist V3 root is accepted; a null
     * argument throws NullPointerException.
     */
    public boolean supportsSystemObjectId(String sysObjectId)
	{
		//sysObjectId keys off of geist (21239) vendor enterprise
    	// true if it starts with 1.3.6.1.4.1.21239.2..
		if(sysObjectId.startsWith(Utilities.GEIST_V3_SYSOID))
		{
		    return true;
		}

		return false;
	}
    
	public DiscoverResults discover( Identity targetId, String sysObjectId )
	{
		ThreadLogger.pushPrefix(Utilities.LOG4J_CATEGORY);
		try {
			ThreadLogger log = ThreadLogger.getLogger( getClass() );
	        log.info( "discover: " + Discovery.class.getName() + ".discover() for target " +  targetId.toString() + " : " + AbstractIdentityFactory.getInstance().getIpAddress(targetId) );	                            

	        AccountFactory accountFactory = AbstractAccountFactory.getInstance();
		
	        Credentials creds = null;
	        
	        try {
	            // prefer SNMPv3 credentials, fall back to SNMP
	        	creds = accountFactory.getCredentials( AccountFactory.AccountType.SNMPV3, targetId );
	    		if ( creds == null )
	    		{
    				creds = accountFactory.getCredentials( AccountFactory.AccountType.SNMP, targetId );
	    		}
	
	    		// Reached only when neither SNMPv3 nor SNMP credentials exist; the result matches
	    		// the persistence-error path below, Failed_NoCredentials with NOAUTH.
	    		if (creds == null ) {
	    			 log.error("Failed to retrieve computer system info via SNMP, reason: Failed to retrieve credentials" );
	    			 return new DiscoverResults(Constants.DiscoverStatusEnum.Failed_NoCredentials, false, null,
	    					 OperationalStatusTypes.NOAUTH);
	    		}
	    		
	            log.info( "discover: successfully retrieved credentials for system " + targetId.toString() );
	
	        } catch (PluginApiPersistenceException ex) {
	            log.error("PersistenceException while attempting to perform discovery of system " + targetId.toString(), ex );
	            return new DiscoverResults(Constants.DiscoverStatusEnum.Failed_NoCredentials, false, null,
	            		OperationalStatusTypes.NOAUTH);
	        }
	
	        IdentityFactory identityFactory = AbstractIdentityFactory.getInstance();
	
	        String ipAddr = AbstractIdentityFactory.getInstance().getIpAddress(targetId);
	        
	        // Null, zero or negative indexes become 1; the index is not passed to the collector
	        // and is used only by the RCX-to-RSS check at the end, which needs a value of 2 or
	        // more.
	        Integer proxyIndex = identityFactory.getProxyIndex(targetId);
	        if(proxyIndex == null || proxyIndex < 1)
	        {
	        	log.info("discover: proxy index is null or is less than 1. Defaulting to 1");
	        	proxyIndex = 1;
	        }
	        
	        if(log.isDebugEnabled())
	        {
		        log.debug("discover: proxy index = " + proxyIndex);
	        }
        
	        
	        GeistDataCollector idColl = new GeistDataCollector();
	        // Info is fetched by IP address and credentials alone; a null or empty map is taken as
	        // an unreachable device and reported as Failed with NOCONTACT.
	        Map<String,String> discoveryInfo = idColl.getDiscoveryInfo(ipAddr, creds);
	        
	        if(discoveryInfo == null ||  discoveryInfo.isEmpty()) 
	        {
        		return new DiscoverResults(Constants.DiscoverStatusEnum.Failed, false, null,
        				OperationalStatusTypes.NOCONTACT);	        	
	        }
	        
	        // The remaining checks run in order: a non-Geist device gives Failed with OK status,
	        // an unsupported configuration gives Failed with NOPLUGIN, and a missing productTitle
	        // gives Failed with OK again.
	        if(! Utilities.isGeist(discoveryInfo))
	        	{
		        	log.warn("discover: Manufacturer id unavailable, unable to classify system.");
		            return new DiscoverResults(Constants.DiscoverStatusEnum.Failed, false, null,
		            		OperationalStatusTypes.OK);
		        }
	       
	        //check if it is supported configuration
	        if(! Utilities.isSupportedConfiguration(discoveryInfo)) {
	        	log.warn("Discovery failed. Unsupported Geist daisy-chain configuration with downstream RCX units.");
	        	return new DiscoverResults(Constants.DiscoverStatusEnum.Failed, false, null,
	        			OperationalStatusTypes.NOPLUGIN);
	        }
	
	        log.info("discover: Found a Geist Device at IP address " + identityFactory.getIpAddress(targetId));
	
	        String modelName = discoveryInfo.get("productTitle");
	        
	        //check to see what we got
	        if(modelName == null)
	        {
	        	log.info("discover:  Model Name not Found");
	        	return new DiscoverResults(Constants.DiscoverStatusEnum.Failed, false, null,
	        			OperationalStatusTypes.OK);
	        }
	        
	        // replace / with _
	        modelName = modelName.replace('/', '_');

	        
	        // Slashes were replaced with underscores just above, so a title such as A/B is logged
	        // and returned as A_B.
	        log.info("discover: Retrieved model name=" + modelName);
	
	        // The comparison uses the name after slash replacement. Example: a productTitle equal
	        // to MODEL_RCX with proxy index 3 returns MODEL_RSS, while with a null index it
	        // defaults to 1 and stays MODEL_RCX.
	        if(modelName.equals(Utilities.MODEL_RCX) && proxyIndex > 1)
	        {
	        	// a downstream unit reporting RCX is treated as RSS
	        	log.info("discover: This appears to be a down stream RSS unit, switching model name from RCX to RSS");
	        	modelName = Utilities.MODEL_RSS;
	        }
	        
	        // Success is the only outcome here that carries true and a non-null model name.
	        return new DiscoverResults( Constants.DiscoverStatusEnum.Success, true, modelName,
	        		OperationalStatusTypes.OK );
		} finally {
			ThreadLogger.popPrefix();
		}
        
	}
}
