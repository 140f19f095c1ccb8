/*
 * Declares the server requests for bind and check codes, callback, feedback, wares and orders, log
 * mail, update check, lottery, activation and codes. Each returns a BaseResult or a subclass whose
 * isValid() reports success. CommonInfoServiceImpl logs any exception and returns null in its
 * place, so callers check for null first.
 */
package com.calbevex.QQVoice.http.service;

import com.calbevex.QQVoice.http.result.BaseResult;
import com.calbevex.QQVoice.http.result.CodeResult;
import com.calbevex.QQVoice.http.result.LotteryResult;
import com.calbevex.QQVoice.http.result.PayInfoResult;
import com.calbevex.QQVoice.http.result.UpdateResult;
import com.calbevex.QQVoice.http.result.WareResult;

public interface CommonInfoService 
{
	/**
	 * get binding code
	 */
	BaseResult getBindCode(String phoneNumber);

	/**
	 * binding number with user
	 */
	BaseResult bindPhone(String phoneNumber, String bindingCode);

	/**
	 * Call back
	 */
	BaseResult callback(String phoneNumber);

	/**
	 * send feedback
	 */
	BaseResult feedback(String mail, String text);

	/**
	 * get Ware data
	 */
	WareResult getWare();

	/**
	 * 生成订单
	 */
	BaseResult createOrder(String wareid, String source);

	/**
	 * 生成支付宝订单
	 */
	PayInfoResult createAlipayOrder(String wareid, String source);
	
	/**
	 * 生成易宝支付订单
	 */
	PayInfoResult createYeepayOrder(String p3Amt, String pa7CardAmt, String pa8CardNo, String pa9CardPwd, String pdPfrpId,
			String wareId);

	/**
	 * buy ware
	 */
	BaseResult buyWare(String wareId);

	/**
	 * Log to Email
	 */
	BaseResult log2email(String title, String content);

	/**
	 * check update
	 */
	UpdateResult checkUpdate();

	/**
	 * check bind code
	 */
	BaseResult checkCode(String type, String phoneNumber, String bindingCode);

	/**
	 * Sends the weibo id, name, fans count and type, and the result carries awardname.
	 */
	LotteryResult lottery(String weiboid, String weiboname, int fans, int type);

	BaseResult activateadds();

	/**
	 * In CommonInfoServiceImpl the password is both encoded into the request and used to sign it.
	 */
	BaseResult getExpCode(String phoneNumber, String password);

	/**
	 * 获取激活码
	 */
	CodeResult getCode(String phoneNumber);
}
