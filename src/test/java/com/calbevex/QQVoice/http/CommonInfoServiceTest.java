/*
 * Calls CommonInfoServiceImpl directly against a fresh account server for each test and checks the
 * result codes together with what the server recorded. Each test covers one group of calls:
 * verification and binding codes, wares and orders, and callback, feedback, activation and
 * lottery.
 */
package com.calbevex.QQVoice.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calbevex.QQVoice.TestServer;
import com.calbevex.QQVoice.data.bean.Combo;
import com.calbevex.QQVoice.data.bean.ComboType;
import com.calbevex.QQVoice.http.result.BalanceResult;
import com.calbevex.QQVoice.http.result.CodeResult;
import com.calbevex.QQVoice.http.result.LotteryResult;
import com.calbevex.QQVoice.http.result.PayInfoResult;
import com.calbevex.QQVoice.http.result.WareResult;
import com.calbevex.QQVoice.http.service.impl.CommonInfoServiceImpl;
import com.calbevex.QQVoice.http.service.impl.UserServiceImpl;
import com.calbevex.server.AccountServer;

import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonInfoServiceTest {

	/**
	 * Started before and stopped after every test, so codes, balance, mails and lottery state
	 * never carry over between tests.
	 */
	private AccountServer server;
	private final CommonInfoServiceImpl common = new CommonInfoServiceImpl();

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void codesAndBinding() {
		CodeResult first = common.getCode("13700000000");
		assertTrue(first.isValid());
		// The first request reports 2 left; after the two further requests below, the fourth
		// request for the same number gets 504.
		assertEquals(2, first.getRemainNum());
		// A guessed code "1" is refused with 503, while the code the server actually issued, read
		// through codeFor, passes.
		assertEquals(503, common.checkCode("2", "13700000000", "1").getResult());
		assertTrue(common.checkCode("2", "13700000000", server.codeFor("13700000000")).isValid());
		common.getCode("13700000000");
		common.getCode("13700000000");
		assertEquals(504, common.getCode("13700000000").getResult());

		// A 5-digit number gets 203, unlike the 11-digit numbers that succeed.
		assertEquals(203, common.getBindCode("12345").getResult());
		assertTrue(common.getBindCode("13600000000").isValid());
		assertEquals(503, common.bindPhone("13600000000", "000000").getResult());
		assertTrue(common.bindPhone("13600000000", server.codeFor("13600000000")).isValid());
		// Once the number is bound, asking for a bind code again gives 201, and the server account
		// records the bound phone.
		assertEquals(201, common.getBindCode("13600000000").getResult());
		assertEquals("13600000000", server.account("1001").bindphone);

		// Checked against the seed password 123456; a wrong password gives 303.
		assertTrue(common.getExpCode("13800138000", "123456").isValid());
		assertEquals(303, common.getExpCode("13800138000", "654321").getResult());
	}

	@Test
	public void waresAndOrders() {
		WareResult wares = common.getWare();
		assertTrue(wares.isValid());
		// Three combos and two types come back, and none of them is of type "5".
		assertEquals(3, wares.getCombos().size());
		for (Combo combo : wares.getCombos()) {
			assertTrue(!"5".equals(combo.getTypeId()));
		}
		assertEquals(2, wares.getComboTypes().size());
		for (ComboType type : wares.getComboTypes()) {
			assertTrue(!"5".equals(type.getId()));
		}

		assertTrue(common.buyWare("11").isValid());
		BalanceResult balance = (BalanceResult) new UserServiceImpl().getBalance();
		// Starting from the seed balance of 10.00 seen in UserServiceTest, buying ware 11 leaves
		// 5.00, and ware 12 is then refused with 801.
		assertEquals("5.00", balance.getBlance());
		assertEquals(801, common.buyWare("12").getResult());

		PayInfoResult order = common.createAlipayOrder("12", "12.00");
		assertTrue(order.isValid());
		// The fee is carried in the order string as total_fee="12.00".
		assertTrue(order.getOrder().contains("total_fee=\"12.00\""));
		assertTrue(common.createYeepayOrder("12.00", "50", "card", "pwd", "SZX", "12").isValid());
		// an order is never paid: the balance stays
		assertEquals("5.00", ((BalanceResult) new UserServiceImpl().getBalance()).getBlance());
	}

	@Test
	public void otherCalls() {
		// Callback gives 601, and feedback with an address lacking '@' gives 403.
		assertEquals(601, common.callback("13500000000").getResult());
		assertEquals(403, common.feedback("nomail", "hello").getResult());
		assertTrue(common.feedback("me@example.org", "你好").isValid());
		// Each recorded mail's second element is its body; the feedback is the first mail.
		assertEquals("你好", server.mails.get(0)[1]);
		// log2email returns null but still sends a mail, which is the second one recorded.
		assertNull(common.log2email("report", "lines"));
		assertEquals("lines", server.mails.get(1)[1]);
		// the phone's id, which a device has
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertTrue(common.activateadds().isValid());

		// Points of 5 get 902 and 20 wins "1元话费"; a second draw by the same pair gets 901.
		assertEquals(902, common.lottery("w1", "me", 5, 1).getResult());
		LotteryResult won = common.lottery("w1", "me", 20, 1);
		assertTrue(won.isValid());
		assertEquals("1元话费", won.getAwardname());
		assertEquals(901, common.lottery("w1", "me", 20, 1).getResult());
	}
}
