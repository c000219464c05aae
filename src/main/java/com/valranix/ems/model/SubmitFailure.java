/*
 * Posts a failure report as a multipart form containing the authority key, the failure text and
 * one photo file, and returns the raw response body. The body is returned only for an HTTP 200
 * status; any other status gives null. Network and I/O errors are passed to the caller.
 */
package com.valranix.ems.model;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class SubmitFailure {
	//提交故障信息 failurecontent  authorityKey  failurephoto
	public static byte[] upLoadFile(String url, String failurecontent, File photo ,String authorityKey) throws Exception {
		HttpPost httpPost = new HttpPost(url);
		// Each call creates its own DefaultHttpClient rather than sharing one.
		HttpClient httpClient = new DefaultHttpClient();
		MultipartEntity reqEntity = new MultipartEntity();
		// Both text parts are encoded with the platform default charset.
		reqEntity.addPart("authorityKey", new StringBody(
				authorityKey, Charset.defaultCharset()));
		reqEntity.addPart("failurecontent", new StringBody(
				failurecontent, Charset.defaultCharset()));
		FileBody fBody=new FileBody(photo);
		reqEntity.addPart("failurephoto", fBody);
		httpPost.setEntity(reqEntity);
		HttpResponse response = httpClient.execute(httpPost);
		byte[] read=null;
		// Any other status returns null, so callers must check for null before decoding.
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity resEntity = response.getEntity();
			InputStream stream = resEntity.getContent();
			read =read(stream);
		}
		return read;
	}
	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, closes the input stream, and
	 * returns all the bytes read.
	 */
	private static byte[] read(InputStream in) throws Exception{  
	    
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
        byte[] buffer = new byte[1024];  
        int len = 0;  
        while( (len=in.read(buffer)) != -1){  
            outStream.write(buffer, 0, len);  
        }  
        in.close();  
        outStream.close();  
        return outStream.toByteArray();  
    }

}
