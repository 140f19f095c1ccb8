/*
 * Calls UserServiceImpl against a fresh account server for each test. The tests cover login,
 * sign-up, password reset and change, balance and packages, with the seed account's values and
 * result codes checked along the way.
 */
package com.calbevex.QQVoice.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calbevex.QQVoice.Common.ConfigUtil;
import com.calbevex.QQVoice.Common.EncryptUtil;
import com.calbevex.QQVoice.TestServer;
import com.calbevex.QQVoice.http.result.ActivityRecordResult;
import com.calbevex.QQVoice.http.result.BalanceResult;
import com.calbevex.QQVoice.http.result.ExpfeeResult;
import com.calbevex.QQVoice.http.result.UserInfoResult;
import com.calbevex.QQVoice.http.result.UserablebizResult;
import com.calbevex.QQVoice.http.service.impl.CommonInfoServiceImpl;
import com.calbevex.QQVoice.http.service.impl.UserServiceImpl;
import com.calbevex.server.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserServiceTest {

	private AccountServer server;
	private final UserServiceImpl users = new UserServiceImpl();

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void accountCalls() throws Exception {
		// Logs in with the seed phone and the md5 of the password, and gets uid 1001 and number
		// 8801001. A wrong password gives 303 and an unknown phone 204.
		UserInfoResult info = users.getUserInfo("13800138000", EncryptUtil.md5("123456"));
		assertTrue(info.isValid());
		assertEquals("1001", info.getUid());
		assertEquals("8801001", info.getNumber());
		assertEquals(303, users.getUserInfo("13800138000", EncryptUtil.md5("654321")).getResult());
		assertEquals(204, users.getUserInfo("13900000000", EncryptUtil.md5("123456")).getResult());

		CommonInfoServiceImpl common = new CommonInfoServiceImpl();
		// Sign-up needs an issued code: "000000" gets 503, the server's code creates the account,
		// and signing up the same number again gets 161.
		assertTrue(common.getCode("13912345678").isValid());
		assertEquals(503, users.register("13912345678", "000000", "secret", "").getResult());
		UserInfoResult created = users.register("13912345678", server.codeFor("13912345678"), "secret", "");
		assertTrue(created.isValid());
		assertTrue(users.getUserInfo("13912345678", EncryptUtil.md5("secret")).isValid());
		assertEquals(161, users.register("13912345678", server.codeFor("13912345678"), "x", "").getResult());

		// a reset needs a checked code first
		assertEquals(503, users.resetPswd("13800138000", "newpass").getResult());
		common.getCode("13800138000");
		assertTrue(common.checkCode("2", "13800138000", server.codeFor("13800138000")).isValid());
		assertTrue(users.resetPswd("13800138000", "newpass").isValid());
		assertTrue(users.getUserInfo("13800138000", EncryptUtil.md5("newpass")).isValid());

		// Stores the current password first, so changePswd sees it. A wrong old password gives
		// 303, and a success stores the md5 of the new one.
		ConfigUtil.setString("Password", EncryptUtil.md5("newpass"));
		assertEquals(303, users.changePswd("wrong", "third").getResult());
		assertTrue(users.changePswd("newpass", "third").isValid());
		assertEquals(EncryptUtil.md5("third"), ConfigUtil.getUserMd5Pswd());
		// The balance call still works with the changed stored password.
		assertTrue(users.getBalance().isValid());
	}

	@Test
	public void balanceAndPackages() {
		BalanceResult balance = (BalanceResult) users.getBalance();
		// Seed account values as the server returns them.
		assertEquals("10.00", balance.getBlance());
		assertTrue(balance.isOpenpay());
		assertEquals("2027-12-31", balance.getExpiredate());

		UserablebizResult biz = users.getUsablebiz();
		assertEquals(120, biz.getThreshold());
		assertEquals(60, biz.getCallbackthreshold());
		assertEquals("2027-06-30", biz.getCallbackExpiredate());

		// The token from HttpUtil.getToken is accepted, and a forged one gets 105.
		ExpfeeResult fee = users.getExpfee("13800138000", HttpUtil.getToken(), "13800138000", "1");
		assertEquals(30, fee.getMinute());
		assertEquals(15, fee.getCallbackMinute());
		assertEquals(105, users.getExpfee("13800138000", "forged", "13800138000", "1").getResult());

		ActivityRecordResult records = users.getActivityRecord();
		// The seed account has two activity records, and the first one's name and recharge are
		// checked.
		assertEquals(2, records.getArs().size());
		assertEquals("新年活动", records.getArs().get(0).getActivityName());
		assertEquals("5元话费", records.getArs().get(0).getTelephoneRecharge());
	}
}
