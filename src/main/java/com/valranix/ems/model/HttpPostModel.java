/*
 * Sends one form-encoded POST to a fixed URL and records its progress in an HttpData object;
 * subclasses supply the form fields through getPostParams and consume the response body through
 * DoThing. postRequest marks the HttpData as started, sends the request, passes a 200 response to
 * DoThing, and ends the HttpData with a success or error status. prestrainData runs postRequest on
 * a background thread. When that thread finishes, it sends an empty message to the Handler
 * registered through setUIHandler. The AtomicBoolean and the synchronized handler accessors are
 * the state shared between the caller and that thread.
 */
package com.valranix.ems.model;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.valranix.ems.data.HttpData;
import com.valranix.ems.utils.CustomerHttpClient;
import com.valranix.ems.utils.StringUtils;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.protocol.HTTP;

public class HttpPostModel {
	/**
	 * True while a prestrainData thread is running, so setUIHandler can tell a caller whether a
	 * completion message is still to come.
	 */
	private AtomicBoolean isDuringPrestrain = new AtomicBoolean(false);

	public String tag = "HttpPostModel";
	String url = "";
	HttpClient client = null;
	HttpPost httppost = null;

	Context context;
	HttpData httpData = null;
	boolean needCache = false;

	Handler handler = null;

	public HttpPostModel(Context context, boolean needCache, String url,String tag) {
		this.context = context;
		this.needCache = needCache;
		this.url = url;
		this.tag = tag;
		initRequest();
	}

	/**
	 * Only fills fields that are still null, so the client and HttpData built in the constructor
	 * are kept for later calls.
	 */
	private void initRequest() {
		if (null == client) {
			client = CustomerHttpClient.getHttpClient();
		}
		
		if (null == httpData)
			httpData = new HttpData(tag);
	}

	public HttpData getHttpData() {
		return httpData;
	}
	//获取发送的参数
		public String createPostReqData() {
			return null;
		}
		public List<NameValuePair> getPostParams() {
			return null;
		}
		//发送请求
		public boolean postRequest() {
			boolean isDo = false;
			int loop = 0; 
			try {
				
				// Marks the HttpData as started before any work, so that every return path below
				// can end it with a status.
				setHttpData(true, null);

				String reqUrl = url; 
				StringUtils.str_replace(reqUrl, "//", "/");
				
				
				httppost = new HttpPost(reqUrl);
				List<NameValuePair> params = getPostParams();
				// Subclasses supply the form pairs, which are encoded as a UTF-8 form body.
				httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8)); 
				loop = 0;
				// loop is incremented before the first send, so the condition fails after one pass
				// and each call makes exactly one attempt.
				while ((isDo == false) && (loop <= 0)) {
					loop++;
					if (null == client)
						client = CustomerHttpClient.getHttpClient();

					// 请求HttpPost对象
					HttpResponse response = client.execute(httppost);
					StatusLine status = response.getStatusLine();

					Log.i(tag, "" + status.getStatusCode());

					// 若状态码为200，正常响应
					if (status.getStatusCode() == HttpStatus.SC_OK
							&& !httppost.isAborted()) {
						// 获得输入流，开始读取数据
						InputStream in = response.getEntity().getContent();

						// 真正的处理在DoThing中，此处只是读取
						isDo = DoThing(in);

					} else {
						// A non-200 status or an aborted request skips DoThing and is recorded
						// below as ERROR_OF_504.
						isDo = false;
					}
				}
				if (isDo) {
					setHttpData(false, HttpData.STATUS.SUCESS);
					return true;
				} else {
					setHttpData(false, HttpData.STATUS.ERROR_OF_504);
					return false;
				}
			} catch (Exception e) {
				// An exception from building the body, sending the request or DoThing is recorded
				// as ERROR_OF_TIMEOUT rather than passed to the caller.
				Log.i(tag, "" + e.toString());
				e.printStackTrace();
				setHttpData(false, HttpData.STATUS.ERROR_OF_TIMEOUT);
				return false;
			}
		}
		//处理响应数据
		public boolean DoThing(InputStream in) {
			return false;
		}

		public void parseItem(String str, boolean isSdStr) throws Exception {
		};
		/**
		 * isStart true calls start() and false calls end(); a null status keeps whatever status
		 * the HttpData already has.
		 */
		void setHttpData(boolean isStart, HttpData.STATUS status) {
			if (null != httpData) {
				if (null != status)
					httpData.setRequestStatus(status);
				if (isStart)
					httpData.start();
				else
					httpData.end();
			}
		}

		public void prestrainData() {
			// A call made while a thread is already running does nothing, so only one request is
			// in flight per model.
			if (!isDuringPrestrain.get()) {
				isDuringPrestrain.set(true);

				new Thread() {

					@Override
					public void run() {
						postRequest();
						// Message 0 is sent whether or not the request succeeded, so the handler
						// has to read the outcome from getHttpData or the subclass result.
						if (null != getHandler())
							getHandler().sendEmptyMessage(0);

						isDuringPrestrain.set(false);
					}
				}.start();
			}
		}

		// 返回当前工作状态：true为正在工作，false为工作结束
		public boolean setUIHandler(Handler uiHandler) {
			// Shares the object lock with getHandler, so the worker thread reads the handler set
			// here; the returned flag tells the caller whether the message is still pending.
			synchronized (this) {
				this.handler = uiHandler;
				return isDuringPrestrain.get();
			}
		}

		public Handler getHandler() {
			synchronized (this) {
				return handler;
			}
		}
		/**
		 * After this call, setHttpData does nothing because httpData is null.
		 */
		public void releaseObject() {
			client = null;
			httppost = null;
			httpData = null;
			context = null;
		}

}
