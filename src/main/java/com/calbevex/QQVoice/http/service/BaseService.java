/*
 * Sends signed requests to the server and hands back the reply; service implementations extend
 * this class to use it. HttpUtil builds each request from a parameter map and a signing password.
 * getResponse returns the GET body stream, getResponseStr turns that stream into a logged string
 * through Util.toUTF8String, and postResponseStr returns the decoded POST body. getResponse and
 * postResponseStr give null when the status is not 200, and IOException and ParseException reach
 * the caller.
 */
package com.calbevex.QQVoice.http.service;

import com.calbevex.QQVoice.Common.Logger;
import com.calbevex.QQVoice.Common.Util;
import com.calbevex.QQVoice.http.HttpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class BaseService {

	/**
	 * Log tag for every request, status and body line written here.
	 */
	public static final String HTTP_TAG = "QQVoice_http";
	protected static final String DESKEY = "YOUR_DES_KEY";
	protected static final String ACTIVITEDADDS_KEY="YOUR_SIGN_PASSWORD";
	/**
	 * Another name for ACTIVITEDADDS_KEY. CommonInfoServiceImpl signs requests that send no uid
	 * with it.
	 */
	protected static final String signPasswd = ACTIVITEDADDS_KEY;

	protected String getResponseStr(Map<String, String> param, String password) throws ParseException, IOException
	{
		String strXml = Util.toUTF8String(getResponse(param, password));
		Logger.i(HTTP_TAG, strXml);
		return strXml;
	}

	/**
	 * http get response, null unless the status is 200
	 */
	protected InputStream getResponse(Map<String, String> param, String password) throws ParseException, IOException
	{
		HttpGet httpReq = HttpUtil.makeHttpRequest(param, password);
		// A new client is made on each call, set so that content and headers default to UTF-8.
		HttpParams params = new BasicHttpParams();
		org.apache.http.params.HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		HttpProtocolParams.setHttpElementCharset(params, HTTP.UTF_8);

		HttpClient client = new DefaultHttpClient(params);
		HttpResponse httpResponse = client.execute(httpReq);
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		Logger.i(HTTP_TAG, "statusCode:" + statusCode);
		InputStream is = null;
		// Any other status, such as 404 or 500, returns null without an exception. A 200 stream is
		// handed on unread.
		if (statusCode == 200)
		{
			is = httpResponse.getEntity().getContent();
		}
		return is;
	}
	
	/**
	 * http post response, null unless the status is 200;
	 * retries against the IP address when the host cannot be resolved
	 */
	protected String postResponseStr(Map<String, String> param, String password) throws ParseException, IOException
	{
		HttpPost httpReq = HttpUtil.makePostRequest(param, password);
		Logger.i(HTTP_TAG, "request:" + httpReq.getURI());
		HttpResponse httpResponse ;
		try
		{
			httpResponse = new DefaultHttpClient().execute(httpReq);
		}
		catch(UnknownHostException e)
		{
			// Only UnknownHostException leads here. The IP-address request is tried once, and any
			// exception it raises propagates.
			httpReq = HttpUtil.makeIPAddressPostRequest(param, password);
			httpResponse  = new DefaultHttpClient().execute(httpReq);
		}
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		Logger.i(HTTP_TAG, "statusCode:" + statusCode);
		String result = null;
		if (statusCode == 200)
		{
			// EntityUtils uses UTF-8 only when the entity declares no charset of its own.
			result = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
			Logger.i(HTTP_TAG, "result:" + result);
		}
		return result;
	}
}
