/*
 * Performs blocking HTTP GET or POST requests for the update code and reports outcomes to a
 * Handler as numbered messages. doRequest builds parameters with createHttpParams and a connection
 * manager with createConnectionManager. It hands the request to a RequestThread and polls that
 * thread's response field once a second for up to ten seconds. A 200 reply is either returned as a
 * string or, for downloads, copied to a file while a DownloadProgressListener receives the running
 * byte count. Failures send 19, 21, 53 or 80 to the handler and return null, while getNetworkType
 * and isNetworkConnected are separate connectivity queries.
 */
package com.mivaro.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpRequester {
	
	/**
	 * Obtain network type
	 */
	public static int getNetworkType(Context context)
	{
		// Needs a Context that can supply the connectivity service; a null context throws here,
		// whereas isNetworkConnected checks for null.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		
		// Result codes: -1 when there is no active network, when it is neither mobile nor Wi-Fi,
		// or when a mobile network reports an empty APN; 0 when the APN contains any of the six
		// listed substrings; 1 for any other mobile APN; 2 for Wi-Fi.
		int resultType = -1;
		if (null != info && info.getType() == ConnectivityManager.TYPE_MOBILE) {
			final String apn = info.getExtraInfo();
			
			SystemUtil.logMessage("apn == " + apn);
			if (!TextUtils.isEmpty(apn)) {
				// Matching is case-sensitive and by substring, so an upper-case APN falls through
				// to 1.
				if (apn.contains("wmwap") || apn.contains("cmwap") || apn.contains("uniwap")
						|| apn.contains("wmnet") || apn.contains("uninet") || apn.contains("cmnet"))
					resultType = 0/*WAP2_TYPE*/;
				else
					resultType = 1/*NET2_TYPE*/;
			}
		} else if (null != info && info.getType() == ConnectivityManager.TYPE_WIFI){
			SystemUtil.logError("info.getSubtype()2 == " + info.getSubtype());
			{
				resultType = 2/*WIFI_TYPE*/;
			}
		}
		
		return resultType;
	}

	/**
	 * Send Network request
	 */
	public static String sendRequest(Handler handler, String urlStr, Context context)
	{
		// Short socket timeout, GET request, no download
		return doRequest(handler, urlStr, false, false, false, null, null, null, context);
	}
	
	/**
	 * The long socket timeout covers reading a large body, and the value returned is the saved
	 * file path rather than the body.
	 */
	public static String sendRequestWithProgress(Handler handler, String urlStr, DownloadProgressListener listener, Context context)
	{
		// Long socket timeout, GET request, download the response to a file
		return doRequest(handler, urlStr, true, false, true, null, null, listener, context);
	}

	/**
	 * Send request
	 */
	public static String doRequest(Handler handler, String urlStr, boolean longConnection,
								   boolean sendmsg, boolean isDownload, CookieStore oldCookieStore, byte[] postDatas,
								   DownloadProgressListener listener, Context context)
	{
		// Each request has its own client, request and response, so no other request's reply is read
		DefaultHttpClient httpClient = null;
		HttpUriRequest request = null;
		HttpResponse response = null;

		String result = null;

		try {
			BasicHttpParams params = createHttpParams(longConnection);

			// Set cookie policy
			HttpClientParams.setCookiePolicy(params,
					CookiePolicy.BROWSER_COMPATIBILITY);
			// Set the useragent
			HttpProtocolParams
					.setUserAgent(
							params,
							"Mozilla/5.0 (iPhone; U; CPU iPhone OS 3_0 like Mac OS X; en-us) AppleWebKit/528.18 (KHTML, like Gecko) Version/4.0 Mobile/7A341 Safari/528.16");

			// A malformed urlStr throws URISyntaxException, which is reported as message 19.
			URI uri = new URI(urlStr);
 			
			SystemUtil.logMessage("use https");
			ClientConnectionManager manager = createConnectionManager(context, params);
			
			httpClient = new DefaultHttpClient(manager, params);
			final StringBuffer cookies = new StringBuffer();			
			
			HttpContext localContext = new BasicHttpContext();
			// Cookies for this request come from oldCookieStore, passed through a per-request
			// context.
			localContext.setAttribute(ClientContext.COOKIE_STORE, oldCookieStore);
			if (sendmsg) {
				// POST requires non-null postDatas; the whole array becomes the body, and
				// available() on the fresh stream gives its full length.
				request = new HttpPost(uri);

				ByteArrayInputStream bis = new ByteArrayInputStream(postDatas);
				request.setHeader("Cookie", cookies.toString());

				InputStreamEntity ise = new InputStreamEntity(bis, bis.available());
				((HttpPost) request).setEntity(ise);
			} else {
				request = new HttpGet(uri);
				request.setHeader("Cookie", cookies.toString());
			}
		
			// Executing on a separate thread lets this method cap the wait at about ten seconds,
			// whatever socket timeout the params set.
			RequestThread reqThread = new RequestThread(httpClient, request, localContext);
			reqThread.start();
			
			// Wait up to ten seconds for the request thread to deliver a response
		    for (int i = 0; i < 10; i++) {
				try {
					Thread.sleep(1000);
					// RequestThread leaves response null when execute fails, so a failed request
					// is only noticed at the tenth poll and is reported as 80, not 19.
					response = reqThread.response;
					if (null != response) {
						break;
					} 
					else if (null == response && 9 == i) {
						// Interrupting does not abort blocking java.net socket I/O, so the request
						// thread may keep running until its socket timeout; its late response is
						// never read.
						reqThread.interrupt();
						handler.sendEmptyMessage(80);
						return null;
					}
				} catch (InterruptedException e1) {
					e1.printStackTrace();
					return null;
				}
			}

			int statusCode = response.getStatusLine().getStatusCode();
			SystemUtil.logMessage("check statusCode == " + statusCode);

            // A 404 is reported as 19, like connection failures; every other non-200 status is
            // reported as 21.
            if (HttpStatus.SC_OK != statusCode) {
                if (HttpStatus.SC_NOT_FOUND == statusCode) {
                    handler.sendEmptyMessage(19);
                	return null;
                } else {
                	handler.sendEmptyMessage(21);
                	return null;
                }
            } else {
        		if (isDownload) {
        			// An empty save path ends the download with null and sends no message to the
        			// handler.
        			String savePath = ApkPathUtil.getApkDownloadPath(handler);
        			if (!TextUtils.isEmpty(savePath)) {
            			// The file is opened before the size check, so a rejected download still
            			// creates or truncates the file at savePath.
            			FileOutputStream fos = new FileOutputStream(new File(savePath));

        				if (null != response) {
	        				InputStream is = response.getEntity().getContent();
	        				
	        				long fileSize = response.getEntity().getContentLength();
	        				response = null;
	        				
	        				// getContentLength is negative when the server sends no length, so
	        				// unsized replies are rejected with 53 instead of being downloaded.
	        				if (fileSize <= 0) {
	        					SystemUtil.logMessage("response file size less than zero");
	        					handler.sendEmptyMessage(53);
	        					fos.close();
	        					is.close();
	        					return null;
	        				}
	        				
	        				listener.setTotalSize(fileSize);
	                     
							byte[] buffer = new byte[1024];							
							int byteCount = 0;
							long totalSize = 0;
							// a cancelled download stops at the next block
							while (!listener.task.isCancelled() && (byteCount = is.read(buffer)) > 0) {
	                    	 	// onProgress receives the running total, not the block size: a
	                    	 	// 3000-byte body is read as 1024, 1024 and 952 bytes, giving calls
	                    	 	// with 1024, 2048 and 3000.
	                    	 	totalSize += byteCount;
	                    	 	listener.onProgress(totalSize);
								fos.write(buffer, 0, byteCount);
							}
							// 52 marks the end of the copy loop for UpdateHandler, which sets
							// downloadComplete from it; the loop also ends when the task is
							// cancelled.
							handler.sendEmptyMessage(52);
							fos.close();
							is.close();
							return savePath;
        				}
        				else {
        					handler.sendEmptyMessage(80);
        					fos.close();
        					return null;
        				}
        			} else {
        				SystemUtil.logMessage("download save path is null");
        				return null;
        			}
        		} else {
        			if (null != response) {
        				// EntityUtils.toString reads the whole body with the charset the response
        				// declares, or ISO-8859-1 if it declares none.
        				result = EntityUtils.toString(response.getEntity());
        				response = null;
        			} else {
        				handler.sendEmptyMessage(80);
        				return null;
        			}
	        		
	        		// An empty body sends 21 but still returns that empty or null result, while a
	        		// body containing "Please" is turned into null.
	        		if (TextUtils.isEmpty(result)) {
	        			SystemUtil.logMessage("server transport a null result");
	        			handler.sendEmptyMessage(21);
	        		} else if (result.contains("Please")) {
						result = null;
						SystemUtil.logMessage("server transport a wrong result");
						handler.sendEmptyMessage(21);
					} else if (result.contains("cloudsync.2.userLogInOutOfTime")){						
					}
        	   }
            }
		} catch (HttpHostConnectException cte) {
			// Every caught failure (refused connection, timeout, bad URI, protocol error or other
			// I/O error) sends 19 and falls through to return result, which is still null on every
			// path that can throw.
			handler.sendEmptyMessage(19);
			SystemUtil.logError(" ExceptionFileName : " + Thread.currentThread().getStackTrace()[2].getFileName());
			SystemUtil.logError(" ExceptionLineNum : " + Thread.currentThread().getStackTrace()[2].getLineNumber());
		} catch (SocketTimeoutException e) {
			handler.sendEmptyMessage(19);
			SystemUtil.logError(" ExceptionFileName : " + Thread.currentThread().getStackTrace()[2].getFileName());
			SystemUtil.logError(" ExceptionLineNum : " + Thread.currentThread().getStackTrace()[2].getLineNumber());
		} catch (ConnectTimeoutException cte) {
			SystemUtil.logError(" ExceptionFileName : " + Thread.currentThread().getStackTrace()[2].getFileName());
			SystemUtil.logError(" ExceptionLineNum : " + Thread.currentThread().getStackTrace()[2].getLineNumber());
			handler.sendEmptyMessage(19);
		} catch (URISyntaxException cte) {
			handler.sendEmptyMessage(19);
			SystemUtil.logError(" ExceptionFileName : " + Thread.currentThread().getStackTrace()[2].getFileName());
			SystemUtil.logError(" ExceptionLineNum : " + Thread.currentThread().getStackTrace()[2].getLineNumber());
		} catch (ClientProtocolException e) {
			handler.sendEmptyMessage(19);
			SystemUtil.logError(" ExceptionFileName : " + Thread.currentThread().getStackTrace()[2].getFileName());
			SystemUtil.logError(" ExceptionLineNum : " + Thread.currentThread().getStackTrace()[2].getLineNumber());
		} catch (IOException ioe) {
			handler.sendEmptyMessage(19);
			SystemUtil.logError(" ExceptionFileName : " + Thread.currentThread().getStackTrace()[2].getFileName());
			SystemUtil.logError(" ExceptionLineNum : " + Thread.currentThread().getStackTrace()[2].getLineNumber());
		} 
		return result;
	}
	/**
	 * Create a connection management
	 */
	public static ClientConnectionManager createConnectionManager(Context context, BasicHttpParams params) {
		// Plain sockets serve http on port 80 and TlsSocketFactory serves https on 443; no other
		// scheme is registered.
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		
		PlainSocketFactory protocol = PlainSocketFactory.getSocketFactory();
		schemeRegistry.register(new Scheme("http", protocol, 80));
		schemeRegistry.register(new Scheme("https", new TlsSocketFactory(), 443));
		
		return new ThreadSafeClientConnManager(params, schemeRegistry);
	}

	public static BasicHttpParams createHttpParams(boolean longConnection) {
		// Create and initialize HTTP parameters
		BasicHttpParams params = new BasicHttpParams();
		// The socket timeout is 10,000 ms for short requests and 100 × 10,000 = 1,000,000 ms,
		// about 16.7 minutes, for long ones.
		int iTimeoutValue = longConnection ? (100 * 10000) : 10000;
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, iTimeoutValue);

		HttpConnectionParams.setSocketBufferSize(params, 8192);

		// Set the default redirect config
		HttpClientParams.setRedirecting(params, true);

		return params;
	}

	/**
	 * Returns false for a null context, or when there is no active network or it is not connected;
	 * the network type is not examined.
	 */
	public static boolean isNetworkConnected(Context context) {
		boolean netState = false;

		if (context != null) {
			ConnectivityManager mConnectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = mConnectivity.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                netState = true;
            }
        }

		return netState;
	}
}
