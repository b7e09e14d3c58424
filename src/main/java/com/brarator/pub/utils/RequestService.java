/*
 * Sends multipart form posts to one fixed server script, with a separate table target for each
 * record type: a user record built from a map of profile values, an image upload for a user id,
 * and payment details. Each method creates its own DefaultHttpClient. It fills a
 * browser-compatible multipart entity whose header charset is gb2312, then executes the post
 * synchronously on the calling thread. Success means only that the response status was exactly
 * 200. Network and protocol failures come out as the declared exceptions, not as a false result.
 */
package com.brarator.pub.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

/*
 *	负责数据采集的请求
 */
public class RequestService {
	
	/**
	 * Reads uid, screen_name, profile_image_url and platform with map.get and passes each straight
	 * to StringBody, so the map must contain all four.
	 */
	public static boolean postData(Map<String,String> map) throws ClientProtocolException, IOException{
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost postRequest = new HttpPost("http://www.pubserver.example/cgi-bin/input?table-t_user+TXTREG_OK+.+.");
		
	    // BROWSER_COMPATIBLE writes only the Content-Disposition header for each part. The null
	    // boundary lets the library generate one, and gb2312 applies to header text such as field
	    // names.
	    MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,
	        null,Charset.forName("gb2312"));
	    
	    reqEntity.addPart("c1", new StringBody(map.get("uid")));
	    // Only the screen name gets an explicit gb2312 charset. The other single-argument
	    // StringBody parts use that constructor's default charset, so they should hold plain
	    // ASCII.
	    reqEntity.addPart("c2", new StringBody(map.get("screen_name"),Charset.forName("gb2312")));
	    // From here on, only c15 and c19 come from the map. Every other part is a constant sent
	    // with each registration.
	    reqEntity.addPart("c11", new StringBody("13700000000"));
	    reqEntity.addPart("c15", new StringBody(map.get("profile_image_url")));
	    reqEntity.addPart("newpasswd", new StringBody("123456"));
	    reqEntity.addPart("retypepasswd", new StringBody("123456"));
	    reqEntity.addPart("database", new StringBody("citic"));
	    reqEntity.addPart("c19", new StringBody(map.get("platform")));  
	    reqEntity.addPart("keeplogin", new StringBody("9999"));
	    
	    postRequest.setEntity(reqEntity);
	    // The finally block shuts down the connection manager on both return paths and when
	    // execute throws.
	    try {
		    HttpResponse response = httpClient.execute(postRequest);
		    int statusCode = response.getStatusLine().getStatusCode();
	    
		    // Any other status returns false, including other 2xx codes such as 201 and redirects.
		    if(statusCode==200)
		    	return true;
		    else
		    	return false;
	    } finally {
	    	httpClient.getConnectionManager().shutdown();
	    }
	}
	/**
	 * FileBody reads imgSrc when the request body is written. The file must therefore exist and be
	 * readable when execute runs, not just when this method is called.
	 */
	public static boolean postImage(File imgSrc,String userid) throws ClientProtocolException, IOException{
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost postRequest = new HttpPost("http://www.pubserver.example/cgi-bin/input?table-t_users+TXTTXOK+.+.");
		
	    MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,
	        null,Charset.forName("gb2312"));
	    
	    reqEntity.addPart("c1", new StringBody(userid));
	    reqEntity.addPart("c15", new FileBody(imgSrc));
	    reqEntity.addPart("database", new StringBody("citic"));
	    postRequest.setEntity(reqEntity);
	    try {
		    HttpResponse response = httpClient.execute(postRequest);
		    int statusCode = response.getStatusLine().getStatusCode();
		    if(statusCode==200)
		    	return true;
		    else
		    	return false;
	    } finally {
	    	httpClient.getConnectionManager().shutdown();
	    }
	}
	
/**
 * Expects money, note, articleZCid, logname, payway, zcdwid and outTradNo in the map. The address
 * is optional.
 */
public static boolean postPayInfo(Map<String,String> map) throws ClientProtocolException, IOException{
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost postRequest = new HttpPost("http://www.pubserver.example/cgi-bin/input?table-getchargeid+TXTGCIDOK");
		
	    MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,
	        null,Charset.forName("gb2312"));
	    reqEntity.addPart("c2", new StringBody(map.get("money")));
	    // note, logname and payway are encoded as gb2312. The other values use the default
	    // charset.
	    reqEntity.addPart("c4", new StringBody(map.get("note"),Charset.forName("gb2312")));
	    reqEntity.addPart("c5", new StringBody(map.get("articleZCid")));
	    reqEntity.addPart("c6", new StringBody(map.get("logname"),Charset.forName("gb2312")));
	    reqEntity.addPart("c8", new StringBody(map.get("payway"),Charset.forName("gb2312")));
	    reqEntity.addPart("c10", new StringBody(map.get("zcdwid")));
	    reqEntity.addPart("c11", new StringBody(map.get("outTradNo")));
	    // A missing address and an empty string both leave out the c12 part entirely.
	    if(map.get("address")!=null&&!"".equals(map.get("address"))){
	    	reqEntity.addPart("c12", new StringBody(map.get("address")));
	    }
	    reqEntity.addPart("database", new StringBody("citic"));
	    
	    postRequest.setEntity(reqEntity);
	    HttpResponse response = httpClient.execute(postRequest);
	    int statusCode = response.getStatusLine().getStatusCode();
	    
	    // As with the other posts, only status 200 counts as success.
	    if(statusCode==200)
	    	return true;
	    else
	    	return false;
	}
}
