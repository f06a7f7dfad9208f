package com.cn21.httpapi;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * Runs requests and copies each body into a stream. After cancel, every later execute returns
 * false, so a new instance is needed for a new run.
 */
public class HttpConn {
	private HttpClient 					m_httpclient	= null;
	private boolean						m_Canceled		= false;
	private HttpParams					m_Params		= null;
	private DownloadFileProgressListener mListener        = null;
	
	public HttpConn(){
		
	}

	public HttpConn(HttpParams httpParams){
		m_Params = httpParams;
		
	}

	/**
	 * The listener must be non-null; it is told 0 at once.
	 */
	public HttpConn(HttpParams httpParams,DownloadFileProgressListener listener){
		m_Params = httpParams;
		mListener = listener;
		mListener.onProgressChange(0);
		
	}
	
	/**
	 * Returns true only for a 200 to 209 status whose body was read in full. That means all
	 * Content-Length bytes, or at least one byte and no cancel when the length is unknown. An
	 * empty body, any other status or an exception gives false. A null outStream reads the body
	 * and discards it.
	 */
	public boolean execute(HttpUriRequest request, OutputStream outStream ){
		boolean bResult = false;
		if(isCancelled())
			return bResult;
		Log.d("HttpConn","test HttpConn !!!!");
		synchronized (this) {
			// Each call makes a new client and shutdown in finally discards it. cancel from
			// another thread shuts it down to break a blocked read.
			m_httpclient = (m_Params != null) ? new DefaultHttpClient(m_Params) : new DefaultHttpClient();
		}
		
		byte[] rbuff = new byte[2048]; //2k buffer
		
		try {
			if(m_httpclient == null) return bResult;
			HttpResponse response = m_httpclient.execute(request);
			HttpEntity entity	= response.getEntity();
			InputStream inStream = entity.getContent();
			long rb = 0;
			long totalSize = entity.getContentLength();
            int percent = 0;
            int kPercent = 0;
			
			Integer httpRet = response.getStatusLine().getStatusCode();
			
			if( !isCancelled() && httpRet >= 200 && httpRet < 210 ){					
				while(true) {
					if(isCancelled())
						break;
					int n = inStream.read(rbuff);	
					
					if(n == -1)
						break;
					
					rb	   += n;
					if(null != outStream){
						outStream.write(rbuff, 0, n);
					}
					if(null != mListener){
						// without a known content length the progress advances in fixed steps
						if(totalSize>0){
	                         percent = (int) (((double)rb/(double)totalSize)*100);
						} else {
							 percent += 10;
						}
	                     if(percent >= 100) percent = 100;
	                     // Reports only in steps of at least 10 points, so there are at most ten
	                     // callbacks per request.
	                     if(percent-kPercent >= 10){
	                    	 kPercent = percent;
	                    	 mListener.onProgressChange(kPercent);
	                     }
					}
				}				
			}
			
            boolean readFinish = false;
            if(totalSize > 0 && rb == totalSize){
                readFinish =true;
            }else if(totalSize <= 0 && rb != 0 && !isCancelled()){
                readFinish =true;
            }
            
			bResult = readFinish;
		
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		} finally {
			shutdown();		
		}
		return bResult;
		
	}
		
	public void cancel(){
		m_Canceled = true;
		
		shutdown();
	}
	
	/*
	func: 关闭http连接
	*/
	private void shutdown(){
		
		synchronized (this) {
			if(m_httpclient != null){
				m_httpclient.getConnectionManager().shutdown();					
				m_httpclient = null;
			}	
		}
		
	}
	public boolean isCancelled(){
		return m_Canceled ;
	}
}
