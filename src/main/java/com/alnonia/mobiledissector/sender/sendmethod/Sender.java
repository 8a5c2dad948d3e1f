/*
 * Delivers one Record to a collection server as an HTTP POST and passes the outcome to success and
 * failure providers. sendRecord is the entry point: an expired record is settled as sent without
 * any network call, and any other record is time-stamped, serialized to JSON and handed to post,
 * which picks the server, sends, and routes the result.
 */
package com.alnonia.mobiledissector.sender.sendmethod;

import android.content.Context;

import com.alnonia.mobiledissector.json.Record;
import com.alnonia.mobiledissector.util.ConfigManager;
import com.alnonia.mobiledissector.util.TrackerLog;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;

public class Sender {

	private Context _context;
	
	public Sender(Context context){
		this._context = context;
	}
	
	private void post(String postData) {
		// When ConfigManager returns a non-null custom server, it replaces the built-in address.
		String urlName = ConfigManager.getCustomServer() != null ? ConfigManager.getCustomServer()
				: "http://recv-md.gridsumdissector.com/";
		HttpPost httpRequest = new HttpPost(urlName);
		try {
			// The body is form-style: a fixed version field, then the JSON after json=, encoded as
			// UTF-8.
			StringEntity postEntity = new StringEntity("v=1.2.0.0&json=" + postData, "UTF-8");
			TrackerLog.d("GSTracker", postData);
			httpRequest.setEntity(postEntity);

			HttpParams httpParams = new BasicHttpParams();
			// With both connect and read limits at 3000 ms, a slow server ends in the catch branch
			// and the record is reported as failed.
			HttpConnectionParams.setConnectionTimeout(httpParams, 3000); // 请求超时
			HttpConnectionParams.setSoTimeout(httpParams, 3000); // 读取超时
			HttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// The body is not read, so the client and its connection are closed at once.
			httpClient.getConnectionManager().shutdown();
			// Only status 200 counts as success; any other code, including other 2xx codes, goes
			// to SendFailed.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// 请求成功
				TrackerLog.d("GSTracker", urlName + "发送成功");

				SendSuccessProvider successProvider = new SendSuccessProvider(
						_context);
				successProvider.sendSuccess(postData);
			} else {
				SendFailed(postData);
			}

		} catch (Exception e) {
			// 发送失败
			SendFailed(postData);
			// Any exception, from building the entity through executing the request, first marks
			// the record failed and is then passed to ExceptionSender.
			ExceptionSender exceptionSender = new ExceptionSender(_context);
			exceptionSender.handleError(e.getLocalizedMessage(),
					"ERROR", e, _context);
			TrackerLog.e("GSTracker", e.getMessage());
		}

	}
	private void SendFailed(String postData) {
		SendFailedProvider sendFailedProvider = new SendFailedProvider(_context);
		sendFailedProvider.sendFailed(postData);
	}

	public void sendRecord(Record record){
		
		// This toString form is used only for expired records; otherwise recordToJSON replaces it,
		// so the providers get the exact posted JSON.
		String postData = record.toString();
		try {
			if(record.isExpired()){
				SendSuccessProvider successProvider = new SendSuccessProvider(
						_context);
				successProvider.sendSuccess(postData);
				
				return;
			}
			else{
				record.setRecordSendTime();
			}
		} catch (JSONException e) {
			// A JSONException here is only logged, and the record is still serialized and posted.
			TrackerLog.e("GSTracker", e.getMessage());
		}	
		postData = record.recordToJSON();
		this.post(postData);
	}
	
}
