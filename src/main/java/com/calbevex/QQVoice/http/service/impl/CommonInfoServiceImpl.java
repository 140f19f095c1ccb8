/*
 * Implements each CommonInfoService call the same way. A string map whose "cmd" entry names the
 * server command is sent through BaseService as a signed GET or POST, and the reply goes to a
 * matching parser. Calls that send a uid sign with ConfigUtil.getUserMd5Pswd(). Calls without a
 * uid sign with signPasswd, except getExpCode, which signs with the password it is given.
 * feedback, log2email and lottery use POST, and the rest use GET. An exception inside a method's
 * try block is logged and leaves the result null.
 */
package com.calbevex.QQVoice.http.service.impl;

import com.calbevex.QQVoice.Common.ConfigUtil;
import com.calbevex.QQVoice.Common.EncryptUtil;
import com.calbevex.QQVoice.Common.Logger;
import com.calbevex.QQVoice.http.HttpUtil;
import com.calbevex.QQVoice.http.parser.BaseParser;
import com.calbevex.QQVoice.http.parser.BaseResultParser;
import com.calbevex.QQVoice.http.parser.CheckUpdateParser;
import com.calbevex.QQVoice.http.parser.CodeResultParser;
import com.calbevex.QQVoice.http.parser.LotteryResultParser;
import com.calbevex.QQVoice.http.parser.PayInfoParser;
import com.calbevex.QQVoice.http.parser.WareResultParser;
import com.calbevex.QQVoice.http.result.BaseResult;
import com.calbevex.QQVoice.http.result.CodeResult;
import com.calbevex.QQVoice.http.result.LotteryResult;
import com.calbevex.QQVoice.http.result.PayInfoResult;
import com.calbevex.QQVoice.http.result.UpdateResult;
import com.calbevex.QQVoice.http.result.WareResult;
import com.calbevex.QQVoice.http.service.BaseService;
import com.calbevex.QQVoice.http.service.CommonInfoService;
import com.calbevex.sip.CoreConfig;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class CommonInfoServiceImpl extends BaseService implements CommonInfoService {

	@Override
	public BaseResult getBindCode(String phone) {
		BaseResult baseResult = null;
		try {
			Map<String, String> paramMap = new HashMap<String, String>();

			paramMap.put("cmd", "getbindcode");
			paramMap.put("uid", ConfigUtil.getUserUid());
			paramMap.put("phone", phone);

			// getResponseStr logs the whole reply before it is parsed as a plain status result.
			String strXmlResult = getResponseStr(paramMap, ConfigUtil.getUserMd5Pswd());

			BaseResultParser baseResultParser = new BaseResultParser();
			baseResult = baseResultParser.parseXml(strXmlResult);
		} catch (Exception e) {
			Logger.printErrorMessage(e);
		}
		return baseResult;
	}

	@Override
	public BaseResult bindPhone(String phone, String checkCode) {
		BaseResult baseResult = null;
		try {
			// bindphone, callback, buyware and weibodraw are the only commands here that carry a
			// token, fetched fresh from HttpUtil.getToken() on each call.
			String token = HttpUtil.getToken();

			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("cmd", "bindphone");
			paramMap.put("uid", ConfigUtil.getUserUid());
			paramMap.put("phone", phone);
			paramMap.put("code", checkCode);
			paramMap.put("token", token);

			String strXmlResult = getResponseStr(paramMap, ConfigUtil.getUserMd5Pswd());

			BaseResultParser baseResultParser = new BaseResultParser();
			baseResult = baseResultParser.parseXml(strXmlResult);
		} catch (Exception e) {
			Logger.printErrorMessage(e);
		}
		return baseResult;
	}

	@Override
	public BaseResult callback(String phoneNumber) {
		BaseResult baseResult = null;
		try {
			String token = HttpUtil.getToken();

			Map<String, String> paramMap = new HashMap<String, String>();

			paramMap.put("cmd", "callback");
			paramMap.put("uid", ConfigUtil.getUserUid());
			// The number goes out under the key callee, not phone.
			paramMap.put("callee", phoneNumber);
			paramMap.put("token", token);

			String strXmlResult = getResponseStr(paramMap, ConfigUtil.getUserMd5Pswd());

			BaseResultParser baseResultParser = new BaseResultParser();
			baseResult = baseResultParser.parseXml(strXmlResult);
		} catch (Exception e) {
			Logger.printErrorMessage(e);
		}
		return baseResult;
	}

	@Override
	public BaseResult feedback(String mail, String text) {
		BaseResult baseResult = null;
		try {
			String advicetext = new String(text.getBytes(), "UTF-8");

			Map<String, String> paramMap = new HashMap<String, String>();

			paramMap.put("cmd", "feedback");
			paramMap.put("uid", ConfigUtil.getUserUid());
			paramMap.put("email", mail);
			paramMap.put("text", advicetext);

			// Sent by POST, so a host that cannot be resolved gets one retry against the IP
			// address in BaseService.
			String strXmlResult = postResponseStr(paramMap, ConfigUtil.getUserMd5Pswd());

			BaseResultParser baseResultParser = new BaseResultParser();
			baseResult = baseResultParser.parseXml(strXmlResult);
		} catch (Exception e) {
			Logger.printErrorMessage(e);
		}
		return baseResult;
	}

	@Override
	public WareResult getWare() {
		WareResult wareResult = null;
		try {
			Map<String, String> paramMap = new HashMap<String, String>();

			paramMap.put("cmd", "getware");
			// Only cmd and uid are sent, and WareResultParser's result is returned as is.
			paramMap.put("uid", ConfigUtil.getUserUid());

			String xmlResult = getResponseStr(paramMap, ConfigUtil.getUserMd5Pswd());

			WareResultParser wareParser = new WareResultParser();
			wareResult = wareParser.parseXml(xmlResult);
		} catch (Exception e) {
			Logger.printErrorMessage(e);
		}
		return wareResult;
	}

	@Override
	public BaseResult createOrder(String wareId, String fee) {
		return null;
	}

	@Override
	public PayInfoResult createAlipayOrder(String wareId, String fee) {
		// The map is built before the try, so an exception from ConfigUtil.getUserUid() reaches
		// the caller instead of being logged. The second argument, named source in the interface,
		// goes out under the key fee.
		Map<String, String> paramMap = new HashMap<String, String>();

		paramMap.put("cmd", "createalipayorder");
		paramMap.put("uid", ConfigUtil.getUserUid());
		paramMap.put("wareid", wareId);
		paramMap.put("fee", fee);

		PayInfoResult payInfoResult = null;
		try {
			// getResponse hands over the raw entity stream, or null on any status other than 200,
			// and PayInfoParser reads it directly.
			InputStream is = getResponse(paramMap, ConfigUtil.getUserMd5Pswd());
			PayInfoParser payInfoParser = new PayInfoParser();
			payInfoResult = payInfoParser.parser(is);
		} catch (Exception e) {
			Logger.printErrorMessage(e);
		}
		return payInfoResult;
	}

	@Override
	public BaseResult buyWare(String orderNum) {
		BaseResult baseResult = null;

		Map<String, String> paramMap = new HashMap<String, String>();

		paramMap.put("cmd", "buyware");
		paramMap.put("uid", ConfigUtil.getUserUid());
		// The argument named orderNum is sent under the key wareid.
		paramMap.put("wareid", orderNum);
		// getToken() runs outside the try, so anything it throws propagates to the caller.
		paramMap.put("token", HttpUtil.getToken());

		try {
			String xmlResult = getResponseStr(paramMap, ConfigUtil.getUserMd5Pswd());

			BaseResultParser baseResultParser = new BaseResultParser();
			baseResult = baseResultParser.parseXml(xmlResult);
		} catch (Exception e) {
			Logger.printErrorMessage(e);
		}
		return baseResult;
	}

	@Override
	public BaseResult log2email(String title, String content) {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("cmd", "log2email");
		paramMap.put("title", title);
		paramMap.put("content", content);
		try {
			// No uid is sent, so this call signs with signPasswd.
			String xmlResult = postResponseStr(paramMap, signPasswd);
			// The reply is only logged as a warning. The method returns null whether or not the
			// post succeeded.
			Logger.w("log2Email Response", "log2Email Response:" + xmlResult);
		} catch (Exception e) {
			Logger.printErrorMessage(e);
		}
		return null;
	}

	@Override
	public UpdateResult checkUpdate() {
		UpdateResult updateResult = null;
		try {
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("cmd", "checkupdate");
			// Only the app version is sent. No uid goes out, so the request is signed with
			// signPasswd, and CheckUpdateParser reads the reply stream itself.
			paramMap.put("version", ConfigUtil.getVersion());

			InputStream is = getResponse(paramMap, signPasswd);
			CheckUpdateParser checkParser = new CheckUpdateParser();
			updateResult = checkParser.parseXml(is);

		} catch (Exception e) {
			Logger.printErrorMessage(e);
		}

		return updateResult;
	}

	@Override
	public BaseResult checkCode(String type, String phone, String checkCode) {
		Map<String, String> paramMap = new HashMap<String, String>();

		paramMap.put("cmd", "checkcode");
		// type is passed through unchanged, while getCode below fixes it at "2".
		paramMap.put("type", type);
		paramMap.put("phone", phone);
		paramMap.put("code", checkCode);

		BaseResult baseResult = null;
		try {
			String xmlResult = getResponseStr(paramMap, signPasswd);
			BaseResultParser baseResultParser = new BaseResultParser();
			baseResult = baseResultParser.parseXml(xmlResult);
		} catch (Exception e) {
			Logger.printErrorMessage(e);
		}
		return baseResult;
	}

	@Override
	public LotteryResult lottery(String weiboid, String weiboname, int fans, int type) {
		LotteryResult lotteryResult = null;
		try {
			Map<String, String> paramMap = new HashMap<String, String>();

			paramMap.put("cmd", "weibodraw");
			// uid comes from ConfigUtil.getString("UID") rather than getUserUid().
			paramMap.put("uid", ConfigUtil.getString("UID"));
			paramMap.put("token", HttpUtil.getToken());
			paramMap.put("weiboid", weiboid);
			paramMap.put("weiboname", weiboname);
			// The ints are sent as decimal strings, so fans 1200 becomes "1200".
			paramMap.put("fans", String.valueOf(fans));
			paramMap.put("type", String.valueOf(type));

			String strXmlResult = postResponseStr(paramMap, ConfigUtil.getUserMd5Pswd());

			LotteryResultParser lotteryResultParser = new LotteryResultParser();
			lotteryResult = lotteryResultParser.parseXml(strXmlResult);
		} catch (Exception e) {
			Logger.printErrorMessage(e);
		}
		return lotteryResult;
	}

	@Override
	public BaseResult activateadds() {
		Map<String, String> paramMap = new HashMap<String, String>();

		paramMap.put("cmd", "activateadds");
		// The device is identified by CoreConfig's client info and device id. No uid is sent, so
		// the request is signed with signPasswd.
		paramMap.put("osinfo", CoreConfig.getClientInfo());
		paramMap.put("mac", CoreConfig.getDevID());

		// The parser is created before the request and typed through BaseParser<BaseResult>.
		BaseParser<BaseResult> baseResultParser = new BaseResultParser();

		BaseResult baseResult = null;
		try {
			String xmlResult = getResponseStr(paramMap, signPasswd);
			baseResult = baseResultParser.parseXml(xmlResult);
		} catch (Exception e) {
			Logger.printErrorMessage(e);
		}
		return baseResult;
	}

	@Override
	public BaseResult getExpCode(String phoneNumber, String sysPassword) {
		BaseResult baseResult = null;
		try {
			// sysPassword is used twice: DES-encoded with DESKEY for the password field, and raw
			// as the signing password below. An exception from desEncode is caught like any other
			// and leaves the result null.
			String desPasswd = EncryptUtil.desEncode(DESKEY, sysPassword);
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("cmd", "getexpcode");
			paramMap.put("phone", phoneNumber);
			paramMap.put("password", desPasswd);

			String strXmlResult = getResponseStr(paramMap, sysPassword);

			BaseResultParser baseResultParser = new BaseResultParser();
			baseResult = baseResultParser.parseXml(strXmlResult);
		} catch (Exception e) {
			Logger.printErrorMessage(e);
		}
		return baseResult;
	}

	@Override
	public PayInfoResult createYeepayOrder(String p3Amt, String pa7CardAmt,
			String pa8CardNo, String pa9CardPwd, String pdPfrpId, String wareId) {
		Map<String, String> paramMap = new HashMap<String, String>();

		paramMap.put("cmd", "yeepayCreateOrder");
		paramMap.put("uid", ConfigUtil.getUserUid());
		// The payment fields are forwarded unchanged under these keys. As in createAlipayOrder,
		// the map is built outside the try, and PayInfoParser reads the raw reply stream.
		paramMap.put("p3_Amt", p3Amt);
		paramMap.put("pa7_cardAmt", pa7CardAmt);
		paramMap.put("pa8_cardNo", pa8CardNo);
		paramMap.put("pa9_cardPwd", pa9CardPwd);
		paramMap.put("pd_FrpId", pdPfrpId);
		paramMap.put("wareid", wareId);

		PayInfoResult payInfoResult = null;
		try {
			InputStream is = getResponse(paramMap, ConfigUtil.getUserMd5Pswd());
			PayInfoParser payInfoParser = new PayInfoParser();
			payInfoResult = payInfoParser.parser(is);
		} catch (Exception e) {
			Logger.printErrorMessage(e);
		}
		return payInfoResult;
	}

	@Override
	public CodeResult getCode(String phone)
	{
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("cmd", "getcode");
		// type is fixed at "2" for this command. The reply is parsed into a CodeResult, whose
		// remainNum holds an int next to the status.
		paramMap.put("type", "2");
		paramMap.put("phone", phone);

		CodeResult codeResult = null;
		try {
			String xmlResult = getResponseStr(paramMap, signPasswd);
			CodeResultParser codeResultParser = new CodeResultParser();
			codeResult = codeResultParser.parseXml(xmlResult);
		} catch (Exception e) {
			Logger.printErrorMessage(e);
		}
		return codeResult;
	}
}
