/*
 * Posts a request to a fixed server URL and turns the JSON reply into the request's response
 * class. execute first validates with checkParams, then calls doPost, which flattens the parameter
 * map through getNameValuePairs into form or multipart fields, and finally parses the body with
 * Gson. Errors caught on this path are not thrown to the caller. Instead execute creates an empty
 * response reflectively and sets its error code and message from the matching GarrezaErrorCode,
 * using SYSTEM_ERROR for any other throwable. Response classes therefore need an accessible
 * no-argument constructor.
 */
package com.garreza.api;

import com.solmevel.garreza.mobile.constant.GlobalConstant;
import com.google.gson.Gson;
import com.garreza.api.code.GarrezaErrorCode;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

public class GarrezaDefaultClient implements GarrezaClient {
	private String serverUrl = GlobalConstant.REQUEST_URL.DATA_CLIENT;  // 请求URL
	private String charset = "utf-8";  // 编码
	
	@Override
	public <T extends GarrezaResponse> T execute(GarrezaRequest<T> request) {
		T localResponse = null;
		try {
			try {
				// A validation failure returns early with a fresh response that carries the
				// exception's code and message, and no HTTP call is made.
				request.checkParams();
			} catch (GarrezaApiException e) {
				try {
					localResponse = request.getResponseClass().newInstance();
				} catch (InstantiationException e1) {
					e1.printStackTrace();
				} catch (IllegalAccessException e1) {
					e1.printStackTrace();
				}
		          localResponse.setErrorCode( e.getGarrezaErrorCode().getCode());
		          localResponse.setErrorMsg(e.getGarrezaErrorCode().getName());
				
		          return localResponse;
			}
			
			PostMethod pm = null;
			try {
				pm = doPost(request);
			} catch (Exception e) {
				// Any transport failure, such as a timeout or I/O error, is reported as
				// REMOTE_SERVER_ERROR.
				throw new GarrezaApiException(GarrezaErrorCode.REMOTE_SERVER_ERROR);
			}
			// doPost returns null for any status other than 200, and that case is reported as
			// ERROR_SERVICE.
			if (pm == null) {
				throw new GarrezaApiException(GarrezaErrorCode.ERROR_SERVICE);
			}

			String jsonString = "";
			try {
				jsonString = pm.getResponseBodyAsString();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Gson gson = new Gson();
			// Gson yields null when the string is empty, for example when reading the body failed
			// above, and that case becomes SYSTEM_ERROR.
			localResponse = gson.fromJson(jsonString, request.getResponseClass());
			if (localResponse == null) {
				throw new GarrezaApiException(GarrezaErrorCode.SYSTEM_ERROR);
			}
		} catch (Throwable e) {
			localResponse = null;
			try {
				localResponse = request.getResponseClass().newInstance();
			} catch (InstantiationException e1) {
				e1.printStackTrace();
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			}
			
			if (e instanceof GarrezaApiException) {
				GarrezaApiException apiException = (GarrezaApiException) e;
		          localResponse.setErrorCode(apiException.getGarrezaErrorCode().getCode());
		          localResponse.setErrorMsg(apiException.getGarrezaErrorCode().getName());
			} else {
				localResponse.setErrorCode(GarrezaErrorCode.SYSTEM_ERROR.getCode());
		          localResponse.setErrorMsg(GarrezaErrorCode.SYSTEM_ERROR.getName());
			}
		}
		
		return localResponse;
	}
	
	/**
	 * Builds a POST with a 20-second timeout and the configured charset, and returns the executed
	 * method only on HTTP 200, leaving the body for execute to read.
	 */
	private <T extends GarrezaResponse> PostMethod doPost(GarrezaRequest<T> request) throws HttpException, IOException {
		HttpClient client = new HttpClient();
		client.setTimeout(20000);
		PostMethod post = new PostMethod(serverUrl);
		post.getParams().setContentCharset(charset);
		GarrezaHashMap<String, Object> params = request.getParams();
		// Every request carries the fixed AccessToSource=Android field in addition to its own
		// parameters.
		params.put("AccessToSource", "Android");
		List<NameValuePair> pairs = getNameValuePairs(params);
		NameValuePair[] requestParams = new NameValuePair[pairs.size()];
		pairs.toArray(requestParams);
		
		// An upload sends each parameter as a text part plus one binary part named fileData
		// holding getFileData; any other request sends the pairs as a URL-encoded form body.
		if ( request.isFileUpload()) {
			List<Part> fps = new ArrayList<Part>();
			for (NameValuePair field : requestParams) {
				fps.add(new StringPart(field.getName(), field.getValue(), charset));
			}
			FilePart filePart = new FilePart("fileData", new ByteArrayPartSource("fileData", request.getFileData()));
			filePart.setCharSet(charset);
			fps.add(filePart);
			MultipartRequestEntity mre = new MultipartRequestEntity(fps.toArray(new Part[fps.size()]),post.getParams());
			post.setRequestEntity(mre);
		} else {
			post.addRequestHeader("Content-Type","application/x-www-form-urlencoded; charset=" + charset);
			post.setRequestBody(requestParams);
		}
		if (client.executeMethod(post) != HttpStatus.SC_OK) {
        	post=null;
        }
        return post;
	}
	
	/**
	 * Drops entries whose value is null and sends the rest as their toString, so {a:1, b:null}
	 * yields the single pair a=1; pair order follows the HashMap's iteration order.
	 */
	private List<NameValuePair> getNameValuePairs(GarrezaHashMap<String, Object> garrezaHashMap) throws UnsupportedEncodingException {
    	List<NameValuePair> pairs = new ArrayList<NameValuePair>();
    	for (String key : garrezaHashMap.keySet()) {
    		Object value = garrezaHashMap.get(key);
    		if (value != null) {
    			NameValuePair nameValuePair = new NameValuePair();
    			nameValuePair.setName(key);
    			nameValuePair.setValue(value.toString());
    			pairs.add(nameValuePair);
    		}
    	}
    	return pairs;
    }
}
