package com.calbevex.QQVoice.http.service;

import com.calbevex.QQVoice.http.result.ActivityRecordResult;
import com.calbevex.QQVoice.http.result.BaseResult;
import com.calbevex.QQVoice.http.result.ExpfeeResult;
import com.calbevex.QQVoice.http.result.UserInfoResult;
import com.calbevex.QQVoice.http.result.UserablebizResult;

import java.io.InputStream;

public interface UserService {

	/**
	 * register an account
	 */
	UserInfoResult register(String phoneNumber, String checkCode,
			String randCode, String invitecode);

	/**
	 * get user info by phone number and password
	 */
	UserInfoResult getUserInfo(String phoneNumber, String md5_Password);

	/**
	 * reset user password
	 */
	BaseResult resetPswd(String phoneNumber, String newPassword);

	/**
	 * change user password
	 */
	BaseResult changePswd(String oldPassword, String newPassword);

	/**
	 * get user balance
	 */
	BaseResult getBalance();
	
	/**
	 * 获取时间包信息
	 */
	UserablebizResult getUsablebiz();

	/**
	 * get Contact
	 */
	InputStream getContact();

	/**
	 * set contact
	 * @param contact 联系人信息
	 */
	BaseResult setContact(String contact,String token);

	/**
	 * get expfee info
	 */
	ExpfeeResult getExpfee(String phoneNumber,String token,String tel, String tag);
	
	ActivityRecordResult getActivityRecord();
}
