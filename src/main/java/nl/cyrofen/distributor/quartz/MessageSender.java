/*
 * Holds the state shared by mail senders: a JavaMailSenderImpl, one MimeMessage created from it,
 * and a MimeMessageHelper that fills that message, all configured by the five-argument
 * constructor. It also keeps a list of report records sorted by database name. Localized template
 * strings are split at <word> tags into the text between the tags, and the parts are collected in
 * the reusable parsedString vector. Subclasses join these parts with branding, the host name and
 * report data.
 */
package nl.cyrofen.distributor.quartz;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;

/**
 * MessageSender class serves as a structural parent for e-mail senders
 * such as ExcerptsMessageSender.
 *  
 * Medium: mail.smtp
 *  
 *  The class also provides parsing (extractTags method) for the "universal" messages created in resource property files,
 *  which are split into parts at tags in angle brackets. The parts are then joined with
 *  other arguments, such as the product name, the host name and report data. The class
 *  contains a reusable vector which accumulates 
 *  resultant strings for these operations.         
  */
public class MessageSender {	
	
	protected String to;
	protected String userBody;
	protected MimeMessageHelper helper;	
	/**
	 * Holds ReportData entries, kept in case-insensitive database-name order by
	 * addGeneratedReports.
	 */
	protected Vector generatedReports = new Vector();
	protected JavaMailSenderImpl sender = new JavaMailSenderImpl();
	/**
	 * Each instance owns one message; the helper fills it and sender sends it.
	 */
	protected MimeMessage msg = sender.createMimeMessage();
	protected LanguageBundle lBundle;
	boolean isEmptyAttEnabled;
	
	protected Vector parsedString = new Vector();		
	
	/**
	 * Static, and null until setHostServerName runs.
	 */
	protected static String hostServerName;
	/**
	 * Read once per class load from the productname key of the "branding" bundle.
	 */
	protected static String branding = new LanguageBundle("branding").getString("productname");
	
	protected static final Logger log = Logger.getLogger(
            ExcerptsMessageSender.class.getName());
	
	MessageSender() {
	}	
	
	MessageSender(String subject, 
                  String reply, 
                  String from,
                  String personal, 
                  String host) throws MessagingException {
		LanguageBundle encodingBundle = new LanguageBundle("encoding");
		// true selects multipart mode, which attachments require; the character encoding comes
		// from the "encoding" bundle.
		helper = new MimeMessageHelper(msg, true, encodingBundle.getString("encoding"));		
		sender.setHost(host);
		try {
			helper.setSubject(subject);
			helper.setReplyTo(reply);
			helper.setFrom(from, personal);
		} catch (UnsupportedEncodingException e) {
			// Only an encoding failure is caught here; other MessagingException cases propagate to
			// the caller.
			log.error("Attempted to create e-mail sender with wrongly encoded content", e);
		}	
	}

	/* Splits resource property string in parts, using tags like <name> */	
	public String[] extractTags(String s) {		
		
		// Works recursively: it adds the text before the first tag, drops the tag, then splits the
		// rest. "Sent by <p> on <h>" yields "Sent by ", " on " and "". Parts are appended to
		// parsedString, so that vector must be cleared first, as processString does.
		Pattern pattern = Pattern.compile("<\\w+>");
		Matcher matcher = pattern.matcher(s);
		
		if (matcher.find()) {
			parsedString.add(s.substring(0, matcher.start()));
			extractTags(s.substring(matcher.end(), (s.length())));
		} else {
			parsedString.add(s);	
		}
		// Every recursion level returns an array, but only the outermost one, which holds all the
		// parts, reaches the caller.
		return (String[]) parsedString.toArray(new String [0]);
	}
	
	
	public void addGeneratedReports(String gemDbName, 
	                                Date loadTime,
	                                String reportTitle, 
	                                int status, 
	                                String statusMessage, 
	                                boolean empty,
	                                boolean scoped, 
	                                String userName, 	
	                                String userAddress) {			
		// Insertion sort that skips past names that sort before the new one, ignoring case, so the
		// new entry goes before the first equal or larger name. With [alpha, gamma], "Beta" lands
		// at index 1, and a second "alpha" goes to index 0, ahead of the first one.
		int i = 0;
		while (i < generatedReports.size() && gemDbName.compareToIgnoreCase(
				                                  ((ReportData) generatedReports.get(i)).getGemDbName()) > 0) {
            i++;
        }
		generatedReports.add(i, new ReportData(gemDbName, loadTime, reportTitle, 
		                                       status, statusMessage, empty, 
		                                       scoped, userName, userAddress));		
	}	
	
	protected String[] processString(String s) {
            // Clearing first keeps parts from an earlier call out of the result.
            parsedString.removeAllElements();
            return extractTags(s);
	}	
	
	protected static void setHostServerName() {
		try {
			hostServerName = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			log.error("Failed to get host while instantiating Notification message object", e);
		}		
	}	
	
	protected void setEmptyAttEnabled(boolean b) {
            isEmptyAttEnabled = b;
	}
}
