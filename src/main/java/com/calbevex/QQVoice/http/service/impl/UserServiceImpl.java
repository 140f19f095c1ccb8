/*
 * Account requests to the service. Each method puts cmd and its fields into a map and hands it,
 * together with a password, to BaseService's request helpers; a parser matching the command then
 * turns the XML answer into a result. Requests about the logged-in user take uid and the md5
 * password from ConfigUtil, while register and resetPswd pass signPasswd instead. Every method
 * logs any exception and returns what its result variable held at that moment. That is null unless
 * parsing had already finished.
 */
package com.calbevex.QQVoice.http.service.impl;

import com.calbevex.QQVoice.Common.ConfigUtil;
import com.calbevex.QQVoice.Common.EncryptUtil;
import com.calbevex.QQVoice.Common.Logger;
import com.calbevex.QQVoice.http.parser.ActivitiesRecordParser;
import com.calbevex.QQVoice.http.parser.BalanceResultParser;
import com.calbevex.QQVoice.http.parser.BaseResultParser;
import com.calbevex.QQVoice.http.parser.ExpFeeResultParser;
import com.calbevex.QQVoice.http.parser.SetContactParser;
import com.calbevex.QQVoice.http.parser.UserInfoParser;
import com.calbevex.QQVoice.http.parser.UserablebizResultParser;
import com.calbevex.QQVoice.http.result.ActivityRecordResult;
import com.calbevex.QQVoice.http.result.BaseResult;
import com.calbevex.QQVoice.http.result.ExpfeeResult;
import com.calbevex.QQVoice.http.result.UserInfoResult;
import com.calbevex.QQVoice.http.result.UserablebizResult;
import com.calbevex.QQVoice.http.service.BaseService;
import com.calbevex.QQVoice.http.service.UserService;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class UserServiceImpl extends BaseService implements UserService {

	@Override
	public UserInfoResult register(String phoneNumber, String checkCode, String randCode, String invitecode) {
		UserInfoResult userInfoResult = null;
		try {
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("cmd", "register");
			paramMap.put("phone", phoneNumber);
			paramMap.put("code", checkCode);
			// The random code is sent DES-encoded under DESKEY, as Base64, in the "password"
			// field.
			paramMap.put("password", EncryptUtil.desEncode(DESKEY, randCode));
			paramMap.put("invitecode", invitecode);

			// Unlike the uid-based requests, this passes signPasswd rather than a user's md5
			// password.
			String strXmlResult = getResponseStr(paramMap, signPasswd);
			userInfoResult = new UserInfoParser().parseXml(strXmlResult);
		} catch (Exception e) {
			Logger.printErrorMessage(e);
		}
		return userInfoResult;
	}

	@Override
	public UserInfoResult getUserInfo(String phoneNumber, String md5_Password) {
		UserInfoResult userInfoResult = null;
		try {
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("cmd", "getuserinfo");
			paramMap.put("phone", phoneNumber);

			// Uses the md5_Password argument, not the value stored in ConfigUtil, so it works with
			// a password that isn't saved yet.
			String strXmlResult = getResponseStr(paramMap, md5_Password);
			userInfoResult = new UserInfoParser().parseXml(strXmlResult);
		} catch (Exception e) {
			Logger.printErrorMessage(e);
		}
		return userInfoResult;
	}

	@Override
	public BaseResult resetPswd(String phoneNumber, String newPassword) {
		BaseResult baseResult = null;
		try {
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("cmd", "resetpswd");
			paramMap.put("phone", phoneNumber);
			// The new password is sent DES-encoded the same way register sends its code.
			paramMap.put("password", EncryptUtil.desEncode(DESKEY, newPassword));

			String strXmlResult = getResponseStr(paramMap, signPasswd);
			baseResult = new BaseResultParser().parseXml(strXmlResult);
		} catch (Exception e) {
			Logger.printErrorMessage(e);
		}
		return baseResult;
	}

	/**
	 * Signed with the old password, so a wrong one is refused; on success the new one is stored.
	 */
	@Override
	public BaseResult changePswd(String oldPassword, String newPassword) {
		BaseResult baseResult = null;
		try {
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("cmd", "changepswd");
			paramMap.put("uid", ConfigUtil.getUserUid());
			paramMap.put("password", EncryptUtil.desEncode(DESKEY, newPassword));

			// md5 of the plain old password, the same form ConfigUtil keeps under "Password".
			String strXmlResult = getResponseStr(paramMap, EncryptUtil.md5(oldPassword));
			baseResult = new BaseResultParser().parseXml(strXmlResult);
			// Only a valid answer updates the stored password. Later calls then read the new md5
			// through getUserMd5Pswd, so they go out with the changed password.
			if (baseResult.isValid()) {
				ConfigUtil.setString("Password", EncryptUtil.md5(newPassword));
			}
		} catch (Exception e) {
			Logger.printErrorMessage(e);
		}
		return baseResult;
	}

	@Override
	public BaseResult getBalance() {
		BaseResult baseResult = null;
		try {
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("cmd", "getbalance");
			paramMap.put("uid", ConfigUtil.getUserUid());

			String strXmlResult = getResponseStr(paramMap, ConfigUtil.getUserMd5Pswd());
			// Parsed by BalanceResultParser, though the declared type stays BaseResult.
			baseResult = new BalanceResultParser().parseXml(strXmlResult);
		} catch (Exception e) {
			Logger.printErrorMessage(e);
		}
		return baseResult;
	}

	@Override
	public UserablebizResult getUsablebiz() {
		UserablebizResult result = null;
		try {
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("cmd", "getusablebiz");
			paramMap.put("uid", ConfigUtil.getUserUid());

			String strXmlResult = getResponseStr(paramMap, ConfigUtil.getUserMd5Pswd());
			result = new UserablebizResultParser().parseXml(strXmlResult);
		} catch (Exception e) {
			Logger.printErrorMessage(e);
		}
		return result;
	}

	/**
	 * The raw answer, which WebContact's parser reads; null when the request failed.
	 */
	@Override
	public InputStream getContact() {
		InputStream is = null;
		try {
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("cmd", "getcontact");
			paramMap.put("uid", ConfigUtil.getUserUid());

			is = getResponse(paramMap, ConfigUtil.getUserMd5Pswd());
		} catch (Exception e) {
			Logger.printErrorMessage(e);
		}
		return is;
	}

	/**
	 * WebContact passes the operation (1 add, 2 modify, 3 delete) first and the contact XML
	 * second.
	 */
	@Override
	public BaseResult setContact(String type, String contact) {
		BaseResult baseResult = null;
		try {
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("cmd", "setcontact");
			paramMap.put("uid", ConfigUtil.getUserUid());
			paramMap.put("type", type);
			paramMap.put("contact", contact);

			// The only request in this class sent through postResponseStr; the others use
			// getResponseStr or getResponse.
			String strXmlResult = postResponseStr(paramMap, ConfigUtil.getUserMd5Pswd());
			// Parsed by SetContactParser, though the declared type stays BaseResult.
			baseResult = new SetContactParser().parseXml(strXmlResult);
		} catch (Exception e) {
			Logger.printErrorMessage(e);
		}
		return baseResult;
	}

	@Override
	public ExpfeeResult getExpfee(String phoneNumber, String token, String tel, String tag) {
		ExpfeeResult result = null;
		try {
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("cmd", "getexpfee");
			// Combines the stored uid with the caller's phone, token, tel and tag, and goes out
			// with the stored md5 password.
			paramMap.put("uid", ConfigUtil.getUserUid());
			paramMap.put("phone", phoneNumber);
			paramMap.put("token", token);
			paramMap.put("tel", tel);
			paramMap.put("tag", tag);

			String strXmlResult = getResponseStr(paramMap, ConfigUtil.getUserMd5Pswd());
			result = new ExpFeeResultParser().parseXml(strXmlResult);
		} catch (Exception e) {
			Logger.printErrorMessage(e);
		}
		return result;
	}

	@Override
	public ActivityRecordResult getActivityRecord() {
		ActivityRecordResult result = null;
		try {
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("cmd", "getactivityrecord");
			paramMap.put("uid", ConfigUtil.getUserUid());

			String strXmlResult = getResponseStr(paramMap, ConfigUtil.getUserMd5Pswd());
			result = new ActivitiesRecordParser().parseXml(strXmlResult);
		} catch (Exception e) {
			Logger.printErrorMessage(e);
		}
		return result;
	}
}
