/*
 * Sends one HTTP GET or POST through AndroidHttpClient and returns the response body stream when
 * the status is 200, or null otherwise. The request, client and stream are kept in fields so that
 * close() can later abort the request, close the stream and shut the client down. The caller
 * should read the returned stream fully before calling close().
 */
package com.tv189.gplz.common.util;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class HttpRequestUtil {
	private final String tag = "HttpRequestUtil";

	/**
	 * 1:GET方式请求,2:POST方式
	 */
	public static final int METHOD_GET = 1;
	public static final int METHOD_POST = 2;

	private HttpGet httpGet;
	private HttpPost httpPost;
	private InputStream inputStream;
	private AndroidHttpClient client;

	public HttpRequestUtil () {

	}

	/**
	 * 按指定方式(GET或POST)请求,返回InputStream
	 */
	public InputStream sentRequest (String url, ArrayList<BasicNameValuePair> params, int method, String agentName) throws Exception {
		InputStream inputStream = null;
		switch (method) {
		case METHOD_GET:
			inputStream = sentGetRequest(url, params, agentName);
			break;
		case METHOD_POST:
			inputStream = sentPostRequest(url, params, agentName);
			break;
		// Any method other than METHOD_GET or METHOD_POST falls to this default and returns null
		// without sending a request.
		default:
			break;
		}
		return inputStream;
	}
	
	/**
	 * 描述：POST方式请求
	 * @param url
	 * @param params
	 * @param agentName
	 * @return
	 * @throws IOException
	 */
	private InputStream sentPostRequest(String url, ArrayList<BasicNameValuePair> params, String agentName) throws IOException {
		if(agentName == null){
			agentName = "default-http-post";
		}
		// The field is set here, not a local, so that close() can later close this stream.
		inputStream = null;
        httpPost = new HttpPost(url);  
        
        // A null or empty list sends the POST with no body; otherwise the pairs go out as a UTF-8
        // form-encoded entity.
        if(params!=null&&params.size()>0){
        	httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));  
        }

        client = AndroidHttpClient.newInstance(agentName);  
        HttpResponse httpResponse = client.execute(httpPost);
        if(httpResponse.getStatusLine().getStatusCode()==200){  
            inputStream  = httpResponse.getEntity().getContent(); 
        }
		return inputStream;
	}

	/**
	 * 描述：GET方式请求
	 * @param url
	 * @param params
	 * @param agentName
	 * @return
	 * @throws IOException
	 */
	private InputStream sentGetRequest (String url, ArrayList<BasicNameValuePair> params, String agentName) throws IOException {
		if (agentName == null) {
			agentName = "default-http-get";
		}
		inputStream = null;
		// generate url
		if (params != null && params.size() > 0) {
			// Names and values are URL encoded as UTF-8 like the POST form, pairs with a null value
			// are dropped, and a trailing "&" is left in place.
			url += "?";
			for (int i = 0; i < params.size(); i++) {
				BasicNameValuePair nvp = params.get(i);
				if (nvp.getValue() != null) {
					// Example: url "list" with pairs (a, "x y") and (b, null) becomes
					// "list?a=x+y&".
					String nvpStr = URLEncoder.encode(nvp.getName(), "UTF-8") + "=" + URLEncoder.encode(nvp.getValue(), "UTF-8") + "&";
					url += nvpStr;
				}
			}
		}
		
		Log.i(tag, url);
		httpGet = new HttpGet(url);
		client = AndroidHttpClient.newInstance(agentName);
		HttpResponse httpResponse = client.execute(httpGet);

		// Any status other than 200 yields null, and the response body is left unread.
		if (httpResponse.getStatusLine().getStatusCode() == 200) {
			inputStream = httpResponse.getEntity().getContent();
		}

		return inputStream;
	}
	
	/**
	 * 描述：关闭
	 */
	public void close(){
		// Each step is null-checked, so close() can be called before any request or after a
		// non-200 response.
		if(httpGet!=null){
			httpGet.abort();
		}
		if(httpPost!=null){
			httpPost.abort();
		}
		if(inputStream!=null){
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(client!=null){
			client.close();
		}
		
	}
}
