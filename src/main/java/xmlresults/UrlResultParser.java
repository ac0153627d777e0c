/*
 * Collects a UrlResult from a SAX stream, from the success and url children of a result element.
 * Start tags reset a text buffer and raise a flag, and end tags store the buffered text in the
 * flagged field. A later result element replaces the earlier object, and getResult stays null
 * until one appears.
 */
package xmlresults;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import plugin.result.UrlResult;

public class UrlResultParser extends DefaultHandler {

	private StringBuilder text = null;
	private UrlResult result = null;
	private String currentElement = "";

	boolean inSuccess = false;
	boolean inUrl = false;

	public UrlResultParser() {
		super();
	}

	public UrlResult getResult(){
		return result;
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// Appending lets a text node split into several chunks be rebuilt whole.
		text.append(new String(ch, start, length));
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if(currentElement.equals("result")) {
			if(inSuccess){
				// Only the exact text "1" counts as success; surrounding whitespace makes it
				// false.
				result.setSuccess(text.toString().equals("1"));
				inSuccess = false;
			} else if(inUrl){
				result.setUrl(text.toString());
				inUrl = false;
			}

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
				result = new UrlResult();
				currentElement = "result";
			} else if(qName.equalsIgnoreCase("success")){
				inSuccess = true;
			} else if(qName.equalsIgnoreCase("url")){
				inUrl = true;
			}
		}
		// Reset on each start tag, including unrecognised children inside result.
		text = new StringBuilder();
	}
}
