/*
 * Holds a fixed table of build and identification properties for this package, filled by the
 * static initializer once, when the class is first loaded.
 */
package nl.cyrofen.distributor.quartz;

class CrmCat
{
	private static java.util.Properties s_properties = new java.util.Properties();

	static
	{
		s_properties.put("name", "nl.cyrofen.distributor.quartz.java");
		s_properties.put("id", "1787");
		s_properties.put("version", "0.0.48.0");
		s_properties.put("applicationname", "nl.cyrofen.distributor.app");
		s_properties.put("applicationid", "1773");
		s_properties.put("applicationversion", "8.5.0");
		s_properties.put("builddate", "2008/02/25/21:51");
		s_properties.put("builddate2", "2008-02-25T21:51:43");
		s_properties.put("copyright", "Licensed Materials - Property of Example Corp.; 5724-S67; \u00a9 Copyright Example Corp. 1998, 2008   All Rights Reserved.; US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.");
		s_properties.put("programid", "5724-S67");
	}

	/**
	 * Returns the one shared Properties object, not a copy, so a caller that modifies it changes
	 * what every later caller sees.
	 */
	static java.util.Properties getProperties()
	{
		return s_properties;
	}

}
