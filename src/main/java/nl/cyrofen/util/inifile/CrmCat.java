/*
 * Keeps a package-private, static set of identifying metadata properties for the inifile package,
 * populated once at class load and exposed through getProperties.
 */
package nl.cyrofen.util.inifile;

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
		// Same key set as the util package's copy, with values describing this package instead.
		s_properties.put("name", "nl.cyrofen.util.inifile.java");
		s_properties.put("id", "538");
		s_properties.put("version", "0.0.65.0");
		s_properties.put("applicationname", "nl.cyrofen.distributor.app");
		s_properties.put("applicationid", "1773");
		s_properties.put("applicationversion", "8.5.0");
		s_properties.put("builddate", "2008/02/25/21:51");
		s_properties.put("builddate2", "2008-02-25T21:51:41");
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
		// Hands out the single shared Properties object rather than a copy, so caller edits affect
		// all readers.
		return s_properties;
	}
}
