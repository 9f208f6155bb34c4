/*
 * Sends a string body, encoded as UTF-8, to a URL using one of four HTTP methods chosen by an
 * integer code, and returns the response body as a string. A status of 200 or 204 counts as
 * success. Any other status stores a connection error code in the caller's ReturnValue and then
 * throws. Each call builds its own HttpClient, so calls share no state. Two private helpers send
 * fixed PUT and POST payloads, and main runs the PUT helper.
 */
package com.alveza.datashire.utility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.RequestEntity;

/**
 * http调用工具类
 * 
 */
public class HttpUtil {

	/**
	 * 发送http请求
	 * 
	 * @param url
	 * @param param
	 *            请求体内容，按utf-8编码
	 * @param requestMethod
	 *            0:GET 1:POST 2:PUT 3:DELETE
	 * @return 响应内容，请求方式未知时返回null
	 * @throws Exception
	 *             返回码不是200或204时抛出
	 */
	public static String send(String url, String param, int requestMethod,
			String application_type, ReturnValue out) throws Exception {
		byte[] bytes = null;
		InputStream instream = null;
		RequestEntity requestEntity = null;
		int statusCode = 0;

		HttpClient httpClient = new HttpClient();

		// A null body is treated as empty, so getBytes cannot fail and the declared length becomes
		// 0.
		if (param == null) {
			param = "";
		}

		/**** 设置GetMethod,PostMethod,PutMethod参数 開始 ****/

		HttpMethodBase method = null;

		// The entity length is the UTF-8 byte count, not the character count: "é" counts as 2
		// bytes.
		bytes = param.getBytes("utf-8");
		instream = new ByteArrayInputStream(bytes, 0, bytes.length);

		// Codes 0 to 3 map to GET, POST, PUT and DELETE. Any other code returns null before a
		// request is sent, and out is left unchanged.
		if (requestMethod == 0) {
			// GET
			GetMethod m = new GetMethod(url);
			// GET carries only the URL, so param is not sent with this method.
			statusCode = httpClient.executeMethod(m);

			httpClient.getParams().setContentCharset("UTF-8");
			method = m;

		} else if (requestMethod == 1) {
			// POST
			requestEntity = new InputStreamRequestEntity(instream, bytes.length,
					application_type);
			// The entity gets an exact length and the caller's content type, so the body goes out
			// with that length and media type.
			PostMethod pm = new PostMethod(url);
			httpClient.getParams().setContentCharset("UTF-8");
			pm.setRequestEntity(requestEntity);
			// executeMethod blocks until the response status line has been read, then returns the
			// numeric status.
			statusCode = httpClient.executeMethod(pm);

			method = pm;
		} else if (requestMethod == 2) {
			// PUT
			requestEntity = new InputStreamRequestEntity(instream, bytes.length,
					application_type);
			PutMethod pm = new PutMethod(url);
			pm.setRequestEntity(requestEntity);
			statusCode = httpClient.executeMethod(pm);
			httpClient.getParams().setContentCharset("UTF-8");

			method = pm;
		} else if (requestMethod == 3) {
			// DELETE
			DeleteMethod dm = new DeleteMethod(url);
			requestEntity = new InputStreamRequestEntity(instream, bytes.length,
					application_type);
			statusCode = httpClient.executeMethod(dm);
			httpClient.getParams().setContentCharset("UTF-8");

			method = dm;
		} else {
			return null;
		}

		// Only 200 and 204 pass this check: a 201 Created response, for example, still takes the
		// failure branch and throws.
		if (statusCode == HttpStatus.SC_OK
				|| statusCode == HttpStatus.SC_NO_CONTENT) {
			System.out.println("调用成功！");
		} else {
			System.out.println("调用失败！错误码：" + statusCode);
			// The error code is stored before the throw, so a caller that catches the exception
			// can still read it from out.
			out.setMessageCode(MessageCode.ERR_WEBSERVICE_CONNECTION);
			throw new Exception("调用失败");
		}

		String responseData = method.getResponseBodyAsString();

		return responseData;

		/*** 设置GetMethod,PostMethod,PutMethod参数 结束 ***/
	}

	/**
	 * Posts a fixed XML UserInfo document as application/xml, prints the status, and prints the
	 * response body only on 200 or 204.
	 */
	private static void save2() throws Exception {

		String url = "http://127.0.0.1:8080/datashire_sw_bak2/cxf/rest/sample/postData";

		PostMethod pm = new PostMethod(url);

		HttpClient hc = new HttpClient();

		// 这里如果需要动态调用的话，自己写业务逻辑

		String s = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><UserInfo><id>332</id><name>testname</name><email>testemail</email><address>testaddress</address></UserInfo>";
		byte[] b = s.getBytes("utf-8");
		InputStream is = new ByteArrayInputStream(b, 0, b.length);

		RequestEntity re = new InputStreamRequestEntity(is, b.length,
				"application/xml");

		pm.setRequestEntity(re);

		hc.getParams().setContentCharset("UTF-8");

		int code = hc.executeMethod(pm);

		System.out.println("Post 方式的返回值是:" + code);

		if (code == 200 || code == 204) {
			String ss = pm.getResponseBodyAsString();
			System.out.println(">>:" + ss);

		}

		// The connection is freed on every path, after any body has been read.
		pm.releaseConnection();

	}

	/**
	 * Sends a PUT with a zero-length body and no content type, then prints the status and, on 200
	 * or 204, the response body.
	 */
	private static void putData() throws HttpException, IOException {

		String url = "http://192.168.137.58:8080/datashire_sw_bak2/cxf/rest/sample/putData/332";

		PutMethod pm = new PutMethod(url);

		// PUT 方法

		HttpClient hc = new HttpClient();

		// 这里如果需要动态调用的话，自己写业务逻辑

		String s = "";
		byte[] b = s.getBytes();
		InputStream is = new ByteArrayInputStream(b, 0, b.length);

		RequestEntity re = new InputStreamRequestEntity(is, b.length);

		pm.setRequestEntity(re);

		hc.getParams().setContentCharset("UTF-8");

		int code = hc.executeMethod(pm);

		System.out.println("Post 方式的返回值是:" + code);

		if (code == HttpStatus.SC_OK || code == HttpStatus.SC_NO_CONTENT) {
			String ss = pm.getResponseBodyAsString();
			System.out.println(">>:" + ss);

		}

		pm.releaseConnection();

	}

	/**
	 * Only putData runs here, and any exception is printed rather than passed on.
	 */
	public static void main(String[] args) {
		try {
			putData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
