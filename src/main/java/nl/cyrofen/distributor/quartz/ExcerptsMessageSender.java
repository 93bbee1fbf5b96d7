/*
 * Builds and sends one multipart e-mail that carries generated report files as PDF or CSV
 * attachments, plus a plain-text body that lists the reports. sendEmail is the entry point. It
 * sets the recipient, derives an attachment name for each report with constructFileName, and
 * composes the body from the inherited generatedReports list in prepareMessageBody. It then hands
 * off to sendMessage, which attaches the non-empty streams through the inherited helper and sends
 * the shared msg. Reports must be registered with addGeneratedReports before sendEmail, because
 * the body is built only from that list.
 */
package nl.cyrofen.distributor.quartz;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.mail.MessagingException;

import nl.cyrofen.datamining.excerptcore.ExcerptBase;

import org.springframework.core.io.ByteArrayResource;
import org.springframework.mail.MailAuthenticationException;
import org.springframework.mail.MailException;
import org.springframework.mail.MailSendException;

/**
 * 
 *
 * Sends excerpts (generated report files) as e-mail attachments,
 * together with a message text listing the reports.
 */
public class ExcerptsMessageSender extends MessageSender {
	
	final String PDF_CONTENT = "pdf";
	final String CSV_CONTENT = "csv";	
	/**
	 * When true, every report entry in the body shows the "absent" text instead of the report
	 * status; it is set through setNoFile.
	 */
	boolean noFile;
	
	public ExcerptsMessageSender(String subject, 
                            	 String body, 
                            	 String host, 
                            	 String from,
                            	 String replyTo, 
                            	 String productName, 
                            	 boolean emptyAttEnable) throws MessagingException {
		
		// The product name is passed in the parent's personal slot, so it becomes the display name
		// of the From address.
		super(subject, replyTo, from, productName, host);
		isEmptyAttEnabled = emptyAttEnable;
		userBody = body;
		// Body texts come from the "excerpts" resource bundle, in the single locale that
		// LanguageBundle resolves when its class loads.
		lBundle = new LanguageBundle("excerpts");
	}	
	
	/**
	 * Leaves helper, lBundle, the subject, the addresses and the host unset, although the sending
	 * methods use both helper and lBundle.
	 */
	public ExcerptsMessageSender() {		
	}

	// ATTENTION two mailers object instances are used...
	// the first one is sender, which receives the "msg" object
	// the second one is "helper": it fills the "msg" object (header, text, attachments)
	// that is later passed to the sender
	void addAttachment(String filename, InputStream stream, String mimetype) throws MessagingException {
		
		// The whole stream is buffered in memory as one boxed Byte per byte, then copied into a
		// plain array for ByteArrayResource.
		Vector inputBytes = new Vector();
		int c;
		byte [] payload;
		
		try {			
			while ((c = stream.read()) != -1) {
				inputBytes.add(new Byte((byte) c));
			}
			payload = new byte[inputBytes.size()]; 
			Object [] tempArray = inputBytes.toArray();
			for (int j = 0; j < inputBytes.size(); j++) {
					payload [j] = ((Byte) tempArray[j]).byteValue();
			}				
		} catch (Exception e) {
			// A read failure drops only this attachment, and the message is still sent without it.
			log.warn("Failed to read from the input stream while composing e-mail attachment", e);
			return;
		}		
		String dataContent= "";		
		ByteArrayResource resource = new ByteArrayResource(payload);		
		// Only "pdf" and "csv" are accepted, mapped to application/pdf and text/csv; any other
		// value raises MessagingException, which leaves sendMessage before the send.
		if (mimetype.equals(PDF_CONTENT)) {
            dataContent = "application/" + mimetype;
        }
		else if (mimetype.equals(CSV_CONTENT)) {
            dataContent = "text/" + mimetype;
        } else {
            throw new MessagingException("Wrong content");
        }
		// The helper writes into msg, the same object that sender sends later, so this attachment
		// becomes part of that message.
		helper.addAttachment(filename, resource, dataContent);	
	}
	
