package com.tv189.gplz.common.handler;

import android.util.Log;
import android.webkit.URLUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX content handler that also fetches its own XML over HttpURLConnection; subclasses fill
 * result while parsing and expose it through getResult().
 */
public class BaseXmlParser <Params, Result> extends DefaultHandler {
	protected String TAG = "BaseXmlHanlder";

	private int connectTimeout = 30 * 1000;
	private int readTimeout = 30 * 1000;

	// 基础url，用于生成具体的请求连接
	protected String baseUrl = null;

	// 构造方法
	public BaseXmlParser (Params param) {
		super();
		this.param = param;
	}

	private boolean bPost;// 是否POST
	private String basePostParam;// POST数据

	/**
	 * 生成连接
	 * 
	 * @return
	 */
	public String genUrl(){
		return baseUrl;
	}
	
	/**
	 * 判断当前请求是否POST
	 * @return
	 */
	public boolean isbPost() {
		return bPost;
	}

	/**
	 * 设置POST数据，并将请求改为POST方式
	 * @param post
	 */
	public void setPostParam(String post) {
		this.bPost = true;
		this.basePostParam = post;
	}

	/**
	 * 解析服务端返回的xml String数据 使用该方法可不用手动处理inputStream 但要注意xml的编码，特定的编码需要用InputSource 进行
	 */
	public Result parserServerXml (String data)
	throws ParserConfigurationException, SAXException, IOException {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser sp = spf.newSAXParser();
		XMLReader xr = sp.getXMLReader();
		// The parser reports events to this instance, so result must be set by the callbacks
		// before getResult() is read.
		xr.setContentHandler(this);
		InputSource is = new InputSource(new StringReader(data));
		xr.parse(is);
		result = getResult();
		return result;
	}

	/**
	 * 解析服务端返回的xml数据
	 * 
	 * @param handler
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public Result parserServerXml (BaseXmlParser<Params, Result> handler)
	throws ParserConfigurationException, SAXException, IOException {
		// 1.初始化SAXParserFactory
		SAXParserFactory spf = SAXParserFactory.newInstance();

		InputStream is = null;
		HttpURLConnection conn = null;

		try {
			// 2.创建SAXParser
			SAXParser sp = spf.newSAXParser();

			// 3.创建 XMLReader对象
			XMLReader xr = sp.getXMLReader();

			// 4.设置Handler处理XML文件
			xr.setContentHandler(handler);

			// 5.连接，POST POST的参数在handler中设置，如有需要
			String urlStr = genUrl();
			// An empty or invalid address skips the request and returns whatever result already
			// holds, which is null if nothing was parsed before.
			if (urlStr == null || !URLUtil.isValidUrl(urlStr)) {
				// 请求地址异常直接返回
				return result;
			}
			
			Log.i(TAG, urlStr);
			// 转换成url
			URL url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			// Only setPostParam switches this to POST; once set, bPost stays true for every later
			// call on this instance.
			if (this.bPost) {
				conn.setRequestMethod("POST");// 设置以POST方式
				conn.setDoInput(true);// Indicates that the application intends to read data from the URL open connection
				conn.setDoOutput(true);// 是否向HttpURLConnection输出
			} else {
				conn.setDoInput(true);// Indicates that the application intends to
				// read data from the URL open connection
			}
			conn.setConnectTimeout(this.connectTimeout);
			conn.setReadTimeout(this.readTimeout);
			// connect() comes before the body is written; the timeouts above must be set before
			// this call to take effect.
			conn.connect();

			if (this.bPost) {
				Log.i(TAG, this.basePostParam);
				OutputStream out;

				// 写流
				out = conn.getOutputStream();
				// getBytes() uses the platform default charset, so the server must expect that
				// encoding.
				out.write(this.basePostParam.getBytes());
				out.flush();
				out.close();

				// 读流, decoded as a whole so that no multi-byte character is split
				byte[] buffer = new byte[256];
				is = conn.getInputStream();
				int length;
				ByteArrayOutputStream response = new ByteArrayOutputStream();
				while ((length = is.read(buffer)) > 0) {
					response.write(buffer, 0, length);
				}
				Log.d(TAG, response.toString());
				InputSource inputSource = new InputSource(new StringReader(response.toString()));
				xr.parse(inputSource);
			} else {
				is = conn.getInputStream();
				// 6.解析XML文件
				// 解析器在调用startDocument()开始解析,读到文档的结尾调用endDocument()方法;
				// 在开始解析某个元素的时候会调用startElement(),而它的结束调用endElement()方法;
				// 读到某个元素的文本内容的时候会调用characters() 方法:
				xr.parse(new InputSource(is));
			}

			// 7.关闭连接
			Log.e(TAG, "conn.getResponseCode():" + conn.getResponseCode());
			
			// The result is read from the handler passed in, which may be a different object from
			// this, but it is stored in this instance's field.
			result = handler.getResult();
			
			conn.disconnect();
		} catch (Throwable e) {
			throw e;

		} finally {
			// 8.关闭连接
			if (is != null) {
				try {
					is.close();
					// Reached on both paths once the response stream is open, also when reading or
					// parsing throws.
					conn.disconnect();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
		}

		return result;
	}

	/**
	 * 建立连接，返回InputStream
	 * */
	public InputStream connection (String url) {
		// Returns null when the address is malformed or the connection fails; the caller owns the
		// stream and must close it.
		InputStream is = null;
		try {
			URL myfileurl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myfileurl.openConnection();
			conn.setDoInput(true);
			conn.setConnectTimeout(this.connectTimeout);
			conn.setReadTimeout(this.readTimeout);
			conn.connect();
			is = conn.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return is;
	}

	// 参数
	protected Params param;
	public Params getParam () {
		return param;
	}
	public void setParam (Params param) {
		this.param = param;
	}
	
	// 结果集
	protected Result result = null;
	public Result getResult () {
		return this.result;
	}
}
