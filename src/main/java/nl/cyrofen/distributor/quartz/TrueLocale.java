/*
 * Writes the default locale's country and language to locale.properties in the directory args[0]
 * names minus its first character, e.g. "/C:/app" gives "C:/app\locale.properties"; failures exit
 * with status 13.
 */
package nl.cyrofen.distributor.quartz;

import java.io.FileOutputStream;
import java.util.Locale;
import java.util.Properties;

class TrueLocale {

	public static void main(String[] args) {
		Properties props = new Properties();
		props.setProperty("country",Locale.getDefault().getCountry());
		props.setProperty("language",Locale.getDefault().getLanguage());
		FileOutputStream os = null;
		String path = args[0].substring(1);
		try {
		    os = new FileOutputStream(path + "\\locale.properties");
		    props.store(os, null);
		    os.close();
		} catch(Exception e) {
			System.exit(13);
		}
	}
}
