/*
 * Holds a package-private, static set of identifying metadata properties for this package, filled
 * once when the class loads and read through getProperties.
 */
package nl.cyrofen.util;

import java.util.Properties;

/**
 * Class CrmCat.
 */
class CrmCat {
	/**
	 * s_properties field.
	 */
	private static Properties s_properties = new Properties();
	static {
		s_properties.put("name", "nl.cyrofen.util.java");
		s_properties.put("id", "537");
		s_properties.put("version", "0.0.194.0");
		s_properties.put("applicationname", "nl.cyrofen.distributor.app");
		s_properties.put("applicationid", "1773");
		s_properties.put("applicationversion", "8.5.0");
		s_properties.put("builddate", "2008/02/25/21:51");
		s_properties.put("builddate2", "2008-02-25T21:51:38");
		s_properties
				.put(
						"copyright",
						"Licensed Materials - Property of Example Corp.; 5724-S67; \u00a9 Copyright Example Corp. 1998, 2008   All Rights Reserved.; US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.");
		s_properties.put("programid", "5724-S67");
	}

	/**
	 * Method getProperties.
	 * 
	 * @return Properties
	 */
	static Properties getProperties() {
		// Returns the shared instance itself, so any change a caller makes is seen by every later
		// caller.
		return s_properties;
	}
}
