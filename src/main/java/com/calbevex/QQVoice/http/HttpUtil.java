/*
 * Builds signed HTTP requests for a voice service and turns its result codes into user messages.
 * Each builder signs the parameter map with EncryptUtil.makeSign and the login password. GET
 * builders then append the URL-encoded pairs and the sign to a query prefix; POST builders send
 * the same pairs, with the sign, as a UTF-8 form body. Every target URL passes through url(), so a
 * configured "HttpServer" value redirects all of them at once. getToken fetches a login token on
 * its own, and getErrorInfoByCode reads messages from the static errMap.
 */
package com.calbevex.QQVoice.http;

import android.text.TextUtils;

import com.calbevex.QQVoice.Common.ConfigUtil;
import com.calbevex.QQVoice.Common.EncryptUtil;
import com.calbevex.QQVoice.Common.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
	/**
	 * These four negative codes are keys of errMap, so they must stay declared above it. The map's
	 * initializer reads them in textual order and would otherwise store them under 0.
	 */
	public static int PARSE_QQVOICE_NUMBER_FAILED=-5;//接口调用正常，但无法解析用户号码
	public static int PARSE_QQVOICE_UID_FAILED=-4; //接口调用正常，但无法解析用户ID		
	public static int ACCESS_NET_ERROR=-3;//网络错误
	public static int UN_KNOW_HOST=-2; //主机地址错误
	
	private static String TOKENURL = "http://voice.example:780/getlogintoken1";
	
	/**
	 * The GET prefixes end in "?" because the builders append the first pair directly without
	 * adding a separator; the POST URLs need none.
	 */
	private static String PREURL = "http://voice.example/httpservice?";
	private static String POSTURL = "http://voice.example/httpservice";
	
	private static String POST_IP_URL = "http://203.0.113.104:8099/pes/httpservice";
	private static String PRE_IP_URL = "http://203.0.113.104:8099/pes/httpservice?";
	private static String CONTENT_TYPE = "application/x-www-form-urlencoded; charset=utf-8";

	/**
	 * The "HttpServer" setting (scheme, host and port, e.g. "http://127.0.0.1:8780") takes the
	 * place of the given URL's own; unset, the URL stays as it is.
	 */
	private static String url(String url) {
		String server = ConfigUtil.getString("HttpServer", "");
		return TextUtils.isEmpty(server) ? url : url.replaceFirst("^http://[^/]+", server);
	}

	public static String getErrorInfoByCode(int code){
		// The int is boxed to an Integer key. Any code without an entry, such as 3, falls through
		// to the generic message below.
		String info = errMap.get(code);
		if(info == null ) {
			info = "操作发生异常，请稍后再试！";
		}
		return info;
	}
	
	/**
	 * 生成Http请求的URL地址 URL=前缀+编码参数+签名
	 * 
	 * @param preURL http请求的URL地址前缀
	 * @param params 参数
	 * @param passwd 登录密码
	 * @return 请求的URL地址
	 */
	public static String getRequestURL(String preURL,Map<String, String> params,
			String passwd) {
		// The sign is computed over the raw, unencoded values; only the transmitted copies are
		// URL-encoded, so the server must decode before checking it.
		String signStr = URLEncoder.encode(EncryptUtil
				.makeSign(params, passwd));

		StringBuffer urlSb = new StringBuffer(url(preURL));
		// Pairs come out in the map's own key order, each followed by "&", so the sign is always
		// last. For example, {a=1, b=x y} gives prefix + "a=1&b=x+y&sign=...". With an empty map
		// the result is prefix + "sign=...". A null value makes URLEncoder.encode throw
		// NullPointerException.
		for (String key : params.keySet()) {
			String value = params.get(key);			
			value = URLEncoder.encode(value);
			urlSb.append(key + "=" + value + "&");
		}
		urlSb.append("sign=" + signStr);
		return urlSb.toString();
	}
	
	public static String getRequestURL(Map<String, String> params,
			String passwd){
		return getRequestURL(PREURL, params, passwd);
	}
	
	/**
	 * 生成Http请求的HttpGet请求
	 * @param preURL http请求的URL地址前缀
	 * @param params 参数
	 * @param passwd 登录密码
	 * @return 生成Http请求的HttpGet请求
	 */
	public static HttpGet makeHttpRequest(String preURL,Map<String, String> params, String passwd) {
		// The URL is built exactly as in getRequestURL, so any change to the signing or encoding
		// must be made in both places.
		String signStr = URLEncoder.encode(EncryptUtil
				.makeSign(params, passwd));

		StringBuffer urlSb = new StringBuffer(url(preURL));
		for (String key : params.keySet()) {
			String value = params.get(key);			
			value = URLEncoder.encode(value);
			urlSb.append(key + "=" + value + "&");
		}
		urlSb.append("sign=" + signStr);
		// Both the sign and the full signed URL go to the log.
		Logger.e("TEST", "sign:"+signStr);
		String urlStr = urlSb.toString();
		Logger.i("QQVoice_http", "url:"+urlStr);
		return new HttpGet(urlStr);
	}

	/**
	 * 生成Http请求的HttpGet请求
	 * 
	 * @param params 参数
	 * @param passwd 登录密码
	 * @return 生成Http请求的HttpGet请求
	 */
	public static HttpGet makeHttpRequest(Map<String, String> params,
			String passwd) {
		return makeHttpRequest(PREURL,params,passwd);
	}
	
	public static HttpGet makeIPHttpRequest(Map<String, String> params,
			String passwd){
		return makeHttpRequest(PRE_IP_URL,params,passwd);
	}
	
	/**
	 * 生成HTTP请求post的请求
	 * 
	 * @param preURL 请求的URL地址
	 * @param params 参数
	 * @param passwd 登录密码
	 * @return 生成的HttpPost请求
	 */
	public static HttpPost makePostRequest(String preURL,Map<String, String> params,
			String passwd) throws UnsupportedEncodingException {
		// Unlike the GET path, values are not encoded here; UrlEncodedFormEntity encodes the whole
		// list as UTF-8 when the body is written.
		String signStr = EncryptUtil.makeSign(params,
				passwd);
		// 生成提交给服务器的参数
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();

		// The sign is added as the first form field, ahead of the parameters.
		paramList.add(new BasicNameValuePair("sign", signStr));
		for (String key : params.keySet()) {
			String value = params.get(key);			
			paramList.add(new BasicNameValuePair(key, value));
		}
		HttpPost postRequest = new HttpPost(url(preURL));
		HttpParams httpParams = new BasicHttpParams();  
	    HttpProtocolParams.setContentCharset(httpParams, "UTF-8");  
	    HttpProtocolParams.setHttpElementCharset(httpParams, "UTF-8"); 
	    postRequest.setParams(httpParams);
	    postRequest.addHeader("Content-Type", CONTENT_TYPE);
		// The UnsupportedEncodingException in the signature comes from this constructor.
		postRequest.setEntity(new UrlEncodedFormEntity(paramList, "UTF-8"));
		
		return postRequest;

	}
	
	
	/**
	 * 生成HTTP请求post的请求
	 * 
	 * @param params 参数
	 * @param passwd 登录密码
	 * @return 生成的HttpPost请求
	 */
	public static HttpPost makePostRequest(Map<String, String> params,
			String passwd) throws UnsupportedEncodingException {		
		return makePostRequest(POSTURL,params,passwd);

	}
	
	public static HttpPost makeIPAddressPostRequest(Map<String, String> params,
			String passwd) throws UnsupportedEncodingException{
		return makePostRequest(POST_IP_URL,params,passwd);
	}
	
	/**
	 * The anonymous HashMap subclass fills itself in an instance initializer. It declares
	 * serialVersionUID because HashMap is Serializable. A repeated put for the same code keeps the
	 * later message.
	 */
	private static final Map<Integer, String> errMap = new HashMap<Integer, String>(){
		private static final long serialVersionUID = -587352471835523553L;

		{	
			put(HttpUtil.PARSE_QQVOICE_NUMBER_FAILED, "抱歉，操作发生错误，请重试或联系客服！"+"(错误码:"+HttpUtil.PARSE_QQVOICE_NUMBER_FAILED+")");//接口调用正常，但无法解析用户号码
			put(HttpUtil.PARSE_QQVOICE_UID_FAILED, "抱歉，操作发生错误，请重试或联系客服！"+"(错误码:"+HttpUtil.PARSE_QQVOICE_UID_FAILED+"）");//接口调用正常，但无法解析用户ID
			put(HttpUtil.ACCESS_NET_ERROR,"抱歉，操作发生错误，请重试或联系客服！"+"(错误码:"+HttpUtil.ACCESS_NET_ERROR+"）");
			put(HttpUtil.UN_KNOW_HOST,"抱歉，操作发生错误，请重试或联系客服！"+"(错误码:"+HttpUtil.UN_KNOW_HOST+"）");
			
			put(-1,"请检查您的网络,再重新尝试！(错误码:-1)");
			put(0,"抱歉，操作发生错误，请重试或联系客服！(错误码:0)");
			put(2, "请检查您的网络,再重新尝试!(错误码:2)");
			
			put(101, "抱歉，操作发生错误，请重试或联系客服！(错误码:101)");
			put(102, "抱歉，操作发生错误，请重试或联系客服！(错误码:102)");
			put(103, "抱歉，操作发生错误，请重试或联系客服！(错误码:103)");
			put(104, "抱歉，操作发生错误，请重试或联系客服！(错误码:104)");
			put(105, "抱歉，操作发生错误，请重试或联系客服！(错误码:105)");
			put(106, "抱歉，操作发生错误，请重试或联系客服！(错误码:106)");
			put(107, "抱歉，操作发生错误，请重试或联系客服！(错误码:107)");
			put(108, "抱歉，操作发生错误，请重试或联系客服！(错误码:108)");
			put(109, "抱歉，您申请验证码次数过多，请更换号码后再尝试！");
			put(160, "抱歉，您的用户名已经存在，请换一个再试！");
			put(161, "抱歉，您注册的号码已经被占用，请重新申请！");
			put(162, "抱歉，操作发生错误，请重试或联系客服！");
			put(163, "抱歉，操作发生错误，请重试或联系客服！");
			put(164, "抱歉，操作发生错误，请重试或联系客服！");
				
			put(201, "抱歉，该电话号码已经绑定过，请更换后再尝试！");
			put(202, "电话号码不能为空，请输入后再试！");
			put(203, "电话号码格式错误，请确认修改后重新尝试！");
			put(204, "抱歉，该账户不存在!");
			put(302, "密码不能为空，请输入后再试!");
			put(303, "用户名或密码错误，请重新输入后再试!");
			put(304, "两次输入的密码不一致，请确认更改后重新尝试!");
			put(402, "邮箱不能为空，请输入后重新尝试!");
			put(403, "邮箱地址格式错误，请修改后重新尝试!");
			put(406, "无法使用该邮箱进行注册，请更改后重新尝试!");
			put(500, "抱歉，获取套餐失败！");
			put(502, "验证码不能为空，请输入后重新尝试!");
			put(503, "验证码错误，请重新输入！");
			put(504, "超过最大验证码发送次数！");
			put(601, "该手机号还未绑定对应爱叮铃账号，请先进行绑定！");
			put(602, "该账户还未订购任何回拨套餐，请购买后重新尝试!");
			put(603, "主叫和被叫号码相同，请修改后重新尝试!");
			put(604, "抱歉，短信发送失败，请重新发送!");
			put(605, "语音发送失败！");
			put(701, "抱歉，账户余额不足!");
			put(702, "抱歉，充值失败!");
			put(703, "抱歉，购买套餐失败!");
			put(701, "抱歉，账户余额不足!");
			put(702, "抱歉，充值失败!");
			put(801, "抱歉，您的余额不足");// 余额不足，无法购买
			put(802, "抱歉，包月套餐一月只能够买一次！");// 包月套餐，一个月只能购买一次
			put(901, "您今天已经抽奖一次了，明天再来吧！");//抽奖一次
			put(902, "您的粉丝少于10个，不能进行抽奖！");//抽奖不够十个粉丝
		}
	};
	
	/**
	 * 获取登录令牌，通过连接TOKENURL返回
	 * @return 令牌（返回内容的前32位），失败时为null
	 */
	public static String getToken() {
		String tokenStr = null;
		try {
			// A new DefaultHttpClient is created for each call, so no connection state carries
			// over between calls.
			HttpGet httpRequest = new HttpGet(url(TOKENURL));

			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// Any status other than 200 leaves tokenStr null, and that null is what the method
			// returns.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				Logger.i("token", "token strResult\t:" + tokenStr);
				// 取返回内容的前32位作为令牌
				tokenStr = strResult.substring(0, 32);
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		// Only whether a token arrived is logged, not its value.
		Logger.i("token", "token\t:" + (tokenStr != null ? "received" : null));
		return tokenStr;
	}
}
