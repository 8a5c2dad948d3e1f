/*
 * Sends GET and POST requests through one shared pooled HttpClient and returns the body as UTF-8
 * text, or "" on any exception or non-2xx status, so callers never see an exception. The GET
 * helpers append URL-encoded query parameters, and sendFormData builds either a URL-encoded or a
 * multipart body depending on whether any Parameters entry is a file. Every request runs through
 * execute, which first hands it to the caller's Rein when one is given. isNetworkConnected is a
 * separate check of the active network.
 */
package com.torvevo.pandapartner.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * HTTP 请求：返回响应正文（UTF-8），任何失败都返回 ""，不抛异常。
 * 请求登记到 Rein 中，rein.stop() 可中断。
 */
public class HttpUtils {

	private static final String CHARSET = "UTF-8";
	private static final int TIMEOUT = 10000;

	/**
	 * Built once when the class loads; every thread calling these methods shares its connection
	 * pool.
	 */
	private static final HttpClient client = createClient();

	/**
	 * 只注册 http：android 平台自带的旧 org.apache.http.conn.ssl 类与 HttpClient 4.5 的
	 * SSLConnectionSocketFactory 不兼容，服务地址都是 http
	 */
	private static HttpClient createClient() {
		// Only the http scheme has a socket factory, so a request to an https URL throws inside
		// execute and the caller gets "".
		PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory> create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
		// At most 40 open connections in all and 20 to one host and port; beyond that a request
		// waits for a free connection, up to TIMEOUT.
		cm.setMaxTotal(40);
		cm.setDefaultMaxPerRoute(20);
		// The same 10 s limit covers connecting, each wait for data on the socket, and leasing a
		// connection from the pool.
		return HttpClients.custom().setConnectionManager(cm)
				.setDefaultRequestConfig(RequestConfig.custom()
						.setConnectTimeout(TIMEOUT)
						.setSocketTimeout(TIMEOUT)
						.setConnectionRequestTimeout(TIMEOUT).build())
				.build();
	}

	public static String requestGet(String url, Rein rein) {
		// An invalid URL, rejected by the HttpGet constructor, also ends up here as "".
		try {
			return execute(new HttpGet(url), rein);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 参数名和值以 UTF-8 做 URL 编码后拼到 url 后面
	 */
	public static String requestGet(String url, Parameters params, Rein rein) {
		try {
			StringBuilder sb = new StringBuilder(url);
			sb.append(url.indexOf('?') < 0 ? '?' : '&');
			for (int i = 0; i < params.size(); i++) {
				if (i > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(params.getName(i), CHARSET)).append('=')
						.append(URLEncoder.encode(params.getValue(i), CHARSET));
			}
			return requestGet(sb.toString(), rein);
		} catch (Exception e) {
			return "";
		}
	}

	public static String sendFormData(String url, Parameters params) {
		// Without a Rein the request is never registered with one.
		return sendFormData(url, params, null);
	}

	/**
	 * POST 表单；有文件参数时用 multipart/form-data
	 */
	public static String sendFormData(String url, Parameters params, Rein rein) {
		try {
			HttpPost post = new HttpPost(url);
			// One file entry anywhere switches the whole body, text fields included, to multipart.
			boolean hasFile = false;
			for (int i = 0; i < params.size(); i++) {
				hasFile |= params.isFile(i);
			}
			if (hasFile) {
				// The one boundary string goes to both the body builder and the Content-Type
				// header, so the two match.
				String boundary = "----PandaPartner" + System.currentTimeMillis();
				post.setEntity(new ByteArrayEntity(multipart(params, boundary)));
				post.setHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
			} else {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				for (int i = 0; i < params.size(); i++) {
					pairs.add(new BasicNameValuePair(params.getName(i), params.getValue(i)));
				}
				// Without files the pairs are sent URL-encoded in UTF-8, in the order they were
				// added.
				post.setEntity(new UrlEncodedFormEntity(pairs, CHARSET));
			}
			return execute(post, rein);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Builds the whole body in memory. Each parameter, in order, gets a "--boundary" line and a
	 * Content-Disposition header with its field name. A file part adds the file's name, an
	 * octet-stream type and its raw bytes, while a text part puts its value after a blank line.
	 * Every part ends with CRLF and the body with "--boundary--". A missing file throws here, and
	 * sendFormData turns that into "".
	 */
	private static byte[] multipart(Parameters params, String boundary) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < params.size(); i++) {
			StringBuilder head = new StringBuilder();
			head.append("--").append(boundary).append("\r\n");
			head.append("Content-Disposition: form-data; name=\"").append(params.getName(i)).append('"');
			if (params.isFile(i)) {
				File file = new File(params.getValue(i));
				head.append("; filename=\"").append(file.getName()).append("\"\r\n");
				head.append("Content-Type: application/octet-stream\r\n\r\n");
				out.write(head.toString().getBytes(CHARSET));
				InputStream in = new FileInputStream(file);
				try {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					// Closed even when a read fails midway.
					in.close();
				}
			} else {
				head.append("\r\n\r\n").append(params.getValue(i));
				out.write(head.toString().getBytes(CHARSET));
			}
			out.write("\r\n".getBytes(CHARSET));
		}
		out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
		return out.toByteArray();
	}

	/**
	 * The Rein receives the request before it runs, so it holds the live request for the whole
	 * time execute is busy.
	 */
	private static String execute(HttpRequestBase request, Rein rein) throws Exception {
		if (rein != null) {
			rein.setHttpUriRequest(request);
		}
		HttpResponse response = client.execute(request);
		int status = response.getStatusLine().getStatusCode();
		// The body is read in full before the status is checked, for error replies too;
		// EntityUtils.toString consumes the entity, which lets the pooled connection be reused.
		String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), CHARSET);
		// Any status outside 200–299, for example 404 or 500, reaches the caller as "", just like
		// a failed connection.
		if (status < 200 || status >= 300) {
			return "";
		}
		return body;
	}

	/**
	 * Returns false for a null context, when no ConnectivityManager is available, or when there is
	 * no active network. It returns true only when the active network reports that it is
	 * connected.
	 */
	public static boolean isNetworkConnected(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
