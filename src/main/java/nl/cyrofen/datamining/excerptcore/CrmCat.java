/*
 * Holds a fixed table of build and identification properties for this package, filled by the
 * static initializer once, when the class is first loaded.
 */
package nl.cyrofen.datamining.excerptcore;

class CrmCat
{
	private static java.util.Properties s_properties = new java.util.Properties();

	static
	{
		s_properties.put("name", "nl.cyrofen.datamining.excerptcore.java");
		s_properties.put("id", "1772");
		s_properties.put("version", "0.0.28.0");
		s_properties.put("applicationname", "nl.cyrofen.distributor.app");
		s_properties.put("applicationid", "1773");
		s_properties.put("applicationversion", "8.5.0");
		s_properties.put("builddate", "2008/02/25/21:51");
		s_properties.put("builddate2", "2008-02-25T21:51:44");
		s_properties.put("copyright", "Licensed Materials - Property of Example Corp.; 5724-S67; \u00a9 Copyright Example Corp. 1998, 2008   All Rights Reserved.; US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.");
		s_properties.put("programid", "5724-S67");
	}

	/**
	 * Hands out the one shared table rather than a copy, so any change a caller makes is seen by
	 * every later caller.
	 */
	static java.util.Properties getProperties()
	{
		return s_properties;
	}

}
