/*
 * Parses an activity-record reply into an ActivityRecordResult with SAX. parseXml attaches a new
 * record list to the result and runs the parse. startElement opens a fresh ActivityRecord at each
 * record tag, and endElement fills its name, date and award from the trimmed text in the inherited
 * buffer, appending the record to the list when record closes.
 */
package com.calbevex.QQVoice.http.parser;

import com.calbevex.QQVoice.Common.Util;
import com.calbevex.QQVoice.data.bean.ActivityRecord;
import com.calbevex.QQVoice.http.result.ActivityRecordResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ActivitiesRecordParser extends BaseParser<ActivityRecordResult> {

	private ActivityRecordResult result;
	private ArrayList<ActivityRecord> ars;
	private ActivityRecord ar;

	@Override
	public ActivityRecordResult parseXml(String strXmlResult) throws Exception {
		result = new ActivityRecordResult();
		ars = new ArrayList<ActivityRecord>();
		result.setArs(ars);
		parserXml(this, strXmlResult);
		return result;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String value = buffer.toString().trim();

		if ("result".equals(localName))
			result.setResult(Util.strToInt(value));
		else if ("name".equals(localName))
			ar.setActivityName(value);
		else if ("time".equals(localName)) {
			SimpleDateFormat fromat = new SimpleDateFormat("yyyy-MM-dd");
			// The value is taken as seconds and multiplied as a long into milliseconds, then
			// formatted in the default time zone, so "86400" gives 1970-01-02 under UTC.
			String date = fromat.format(new Date(Long.parseLong(value) * 1000));
			ar.setActivityTime(date);
		} else if ("award".equals(localName))
			ar.setTelephoneRecharge(value);
		else if ("record".equals(localName)) {
			ars.add(ar);
		}
		buffer.setLength(0);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if ("record".equals(localName)) {
			ar = new ActivityRecord();
		}
	}

}
