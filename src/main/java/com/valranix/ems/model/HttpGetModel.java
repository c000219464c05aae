/*
 * Base class for HTTP GET requests. getRequest sends a GET to the package-visible url and, on a
 * 200 reply, hands the body stream to DoThing, whose return value becomes the request's success.
 * Subclasses override DoThing. The base version returns false, so an instance that does not
 * override it never reports success.
 */
package com.valranix.ems.model;

import com.valranix.ems.utils.CustomerHttpClient;
import com.valranix.ems.utils.LogUtils;
import com.valranix.ems.utils.StringUtils;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

public class HttpGetModel
{
	public static final int HTTP_STATUS_OK = 200;

	HttpClient client;

	public String tag = "BaseModel";

	public String MULTIPART_FORM_DATA = "multipart/form-data";

	public boolean getRequest()
	{

		boolean success = false;
		// An empty url skips the request entirely and returns false.
		if (!StringUtils.isEmpty(url))
		{
			LogUtils.printWithLogCat(tag, url);
			httpget = new HttpGet(url);
			try
			{
				// 设置http请求头

				httpget.addHeader("Accept", "text/html, */*");
				httpget.addHeader("Accept-Encoding", "identity");
				httpget.addHeader("User-Agent", "Mozilla/3.0 (compatible; Indy Library)");
				// The shared client is fetched on first use and then reused by later calls on this
				// object.
				if (client == null)
					client = CustomerHttpClient.getHttpClient();
				HttpResponse response = client.execute(httpget);
				StatusLine status = response.getStatusLine();
				// A request aborted through cancel is not parsed, even if a 200 reply arrived.
				if (status.getStatusCode() == HTTP_STATUS_OK && !httpget.isAborted())
				{
					if (DoThing(response.getEntity().getContent()))
						success = true;
				}
			}
			catch (Exception e)
			{
				// Network or parsing exceptions are logged and leave the result false.
				LogUtils.printWithLogCat(tag, e.toString());
				e.printStackTrace();
			}

		}
		return success;
	}

	/**
	 * Aborts whichever request objects are set. getRequest checks isAborted before parsing.
	 */
	public void cancel()
	{
		if (httppost != null)
			httppost.abort();

		if (httpget != null)
			httpget.abort();

	}

	public boolean DoThing(InputStream inStream)
	{
		return false;
	}

	String url = "";
	HttpGet httpget = null;
	HttpPost httppost = null;

}