	// don't use. the payload is added with addAttachment(), 
	// message is sent from the bottom of sendMessage() 
	public void send() {}	

	/**
	 * The four vectors are parallel and indexed by stream position. A report whose status is
	 * ExcerptBase.ST_SUCCESS is attached; any other status skips it. Returns " OK" on
	 * success, or the mail exception's message on failure.
	 */
	public String sendMessage(String to, Vector generFileNames, Vector streams,  
			 				  Vector streamContentTypes, Vector reportStatuses) throws MessagingException, UnsupportedEncodingException {		
		
		for (int i = 0; i < streams.size(); i++) {
			if (((Integer) reportStatuses.get(i)).intValue() == ExcerptBase.ST_SUCCESS) {
					addAttachment((String) generFileNames.get(i), (InputStream) streams.get(i), 
							      (String) streamContentTypes.get(i));					
				}
		}
		helper.setTo(to);		
		try {
			sender.send(msg);
			// These lists are cleared only after a successful send, so after a failure the same
			// reports stay listed and appear again in the next body.
			parsedString.removeAllElements();
			generatedReports.removeAllElements();
		} catch (MailAuthenticationException e) {
			log.warn("Oops... caught MailAuthenticationException.", e);
            return e.getMessage();
		} catch (MailSendException e) {
			log.warn("Oops... caught MailSendException.", e);
			return e.getMessage();
		} catch (MailException e) {
			log.warn("Oops... caught MailException.", e);
			return e.getMessage();
		}
		log.info("Excerpts message successfully sent");
		return " OK";
	} 

	/**
	 * Produces prefix_id_<localized date-time>_GMT<signed hours and minutes>.<ext>, then replaces
	 * characters that are awkward in file names with underscores. For prefix "db1", id "7", type
	 * "pdf" and a one-hour offset, the result starts with "db1_7_", the date part has its spaces,
	 * colons and slashes turned into underscores, and the name ends in "_GMT+0100.pdf".
	 */
	String constructFileName(String prefix, Date contentCreationTime, String mimeType, String id) {
		// make the name acceptable
		String fileName = prefix + "_" + id;
		fileName += "_" + DateFormat.getDateTimeInstance().format(contentCreationTime);
		fileName += "_GMT" + new SimpleDateFormat("Z").format(contentCreationTime);
		
		if (mimeType.equals(PDF_CONTENT)) {
			fileName = fileName + "." + PDF_CONTENT;
		}else if (mimeType.equals(CSV_CONTENT)) {
			fileName = fileName + "." + CSV_CONTENT;
		}else {
			// An unknown type yields a name without an extension instead of an error.
			log.debug("ran into possibly wrong attachment content:" + mimeType);
		}
		// Special symbols cause trubles while forming e-mail message.. 
		String [] badChars = {"\\\\", "<", ">", "\\*", "\\?", ":", "\"", "/", "\\|", " "};
		// The entries are regex patterns, which is why backslash, star, question mark and pipe are
		// escaped; every match becomes an underscore.
		for (int i = 0; i < badChars.length; i++) {
            fileName = fileName.replaceAll(badChars[i], "_");
        }
		// ... so as control codes
		for (Character ch = new Character((char) 0x00); ch.charValue() <= 0x1F; ch = 
		                                                            new Character((char) (ch.charValue() + 1))) {
            // Covers each control character from 0x00 to 0x1F; none of them has a regex meaning,
            // so each is matched literally.
            fileName = fileName.replaceAll(ch.toString(), "_");
        }
		return fileName;
	}

