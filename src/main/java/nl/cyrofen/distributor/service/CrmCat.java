/*
 * Holds fixed build metadata for this package in one static Properties table, filled once by the
 * static initializer when the class loads and read through getProperties.
 */
package nl.cyrofen.distributor.service;

import java.util.Properties;

class CrmCat {
	private static Properties s_properties = new Properties();

	static {
		s_properties.put("name", "nl.cyrofen.distributor.service.java"); 
		s_properties.put("id", "1774"); 
		s_properties.put("version", "0.0.24.0"); 
		s_properties.put("applicationname", "nl.cyrofen.distributor.app"); 
		s_properties.put("applicationid", "1773"); 
		s_properties.put("applicationversion", "8.5.0"); 
		s_properties.put("builddate", "2008/02/25/21:51"); 
		s_properties.put("builddate2", "2008-02-25T21:51:43"); 
		s_properties.put("copyright", "Licensed Materials - Property of Example Corp; 5724-S67; \u00A9 Copyright Example Corp. 1998, 2008   All Rights Reserved.; US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp."); 
		s_properties.put("programid", "5724-S67"); 
	}

	/**
	 * Returns the shared table itself, not a copy, so a put by any caller is seen by every later
	 * caller.
	 */
	static Properties getProperties() {
		return s_properties;
	}
}
