/*
 * Collects a DeviceIdResult from a SAX stream, from the success and AppDeviceID1 to AppDeviceID3
 * elements found inside a result element. startElement opens a fresh text buffer and raises the
 * flag for the child it recognises. characters fills the buffer, and endElement copies it into the
 * field whose flag is up and then clears that flag. Each new result element replaces the earlier
 * object, so getResult gives the last one, or null if none was seen.
 */
package xmlresults;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import plugin.result.DeviceIdResult;

public class DeviceIdResultParser extends DefaultHandler {

	private StringBuilder text = null;
	private DeviceIdResult result = null;
	private String currentElement = "";

	boolean inSuccess = false;
	boolean inDeviceId1 = false;
	boolean inDeviceId2 = false;
	boolean inDeviceId3 = false;

	public DeviceIdResultParser() {
		super();
	}

	public DeviceIdResult getResult(){
		return result;
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// SAX may deliver one text node in several chunks, so they are appended rather than
		// assigned.
		text.append(new String(ch, start, length));
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if(currentElement.equals("result")) {
			if(inSuccess){
				// Success requires the text to be exactly "4"; surrounding whitespace makes it
				// false.
				result.setSuccess(text.toString().equals("4"));
				inSuccess = false;
			} else if(inDeviceId1){
				result.setAppDeviceId1(text.toString());
				inDeviceId1 = false;
			} else if(inDeviceId2){
				result.setAppDeviceId2(text.toString());
				inDeviceId2 = false;
			} else if(inDeviceId3){
				result.setAppDeviceId3(text.toString());
				inDeviceId3 = false;
			}

			// The result element's own end matches no raised flag and only closes the result
			// scope.
			if(qName.equalsIgnoreCase("result")){
				currentElement = "";
			}
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// child elements are only handled inside a "result" element
		if(qName.equalsIgnoreCase("result") || currentElement.equals("result")){
			if(qName.equalsIgnoreCase("result")){
				result = new DeviceIdResult();
				currentElement = "result";
			} else if(qName.equalsIgnoreCase("success")){
				inSuccess = true;
			} else if(qName.equalsIgnoreCase("AppDeviceID1")){
				inDeviceId1 = true;
			} else if(qName.equalsIgnoreCase("AppDeviceID2")){
				inDeviceId2 = true;
			} else if(qName.equalsIgnoreCase("AppDeviceID3")){
				inDeviceId3 = true;
			}
		}
		// Reset on every start tag, so only text after the most recently opened element reaches
		// endElement.
		text = new StringBuilder();
	}
}
