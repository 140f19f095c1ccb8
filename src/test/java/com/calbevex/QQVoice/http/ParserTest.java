/*
 * Feeds parsers literal XML, with no server involved, and checks the filtering and formatting
 * rules they apply to wares, update descriptions and activity times.
 */
package com.calbevex.QQVoice.http;

import static org.junit.Assert.assertEquals;

import com.calbevex.QQVoice.http.parser.ActivitiesRecordParser;
import com.calbevex.QQVoice.http.parser.CheckUpdateParser;
import com.calbevex.QQVoice.http.parser.WareResultParser;
import com.calbevex.QQVoice.http.result.UpdateResult;
import com.calbevex.QQVoice.http.result.WareResult;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {

	@Test
	public void wareRulesDropHiddenAndInvalidAndReplaceRepeatedTypes() throws Exception {
		// Type 5 is dropped and the second type with id 1 replaces the first, leaving one type
		// named "new". Of the wares, the one with an empty name and the one of type 5 are dropped,
		// which leaves 2 combos, the first being B.
		WareResult result = new WareResultParser().parseXml("<root><result>1</result>"
				+ "<type><id>1</id><name>old</name><rule> a^b </rule></type>"
				+ "<type><id>5</id><name>hidden</name></type>"
				+ "<type><id>1</id><name>new</name></type>"
				+ "<ware><id>11</id><name>A</name><fee>1.00</fee><typeId>1</typeId></ware>"
				+ "<ware><id>12</id><name></name><fee>1.00</fee><typeId>1</typeId></ware>"
				+ "<ware><id>51</id><name>H</name><fee>1.00</fee><typeId>5</typeId></ware>"
				+ "<ware><id>13</id><name>B</name><fee>2.00</fee><typeId>1</typeId></ware></root>");
		assertEquals(1, result.getResult());
		assertEquals(1, result.getComboTypes().size());
		assertEquals("new", result.getComboTypes().get(0).getName());
		assertEquals(2, result.getCombos().size());
		assertEquals("B", result.getCombos().get(0).getName());
	}

	@Test
	public void updateDescAndActivityTimesAreFormatted() throws Exception {
		// "a#b#" becomes the prefix "更新信息:" and then one line per '#'-ended part, with no trailing
		// newline.
		UpdateResult update = new CheckUpdateParser().parseXml(new ByteArrayInputStream(
				"<root><result>1</result><forced>1</forced><desc>a#b#</desc></root>".getBytes(StandardCharsets.UTF_8)));
		assertEquals(1, update.getForced());
		assertEquals("更新信息:\na\nb", update.getDesc());

		// The record time is in seconds (86400 × 400 = 34,560,000), while Date takes milliseconds,
		// hence the extra × 1000. Both sides use the default time zone, so the expected day
		// matches the parser's output.
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(86400L * 1000 * 400));
		assertEquals(day, new ActivitiesRecordParser().parseXml("<root><result>1</result><record><name>n</name>"
				+ "<time>" + 86400 * 400 + "</time><award>x</award></record></root>").getArs().get(0).getActivityTime());
	}
}
