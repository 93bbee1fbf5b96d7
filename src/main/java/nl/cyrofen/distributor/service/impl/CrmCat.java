/*
 * Keeps the build metadata of the impl package as string pairs in a single static Properties
 * table, populated by the static initializer at class load and exposed through getProperties.
 */
package nl.cyrofen.distributor.service.impl;

import java.util.Properties;

class CrmCat {
	private static Properties s_properties = new Properties();

	static {
		s_properties.put("name", "nl.cyrofen.distributor.service.impl.java"); 
		s_properties.put("id", "1800"); 
		s_properties.put("version", "0.0.34.2"); 
		s_properties.put("applicationname", "nl.cyrofen.distributor.app"); 
		s_properties.put("applicationid", "1773"); 
		s_properties.put("applicationversion", "8.5.0"); 
		s_properties.put("builddate", "2008/02/25/21:51"); 
		s_properties.put("builddate2", "2008-02-25T21:51:40"); 
		s_properties.put("copyright", "Licensed Materials - Property of Example Corp; 5724-S67; \u00A9 Copyright Example Corp. 1998, 2008   All Rights Reserved.; US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp."); 
		s_properties.put("programid", "5724-S67"); 
	}

	/**
	 * Hands back the one shared instance rather than a copy, so changes made through it persist
	 * for all later callers of this class.
	 */
	static Properties getProperties() {
		return s_properties;
	}
}
