/*
 * Runs one HTTP request on a background thread and reports progress and the result to an Android
 * Handler. Callers set it up through the setters before start(). Supplying params, files or raw
 * bytes switches the method to POST, and a download path streams the body to disk. run() calls
 * getdata(), which builds the connection, writes any body, reads the response into memory or into
 * a ".temp" file, and updates the shared byte counters in net. It then tries to gunzip the result
 * and posts it through onPostExecute. Every message uses what=tag, with arg1 0 for progress, 1 for
 * a delivered result and -1 for failure.
 */
package com.miverel.util.net;

import android.os.Handler;
import android.os.Message;

import com.miverel.sunshinereader.logo.StaticData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

public class task implements Runnable{
/**
 * -1 means nothing recorded. getdata sets 0 on an IOException, 1 when the byte count differs from
 * Content-Length, and 3 when the download file cannot be opened. onPostExecute reads it when
 * building the final message.
 */
int errorcode;
Map<String, String> params;
Map<String, String> files;
byte[] bsdata;
String PREFIX = "--", LINEND = "\r\n";  
String MULTIPART_FROM_DATA = "multipart/form-data";
String CHARSET = "UTF-8";  
Handler handler;
String url;
String nettype;
String filepath;
int jindu;
int tag;
boolean isfile;
boolean iscancle;
/**
 * Mode 0 suppresses progress messages; any other value makes the array overload of
 * onProgressUpdate send them.
 */
int mode;
boolean iswap;
String proxyip;
static boolean isRegister;

/**
 * Regenerated at the start of every getdata call, so each request and each redirect uses its own
 * multipart boundary.
 */
String BOUNDARY;


public task(Handler handler,String url){
	this.handler = handler; 
	this.url = url;
	
	if(this.url != null && (this.url.endsWith("jpg") || this.url.endsWith("png") || this.url.endsWith("jpeg"))&& StaticData.showInfo.getValue()){
		System.out.println("this.url = "+this.url);
	}
	nettype = "GET";
	isfile = false;
	iscancle = false;
	mode = 0;
	iswap = false;
}

public void setTag(int value){
	tag = value;
}
public int getTag(){
	return tag;
}
/**
 * Each of the three body setters forces POST. Calling setnettype afterwards overrides that, but
 * with no output stream a non-POST request writes no body.
 */
public void setParams(Map<String, String> values){
	params = values;
	nettype = "POST";
}
public void setFiles(Map<String, String> values){
	files = values;
	nettype = "POST";
}
public void setPostData(byte[] data){
	bsdata = data;
	nettype = "POST";
}
public void setnettype(String method){
	nettype = method;
}
static public void setRegister(boolean register){
	isRegister = register;
}

boolean isbreakpoint;
/**
 * The response goes to path+".temp" and is renamed to path when reading ends. A leftover temp file
 * from an earlier run enables a ranged resume.
 */
public void setdownloadfile(String path){
	filepath = path;
	isfile=true;
}
public void setmode(int value){
	mode = value;
}
/**
 * The request is sent to the proxy with the original path, and the original host travels in
 * X-Online-Host.
 */
public void setproxyip(String ip){
	proxyip = ip;
	iswap = true;
}
@Override
public void run() {
		// The body is first treated as gzip. If the bytes are not gzip, unzip throws and the raw
		// bytes are delivered unchanged.
		byte[] data = getdata();
		byte[] unzipdata;
		try{
			unzipdata = unzip(data);
			if(StaticData.showInfo.getValue()){
				System.out.println("Temp.log.unzip ok.");
			}
		}catch (Exception e) {
			if(StaticData.showInfo.getValue()){
				System.out.println("Temp.log.unzip error.");
			}
			onPostExecute(data);
			return;
		}
		
		// unzip returns null for null input or input over 524288 bytes, so such responses are
		// delivered raw.
		if(unzipdata==null || unzipdata.equals("")){
			onPostExecute(data);
		}else{
			onPostExecute(unzipdata);				
		}
	
}
private boolean isHaveBreakPointFile(String filePath){
	// Uses the filepath field rather than the parameter. POST requests never count as resumable.
	File file = new File(filepath+".temp");
	if(file.exists() && !nettype.equals("POST")){
		return true;
	}else{
		return false;	
	}
}
private long getBreakPointFileLength(String filePath){
	// Measures the temp file by reading it all. Any failure yields 0, which makes callers treat
	// the download as starting from the beginning.
	int length = 0;
	byte[] buf = new byte[1024];
	try {
		File f = new File(filepath+".temp");
		FileInputStream fs = new FileInputStream(f);
		int pos;
		while ((pos=fs.read(buf))!=-1) {length+=pos;}
		fs.close();
	} catch (Exception e) {
		length = 0;
	}
	return length;
}
private byte[] getdata(){
	byte[] data = null;
	// jd[0] holds bytes received and jd[1] the expected total. The -1 total in this first update
	// signals that the request is starting.
	int[] jd = new int[2];
	jd[1]=-1;
	onProgressUpdate(jd);
	BOUNDARY = UUID.randomUUID().toString(); 
	errorcode = -1;

	byte[] data2 = null;
	boolean isGzip = false;
	OutputStream fos = null;
	DataOutputStream outStream = null;
	byte[] bs = null;
	if(iscancle){
		data = null;
	}else{
		try{
			URL httpurl;
			if(iswap){
				httpurl = new URL(getwapurl(url));
			}else{
				httpurl = new URL(url);
			}
			HttpURLConnection urlConnection = (HttpURLConnection) httpurl.openConnection();
			urlConnection.setRequestMethod(nettype);
			urlConnection.setRequestProperty("Accept", "*/*");
			if(iswap){
				urlConnection.setRequestProperty("X-Online-Host", gethost(url));
			}
			if(nettype.equals("POST")){
				urlConnection.setDoOutput(true);
			}
			urlConnection.setDoInput(true);
			// Multipart is used whenever params or files are set. Raw bytes alone get the
			// form-urlencoded type and accept gzip, unless the response is being saved to a file.
			if(params==null&&files==null){
				if(bsdata!=null){
					urlConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");		
					if(!isfile){
						urlConnection.setRequestProperty("Accept-Encoding","deflate, gzip");
					}else{
						urlConnection.setRequestProperty("Accept-Encoding","");
					}
				}
			}else{	
				urlConnection.setRequestProperty("Content-Type",MULTIPART_FROM_DATA+";boundary="+BOUNDARY);
			}  
			try {
				if(StaticData.showInfo.getValue()){
					System.out.println("Temp.log.urlConnection.url.toString() = "+url.toString()+"?"+(bsdata!=null?new String(bsdata, "UTF-8"):""));
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// For example, a 4096-byte temp file produces "bytes=4096-", asking the server for the
			// remainder only.
			if(isfile && isHaveBreakPointFile(filepath)){
				long temFileLength = getBreakPointFileLength(filepath);
				urlConnection.setRequestProperty("RANGE","bytes="+temFileLength+"-");
			}
			// The body is written in a fixed order: raw bytes, then form fields, then file parts
			// with the closing boundary.
			if(nettype.equals("POST")){
				outStream = new DataOutputStream(urlConnection.getOutputStream());
			}
			if(bsdata!=null && outStream!=null){
				outStream.write(bsdata);
			}
			if(params!=null && outStream!=null){
				writepostdata(outStream,params);
			}
			if(files!=null && outStream!=null){
				writepostfile(outStream,files);
			}
			if(outStream != null){
				outStream.flush();
				outStream.close();
				outStream = null;
			} 
			// Cancellation is checked again here, so a close() during upload skips reading the
			// response.
			if(iscancle){
				data = null;
			}else{
				InputStream is = urlConnection.getInputStream();
				int responseCode = urlConnection.getResponseCode();
				if(StaticData.showInfo.getValue()){
					System.out.println("Temp.log.urlConnection.respandType = "+responseCode);
				}
				// Fixed header estimates are added to the shared counters for every response,
				// whatever its status.
				net.uploadbytes += 265;//數據頭固定長度
				if(bsdata != null){
					net.uploadbytes += bsdata.length;//傳輸的數據量
				}
				net.downloadbytes += 273;//數據頭固定長度
				if (responseCode == HttpURLConnection.HTTP_OK||responseCode==HttpURLConnection.HTTP_PARTIAL) {
					int bufferSize = 10240;  
					int len=0;
					int total=urlConnection.getContentLength();
					String str_data = null;
					// A "json" value on a download keeps the body in memory instead of a file. Any
					// other value takes data2 from IYD-Response-Data, which is what a download
					// returns.
					String iydResponseType = urlConnection.getHeaderField("IYD-Response-Type");
					if(StaticData.showInfo.getValue()){
						System.out.println("iydResponseType:"+iydResponseType);
					}
					if(iydResponseType!=null){
						if(iydResponseType.equals("json")&&isfile){
							isfile = false;
						}else{
							isGzip = true;
							str_data = urlConnection.getHeaderField("IYD-Response-Data");
							System.out.println("IYD-Response-Data:"+urlConnection.getHeaderField("IYD-Response-Data"));
							if(str_data != null){
								data2 = str_data.getBytes();
							}
						}
					}
					if(StaticData.showInfo.getValue()){
						System.out.println("filepath:"+filepath);
					}
					if(isfile){
						try {
							if(filepath!=null && !filepath.equals("")){
								new File(filepath.substring(0,filepath.lastIndexOf("/"))).mkdirs();
								// Appending happens only when the server answered 206 and the temp
								// file still exists; otherwise the file is overwritten from zero.
								isbreakpoint = responseCode==HttpURLConnection.HTTP_PARTIAL && isHaveBreakPointFile(filepath);
								if(isbreakpoint){
									fos = new FileOutputStream(filepath+".temp",isbreakpoint);
								}else{
									fos = new FileOutputStream(filepath+".temp");
									}

								}
						} catch (IOException e) {
							e.printStackTrace();
							errorcode = 3;
							return null;
						}
					}else{
						fos = new ByteArrayOutputStream();
					}
					bs = new byte[bufferSize];
					// Example: 4096 bytes on disk and a Content-Length of 6000 give len 4096 and
					// total 10096, so progress reaches 10096/10096.
					if(isbreakpoint){
						len = (int) getBreakPointFileLength(filepath);
						// total becomes the full file size, so progress covers the bytes already
						// on disk. If the content length is unknown, total stays -1.
						if(total!=-1){total +=len;}
					}
					int num = 0;
					// A close() during the loop returns null immediately; the finally block still
					// closes fos.
					while((num=is.read(bs))>0){
						if(iscancle){
							bs = null;
							urlConnection.disconnect();
							return null;

						}else{
							len+=num;
							net.downloadbytes += num;
							jd[0]=len;
							jd[1]=total;
							onProgressUpdate(jd);

							fos.write(bs,0, num);
							if(StaticData.showInfo.getValue()){
								System.out.println("write:"+num);
							}
						}
					}
					bs = null;
					// A mismatch only records error 1; the data read so far is still returned.
					if((total==-1 || len==total)==false){
						errorcode = 1;//數據量不正確
					}
					if(fos != null){
						if(!isfile){
							data = ((ByteArrayOutputStream)fos).toByteArray();
							is.close();
							is = null;
							fos.close();
							fos = null;
						}else{
							is.close();
							is = null;
							fos.flush();
							fos.close();
							fos = null;
							File file = new File(filepath+".temp");
							if(isGzip){
								file.renameTo(new File(filepath));
							}else{
								file.renameTo(new File(filepath));
							}
						}
					}
					urlConnection.disconnect();
					// Downloads return the IYD-Response-Data bytes rather than the file contents,
					// so without that header the result is null.
					if(isfile){
						if(data2!=null){
							return data2;
						}else{
							return null;
						}
					}else{
						return data;
					}
				}   
				// Redirects are followed by recursion with the same settings and the Location URL.
				// That re-sends any body and resets errorcode to -1.
				if (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP){
					String location=urlConnection.getHeaderField("location");
					if(location!=null && location.length()>0){	
						url=location;
						urlConnection.disconnect();
						return getdata();
					}else{

						return null;
					}
				}
			}  //if iscancle
		}catch (IOException e){
			errorcode=0;//連接出錯
			e.printStackTrace();
			return null;
		}finally{
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	// Statuses other than 200, 206 and redirects reach here with null data and errorcode still -1.
	// onPostExecute then reports arg1 1 with a null result.
	if(isfile){
		return data2;
	}else{
		return data;
	}
}
private void writepostdata(OutputStream os,Map<String, String> params){
	// All fields are built into one string and encoded with the platform default charset. No
	// closing boundary is written here.
	StringBuilder sb = new StringBuilder();  
	for (Map.Entry<String, String> entry : params.entrySet()) {  
		sb.append(PREFIX).append(BOUNDARY).append(LINEND);  
		sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINEND);  
		sb.append("Content-Type: text/plain; charset=" + CHARSET + LINEND);  
		sb.append("Content-Transfer-Encoding: 8bit" + LINEND);  
		sb.append(LINEND);  
		sb.append(entry.getValue());  
		sb.append(LINEND);  
	}  
	try {
		os.write(sb.toString().getBytes());
	} catch (IOException e) {
		e.printStackTrace();
	}  
}
private void writepostfile(OutputStream os,Map<String, String> files) throws IOException{
	// Each existing file becomes a part named "file", with the map key as the filename and the map
	// value as the local path. Missing files are skipped silently.
	for (Map.Entry<String, String> entry : files.entrySet()) {  
        File mfile = new File(entry.getValue());
        if(mfile.exists()){
        	try {
        				os.write((PREFIX + BOUNDARY+ LINEND+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + entry.getKey() + "\"" + LINEND
        		        		+ "Content-Type: application/octet-stream; charset=" + CHARSET + LINEND
        		        		+LINEND).getBytes());
        		    	        
						InputStream is= new FileInputStream(entry.getValue());
						byte[] buffer = new byte[20480];  
						int len ; 
						while ((len = is.read(buffer)) != -1) {  
							os.write(buffer, 0, len);  
						} 
						is.close();  
						os.write(LINEND.getBytes());
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}         
        	}
    }  
	// The closing delimiter is "--" + boundary + "--".
	byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).toString().getBytes();    
	try {
		os.write(end_data);
	} catch (IOException e) {
		e.printStackTrace();
	}   
}
private String gethost(String url){
	int splash2Index;
	String realServer="";
	if (url.startsWith("http")) {
		splash2Index = url.indexOf("/", 7);
		realServer = url.substring(7, splash2Index);
	} 
	return realServer;
}
private String getwapurl(String url){
	int splash2Index;
	if (url.startsWith("http")) {
		// 需要在url前带上代理ip  
		splash2Index = url.indexOf("/", 7);
		return proxyip + url.substring(splash2Index);
	} 
	return url;
}
//在新線程中運行
int status=0;
/**
 * status is 0 before start, 1 while running and 2 once onPostExecute has sent the result.
 */
public void start(){
	status=1;
	Thread thread = new Thread(this);
	thread.start();
	
}
//callback onPregressUpdate
private void onProgressUpdate(int progress) {
		if(mode==0){
		
			jindu=progress;
			
		}else{
			jindu=progress;
			Message msg  = new Message(); 
			msg.what=tag;
			msg.arg1=0;
			msg.arg2=progress;
			handler.sendMessage(msg);
		}
}
private long lastupdatetime=0;
private void onProgressUpdate(int[] progress) {
		// The first call always passes because lastupdatetime starts at 0. obj is the same array
		// getdata keeps updating, so a receiver may see later values.
		if(System.currentTimeMillis() - lastupdatetime >=1000){//大於1秒回傳
			lastupdatetime=	System.currentTimeMillis();
			
			if(mode!=0){
				Message msg  = new Message(); 
				msg.what=tag;
				msg.arg1=0;
				msg.obj=progress;
				handler.sendMessage(msg);
			}
		}
}
//call back onpostexecute
private void onPostExecute(byte[] result) {
	onPostExecute(result,0);
}
/**
 * Failure (arg1 -1) needs both a null result and a recorded errorcode. Otherwise arg1 is 1 and
 * arg2 is the recorded code or the passed value, for example 1 for a size mismatch that still
 * carries data.
 */
private void onPostExecute(byte[] result,int errorcode) {
	status=2;
		Message msg  = new Message(); 
		msg.what=tag;
	    if(result==null&&this.errorcode!=-1){
	    	msg.arg1 = -1;
	    	msg.arg2 = this.errorcode;
	    }else{
			msg.arg1=1;
			msg.arg2=this.errorcode==-1?errorcode:this.errorcode;
			msg.obj=result;
	    }
		handler.sendMessage(msg);
}
public void close(){
	// Only sets the flag; getdata notices it before connecting, before reading and after each
	// chunk, so a blocked read is not interrupted.
	iscancle=true;
}
public int getstatus(){
	return status;
}
private byte[] unzip(byte[] compressed) throws Exception
{
	byte [] unzipdata=null;
	// Input over 524288 bytes is not decompressed and yields null, just like null input.
	if(compressed==null || compressed.length>524288){
		return unzipdata;
	}else{
		ByteArrayInputStream bais = new ByteArrayInputStream(compressed);
		GZIPInputStream  gzip;
		gzip = new GZIPInputStream(bais);
		byte [] buf = new byte[1024];
		int num = -1;
		ByteArrayOutputStream baos= new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		while((num = gzip.read(buf, 0, buf.length))!= -1)
		{
			dos.write(buf, 0, num);
		}
		unzipdata=baos.toByteArray();
		dos.close();
		dos=null;
		baos.close();
		baos = null;
		bais = null;
		buf = null;
		gzip.close();
		gzip = null;
	}
	return unzipdata;
}
}
