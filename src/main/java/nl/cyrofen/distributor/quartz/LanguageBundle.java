/*
 * Resolves one locale when the class loads. It runs an external batch script that writes
 * locale.properties, then reads the language and country from that file, falling back to the JVM
 * default locale on any failure. Each instance looks up keys in its named resource bundle for that
 * shared locale, and returns null when the bundle or key is missing.
 */
package nl.cyrofen.distributor.quartz;

import java.io.FileInputStream;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 *
 * Looks up localized strings in resource bundles. The locale is determined
 * by an external Windows process that writes a properties file; 
 * if that fails, the default locale is used.
 */
public class LanguageBundle {

    /**
     * Must stay before sysLoc, because static fields initialise in text order and setLocale logs
     * through this logger.
     */
    private static final Logger log = Logger.getLogger(
            ExcerptsMessageSender.class.getName());
    /**
     * Read only during class initialisation, so later changes to the locale file have no effect on
     * an already loaded class.
     */
    static Locale sysLoc = setLocale();
    private String resource = null;
    
    public LanguageBundle(String resource) {
        this.resource = resource;
    }
    
    static Locale setLocale() {
        
        // The path is built with Windows separators under the Tomcat home given by the
        // catalina.home property.
        String propertiesFileProcDir = System.getProperty("catalina.home") + 
                                       "\\webapps\\Distributor\\WEB-INF\\classes";
        Process proc = null;
        Properties sysProps = new Properties();        
        FileInputStream propsIn = null;
        Locale locale;
        log.info("About to run external WinProcess fot getting genuine Windows locale");
        // The script receives the classes directory, prefixed by a backslash, as its argument.
        String command = propertiesFileProcDir + "\\locale.bat \\" + propertiesFileProcDir;
        try {
            proc = Runtime.getRuntime().exec(command);
            // Only a positive exit code counts as failure; zero or a negative code goes on to read
            // the file.
            if (proc.waitFor() > 0) {
                log.info("Failed to execute external Windows process to obtain a genuine " +
                         "Windows locale, use Tomcat settings... ");
                locale = Locale.getDefault();    
            } else {
                log.info("WinProcess worked out. Now reading the locale from the file it produced");
                propsIn = new FileInputStream(System.getProperty("catalina.home") + 
                                              "\\webapps\\Distributor\\WEB-INF\\classes\\locale.properties");
                sysProps.load(propsIn);
                propsIn.close();
                String language = sysProps.getProperty("language");
                String country = sysProps.getProperty("country");
                // A missing language or country key makes this constructor throw
                // NullPointerException, which lands in the catch below and selects the default
                // locale.
                locale = new Locale(language, country);  
            }            
        } catch (Exception e) {
            log.info("Failed to execute external Windows process to obtain a genuine " +
                     "Windows locale, use Tomcat settings... ",e);
            locale = Locale.getDefault();
        }      
    return locale;
    }
    
    /**
     * Returns the localized string for the given key, or null if it is missing.
     */
    public String getString(String s) {
        ResourceBundle rb = null;
        try{
            // The bundle is looked up on every call, and the standard ResourceBundle cache avoids
            // reloading it each time.
            rb = ResourceBundle.getBundle(resource, sysLoc);
            return rb.getString(s);
        } catch (MissingResourceException mre) {
            log.error("language resource for email content not found", mre);
            return null;
        }
    }
}
