package com.torvevo.pandapartner.util;

import android.content.Context;

import com.torvevo.pandapartner.api.CisApi;
import com.torvevo.pandapartner.views.handlers.ShareHandler;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Fetches the share-text template, &lt;share&gt;&lt;text&gt;…XXX…&lt;/text&gt;&lt;/share&gt;, from
 * share_text.xml beside the content server's script; XXX stands for the programme name. Without it
 * the template is the app's own share sentence.
 */
public class SAXParserShareTextHandler extends DefaultHandler {

	private static final String TEXT_TAG = "text";

	/**
	 * This is the default, and it stays when the fetch or the parse fails.
	 */
	private String text = ShareHandler.getShareString("XXX");
	private StringBuilder buffer;

	public SAXParserShareTextHandler(Context context) {
	}

	/** Blocks until the template is fetched and parsed; any failure keeps the default. */
	public void shareTextXML() {
		try {
			// Replaces the last path segment, so ".../x/cis.php" becomes ".../x/share_text.xml".
			String url = CisApi.CIS_URL.substring(0, CisApi.CIS_URL.lastIndexOf('/') + 1) + "share_text.xml";
			String xml = HttpUtils.requestGet(url, null);
			// requestGet gives "" on any failure or non-2xx status, and nothing is parsed then.
			if (xml != null && xml.trim().length() > 0) {
				SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String gettext() {
		return text;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (TEXT_TAG.equals(qName)) {
			// The buffer is non-null only inside a <text> element, so characters elsewhere are
			// ignored.
			buffer = new StringBuilder();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (buffer != null) {
			// The parser may deliver one text node in several chunks.
			buffer.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (buffer != null && TEXT_TAG.equals(qName)) {
			// With several <text> elements, the last one wins.
			text = buffer.toString().trim();
			buffer = null;
		}
	}
}