	/**
	 * The vectors are parallel by report index. formats is passed both as the mime type to
	 * constructFileName and as the content types to sendMessage, so its entries have to be "pdf"
	 * or "csv" strings for attachments to be added.
	 */
	public String sendEmail(String to, 
			                Vector reportNames, 
			                Vector loadTimes, 
			                Vector formats, 
			                Vector databaseNames, 
			                Vector streams,
			                Vector statuses) throws MessagingException, UnsupportedEncodingException {
				
		helper.setTo(to);	
		Vector generatedFileNames = new Vector();
		try {
			for (int i = 0; i < loadTimes.size(); i++) {
				generatedFileNames.add(constructFileName((String) reportNames.get(i), 
						                                  (Date) loadTimes.get(i), 		        		
						                                  (String) formats.get(i), 
						                                  (String) databaseNames.get(i)));
			}
		} catch (Exception e) {
			// Any exception stops name building at that entry and is only logged; the body is
			// still prepared, and sendMessage still runs with the names built so far.
			log.fatal("Error constructing attachments names", e);
		}
		// add message text to the message body
		prepareMessageBody();		
		return sendMessage(to, generatedFileNames, streams, formats, statuses);
	}	

	/**
	 * The body is laid out as the localized head line, with branding and the host name placed
	 * around its first tag, then the user text, then one section per database name and load time
	 * listing each matching report, and finally a closing line chosen by isEmptyAttEnabled. The
	 * head and repGemTime texts need at least one tag, because index 1 of their parts is read.
	 */
	void prepareMessageBody() throws MessagingException {		
		// zeroth line
		String defaultLine = processString(lBundle.getString("head"))[0] + branding +
			                 processString(lBundle.getString("head"))[1] + hostServerName;
		defaultLine += "\n\n";
		String messageBody = defaultLine + userBody;
		messageBody +="\n\n";
		String reportLine = "";

		// Keys join the database name with the Date's string form, so reports sharing both values
		// fall into one group. The last such report becomes the map value, and only its name and
		// time are used. HashMap gives the groups no fixed order.
		HashMap byGemGen = new HashMap();
		for (int i = 0; i < generatedReports.size(); i++) 
			byGemGen.put((((ReportData) generatedReports.get(i)).getGemDbName())+ 
	             (((ReportData) generatedReports.get(i)).getLoadTime()), 
	             generatedReports.get(i));
		
		Date d;
		// compose one line for each Gem database
		Object gemName;
		for (Iterator it = byGemGen.keySet().iterator(); it.hasNext();) {
			gemName = it.next();
			d = ((ReportData) byGemGen.get(gemName)).getLoadTime();
			String gemTimeLine = DateFormat.getDateTimeInstance().format(d) 
				                 + " GMT" + new SimpleDateFormat("Z").format(d);			
			messageBody += processString(lBundle.getString("repGemTime"))[0] + 
			               ((ReportData) byGemGen.get(gemName)).getGemDbName() +
			               processString(lBundle.getString("repGemTime"))[1] +gemTimeLine;
			messageBody +="\n\n";
			// Rescans the full list for each group, which keeps the sorted order from
			// addGeneratedReports within a group.
			for (int i = 0; i < generatedReports.size(); i++) {
				ReportData rd = (ReportData) generatedReports.get(i);
				if ((rd.getGemDbName().equals(((ReportData) byGemGen.get(gemName)).getGemDbName())) &&
					rd.getLoadTime().equals(((ReportData) byGemGen.get(gemName)).getLoadTime())){
					messageBody += "    " + processString(lBundle.getString("report"))[0] + rd.getReportTitle();
					messageBody += "\n";
					if (noFile) {
						messageBody += "    " + lBundle.getString("absent");
					} else {
						messageBody += "    " + processString(lBundle.getString("status"))[0] + rd.getStatus();
					}
					messageBody += "\n";
				}
			}
			// blank line between database groups
			if (it.hasNext()) {
				messageBody +="\n";
			}
		}				
		messageBody += "\n";
		
		// Only the text before the first tag of ps1 or ps2 is used as the closing line.
		reportLine = isEmptyAttEnabled ? processString(lBundle.getString("ps1")) [0]: 
			                             processString(lBundle.getString("ps2")) [0];		
		// false selects plain text rather than HTML.
		helper.setText(messageBody + reportLine, false);
	}	

	public void setNoFile(boolean noFile) {
        this.noFile = noFile;
    }

}
