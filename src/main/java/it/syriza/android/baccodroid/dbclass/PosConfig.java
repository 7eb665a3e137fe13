/*
 * Loads a point-of-sale configuration from XML text and holds it as header strings, a list of
 * devices and a list of acquirer-to-payment-mode mappings. The caller passes the text to parse,
 * which builds a pull parser with namespaces off. That parser descends from the PosConfig root
 * into the Header, Devices and PaymentsByAcquirerId elements and fills the fields through the
 * public setters; any other element is passed over by skip. Each read method starts on its
 * element's start tag and returns with the parser on that element's end tag, and the enclosing
 * loops depend on this. After parsing, setActiveDevice can cut Devices down to the entries named
 * after one terminal.
 */
package it.syriza.android.baccodroid.dbclass;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PosConfig {
	
	private String BuffettiPayServiceUrl;
	private String PaymentMode;
	private String PaymentModeCC;
	private String PaymentModeBAN;
	/**
	 * Null until a Devices element is parsed or setDevices is called; setActiveDevice edits this
	 * same list in place.
	 */
	private List<PosConfig.Device> Devices;
	/**
	 * Stays null when the document has no PaymentsByAcquirerId element.
	 */
	private List<PosConfig.PaymentByAcquirerId> PaymentsByAcquirerId;
	
	public String getBuffettiPayServiceUrl() {
		return BuffettiPayServiceUrl;
	}

	public void setBuffettiPayServiceUrl(String buffettiPayServiceUrl) {
		BuffettiPayServiceUrl = buffettiPayServiceUrl;
	}

	public String getPaymentMode() {
		return PaymentMode;
	}

	public void setPaymentMode(String paymentMode) {
		PaymentMode = paymentMode;
	}

	public String getPaymentModeCC() {
		return PaymentModeCC;
	}

	public void setPaymentModeCC(String paymentModeCC) {
		PaymentModeCC = paymentModeCC;
	}

	public String getPaymentModeBAN() {
		return PaymentModeBAN;
	}

	public void setPaymentModeBAN(String paymentModeBAN) {
		PaymentModeBAN = paymentModeBAN;
	}

	public List<Device> getDevices() {
		return Devices;
	}

	public void setDevices(List<Device> devices) {
		Devices = devices;
	}

	public List<PaymentByAcquirerId> getPaymentsByAcquirerId() {
		return PaymentsByAcquirerId;
	}

	public void setPaymentsByAcquirerId(List<PaymentByAcquirerId> paymentsByAcquirerId) {
		PaymentsByAcquirerId = paymentsByAcquirerId;
	}

	
	public PosConfig() {
		
	}

	
	// Keeps only the devices whose name matches the given terminal
	public void setActiveDevice(String terminal)
	{
		if(Devices!=null)
		{
			// Removals are collected first and applied after the loop, because removing from
			// Devices inside the for-each would throw ConcurrentModificationException. Example:
			// with devices A, B, C and terminal B, only B remains; a terminal that matches no name
			// leaves the list empty.
			List<Device> dRemove = new ArrayList<Device>();
			for (Device device : Devices) {
				if(!device.getName().equals(terminal))
					dRemove.add(device);
			}
			for (Device device : dRemove) {
				// remove(Object) matches through equals, which Device does not override, so this
				// removes the very instance collected above.
				Devices.remove(device);
			}
		}
	}
	
	/**
	 * The reader is closed in the finally block whether parsing succeeds or throws, so the same
	 * StringReader cannot be parsed twice; parse errors reach the caller as
	 * XmlPullParserException.
	 */
	public void parse(StringReader sr) throws XmlPullParserException, IOException 
	{
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(sr);
            // nextTag moves past the XML declaration and whitespace to the first start tag, so
            // readPosConfig begins on the root element.
            parser.nextTag();
            readPosConfig(parser);            
        } finally {
            sr.close();
        }	
	}

	private void readPosConfig(XmlPullParser parser) throws XmlPullParserException, IOException 
	{
        parser.require(XmlPullParser.START_TAG, null, "PosConfig");
        // Every handler leaves the parser on its child's end tag, so the next END_TAG seen here
        // belongs to the root and ends the loop; text between children is ignored by the continue.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // A repeated Header, Devices or PaymentsByAcquirerId element overwrites what an
            // earlier one stored.
            if (name.equals("Header")) 
            	readHeader(parser);
            else if (name.equals("Devices")) 
            	setDevices(readDevices(parser));
            else if (name.equals("PaymentsByAcquirerId")) 
            	setPaymentsByAcquirerId(readPaymentsByAcquirerId(parser));
            else 
                skip(parser);
        }
				
	}
	
	/**
	 * All four header values come from attributes of the Header tag, and a missing attribute
	 * stores null. The following nextTag must land on the closing Header tag, so a child element
	 * or non-blank text inside Header makes nextTag or require throw.
	 */
	private void readHeader(XmlPullParser parser) throws XmlPullParserException, IOException 
	{
        parser.require(XmlPullParser.START_TAG, null, "Header");
        setBuffettiPayServiceUrl(parser.getAttributeValue(null, "BuffettiPayServiceUrl"));
        setPaymentMode(parser.getAttributeValue(null, "PaymentMode"));
        setPaymentModeCC(parser.getAttributeValue(null, "PaymentModeCC"));
        setPaymentModeBAN(parser.getAttributeValue(null, "PaymentModeBAN"));        
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, null, "Header");		
	}
	
	private List<Device> readDevices(XmlPullParser parser) throws XmlPullParserException, IOException 
	{
        // Only Device children are read and others are skipped; an empty Devices element yields an
        // empty list, not null.
        List<Device> result = new ArrayList<Device>();
        parser.require(XmlPullParser.START_TAG, null, "Devices");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("Device")) 
            	result.add(readDevice(parser));
            else 
                skip(parser);
        }		
		return result;
	}
	
	private PosConfig.Device readDevice(XmlPullParser parser) throws XmlPullParserException, IOException 
	{
		PosConfig.Device result = new PosConfig.Device();
        parser.require(XmlPullParser.START_TAG, null, "Device");
        result.setName(parser.getAttributeValue(null, "Name"));
        result.setIPAddress(parser.getAttributeValue(null, "IPAddress"));
        // Port must be present and numeric, otherwise Integer.parseInt throws and the whole parse
        // fails.
        result.setPort(Integer.parseInt(parser.getAttributeValue(null, "Port")));
        result.setTerminalID(parser.getAttributeValue(null, "TerminalID"));
        // Both flag attributes must be present, since equals is called on the returned value; only
        // the exact text 1 gives true, so 0, true or yes all give false.
        result.setUsePaymentLight(parser.getAttributeValue(null, "UsePaymentLight").equals("1") ? true: false);
        result.setPrintToECR(parser.getAttributeValue(null, "PrintToECR").equals("1") ? true: false);
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, null, "Device");		
		return result;
	}
	
	private List<PaymentByAcquirerId> readPaymentsByAcquirerId(XmlPullParser parser) throws XmlPullParserException, IOException 
	{
        // Only Payment children become entries and others are skipped; an empty element yields an
        // empty list.
        List<PaymentByAcquirerId> result = new ArrayList<PaymentByAcquirerId>();
        parser.require(XmlPullParser.START_TAG, null, "PaymentsByAcquirerId");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("Payment")) 
            	result.add(readPaymentByAcquirerId(parser));
            else 
                skip(parser);
        }		
		return result;
	}
	
	/**
	 * Reads AcquirerId and PaymentMode from the Payment tag's attributes, null when absent; like
	 * Header, the element must be empty for the closing require to pass.
	 */
	private PaymentByAcquirerId readPaymentByAcquirerId(XmlPullParser parser) throws XmlPullParserException, IOException 
	{
		PaymentByAcquirerId result = new PaymentByAcquirerId();
        parser.require(XmlPullParser.START_TAG, null, "Payment");
        result.setAcquirerId(parser.getAttributeValue(null, "AcquirerId"));
        result.setPaymentMode(parser.getAttributeValue(null, "PaymentMode"));
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, null, "Payment");		
		return result;
	}

    // Skips the current element together with all of its nested elements
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Depth counts open elements from the current start tag. Example for an X element holding
        // one empty Y: start at 1, Y opens to 2, Y closes to 1, X closes to 0, and the parser is
        // left on X's end tag as the calling loop expects.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
            case XmlPullParser.END_TAG:
                depth--;
                break;
            case XmlPullParser.START_TAG:
                depth++;
                break;
            }
        }
     }
	
	/**
	 * Inner, non-static class, so each instance belongs to an enclosing PosConfig; readDevice
	 * creates it through the implicit this.
	 */
	public class Device {

		private String Name;
		private String IPAddress;
		private String TerminalID;
		private boolean UsePaymentLight;
		private boolean PrintToECR;
		private int Port;
		
		public String getName() {
			return Name;
		}

		public void setName(String name) {
			Name = name;
		}

		public String getIPAddress() {
			return IPAddress;
		}

		public void setIPAddress(String iPAddress) {
			IPAddress = iPAddress;
		}

		public String getTerminalID() {
			return TerminalID;
		}

		public void setTerminalID(String terminalID) {
			TerminalID = terminalID;
		}

		public boolean isUsePaymentLight() {
			return UsePaymentLight;
		}

		public void setUsePaymentLight(boolean usePaymentLight) {
			UsePaymentLight = usePaymentLight;
		}

		public boolean isPrintToECR() {
			return PrintToECR;
		}

		public void setPrintToECR(boolean printToECR) {
			PrintToECR = printToECR;
		}

		public int getPort() {
			return Port;
		}

		public void setPort(int port) {
			Port = port;
		}

	}

	public class PaymentByAcquirerId {

		private String AcquirerId;
		private String PaymentMode;
	
		public String getAcquirerId() {
			return AcquirerId;
		}
	
		public void setAcquirerId(String acquirerId) {
			AcquirerId = acquirerId;
		}
	
		public String getPaymentMode() {
			return PaymentMode;
		}
	
		public void setPaymentMode(String paymentMode) {
			PaymentMode = paymentMode;
		}
		
	}		
}
