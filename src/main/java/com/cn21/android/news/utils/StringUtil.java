/*
 * String helpers: stream and byte conversion, backslash-u escapes, charset re-encoding, and
 * parsing article HTML for title, plain text, image URLs and an ID from its URL. replaceCssJspath
 * fills placeholders with script and stylesheet tags that FileList builds from the local HTML5
 * directory. getJspath and getCsspath cache those tags in Preferences under "jslocpath" and
 * "csslocpath", so once a non-empty list is stored the directory is not scanned again. getImgUrls
 * passes each URL through replaceImgUrl.
 */
package com.cn21.android.news.utils;

import android.content.Context;

import com.cn21.android.cloundappFramework.business.WebappUpdate;
import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.client.ClientUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;

public class StringUtil {
	
	/**
	 * Reads the whole stream in 1024-char chunks using the platform default charset. An
	 * IOException stops reading and returns what was gathered so far, and the reader, and with it
	 * the stream, is closed either way.
	 */
	public static String InputStream2String(InputStream is) {
        final StringBuilder fileData = new StringBuilder(1024);  
        BufferedReader reader = new BufferedReader(new InputStreamReader(is)); 
        char[] buf = new char[1024];
        int numRead=0;
        try {
			while((numRead=reader.read(buf)) != -1){
				fileData.append(buf, 0, numRead);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			if(reader != null){
				try {
					reader.close();
				} catch (IOException e) {				
				}
			}
			buf=null;
		}
        return fileData.toString().toString();  
    }
	
	public static InputStream String2InputStream(String str){
		// getBytes with no argument encodes with the platform default charset.
		ByteArrayInputStream stream = new ByteArrayInputStream(str.getBytes());	
		return stream;
	}
	
	public static boolean WriteToOutputStream(String str,OutputStream outputStream){
		boolean bRet=false;
		try {
			// Neither flushes nor closes the stream; the caller keeps ownership. Returns false
			// only when the write throws IOException.
			outputStream.write(str.getBytes());
			bRet=true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bRet;
	}
	
	/**
	 * 将字符串中的 \\uXXXX 转义序列还原为对应字符，其余字符原样保留
	 */
	public static String Unicode2UTF8 (String dataStr) { 
	    int index = 0 ; 
	    final StringBuffer buffer = new StringBuffer(); 
	    while (index < dataStr.length()) { 
	        // A backslash-u with four hex digits after it, e.g. backslash-u0041, becomes 'A' and
	        // index advances by 6; a shorter tail is kept as it is.
	        if (index <= dataStr.length() - 6 && "\\u".equals(dataStr.substring(index, index + 2))) { 
	            // parseInt throws NumberFormatException if the four characters after backslash-u
	            // are not hex digits.
	            char letter = ( char ) Integer.parseInt(dataStr.substring(index + 2, index + 6), 16 ); // 16进制parse整形字符串。 
	            buffer.append(letter); 
	            index += 6; 
	            continue; 
	        } 
	        buffer.append(dataStr.charAt(index)); 
	        index++; 
	    } 
	    return buffer.toString(); 
	}
	
	/**
	 * Inverse of Unicode2UTF8: each UTF-16 char becomes backslash-u plus four lowercase hex
	 * digits, left-padded with zeros. For example 'A' gives hex "41", padded to "0041". Null input
	 * returns "".
	 */
	public static String enCode(String s) {
	
	    String encoded = "";
	    if(s != null) {
	       for (int i = 0; i < s.length(); i++) {
	          encoded = encoded + "\\u";
	          String hex = Integer.toHexString(s.charAt(i) & 0xffff);
	          int m = hex.length();
	          for (int n = m; n < 4; n++) {
	            encoded = encoded + "0";
	          }
	        
	          encoded = encoded + hex;
	       }
	    }
	    return encoded;
	}

	public static String charsetConvert(String str,String srcCharset, String dstCharset) {
		String srcStr = str;
		String dstStr;
		if(isEmpty(srcStr)) {
			dstStr = "";
		} else {
			try {
				// Encodes with srcCharset and decodes the bytes as dstCharset. If either step
				// throws, such as for an unknown charset name, the input is logged and returned
				// unchanged. Blank or whitespace-only input returns "".
				dstStr = new String(srcStr.getBytes(srcCharset), dstCharset);
			} catch (Exception e) {
				Log.d("StringUtil", "charsetConvert:" + e);
				dstStr = srcStr;
			}
		}
		
		return dstStr;
	}
	
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	

	
	/**
	 * replace css、js cloudpath
	 * @param htmlstr
	 * @return
	 */
	public static String replaceCssJspath(String htmlstr){ 
		// When the HTML5 directory is missing, an update of the configured web app is requested.
		// The tag paths below are still built from the same directory.
		Context mContext = AppApplication.getAppContext();
		File html5Dir = ClientUtil.getHTML5Dir(mContext);
		if (!html5Dir.exists()) {
			WebappUpdate.getInstance().update(mContext.getString(R.string.webappId), 0);
		}

		String s=htmlstr;
		String jslocpath = getJspath(html5Dir);
		
		//修改文章内容中css ，js加载路径
		s=s.replace("<!--client.jsUrl-->", jslocpath);
		String csslocpath =getCsspath(html5Dir);
		s=s.replace("<!--client.cssUrl-->", csslocpath);
		
		return s;
    }

	private static String getCsspath(File html5Dir) {
		 Preferences pref = new Preferences(AppApplication.getAppContext());
		 String csslocpath=pref.getString("csslocpath", "");
		 // An empty cached value starts a scan. FileList returns "" for a missing directory, so an
		 // empty result is stored and the scan repeats on the next call.
		 if(csslocpath.length()<1){
			 String csspath =html5Dir.getAbsolutePath()
					+ AppApplication.getAppContext().getString(R.string.config_css_files);
			 csslocpath=FileList(new File(csspath));
			 pref.putString("csslocpath", csslocpath);
		 }
		 
		 return csslocpath;
	}

	private static String getJspath(File html5Dir) {
		Preferences pref = new Preferences(AppApplication.getAppContext());
		String jslocpath=pref.getString("jslocpath", "");
		if(jslocpath.length()<1){
			String jspath = html5Dir.getAbsolutePath()
					+ AppApplication.getAppContext().getString(R.string.config_javascript_files);
			jslocpath=FileList(new File(jspath));
			pref.putString("jslocpath", jslocpath);
		}
		return jslocpath;
	}
	
	/**
	 * Walks a directory and emits a script tag for each .js file and a link tag for each .css
	 * file, each ending in a newline. Tags from a subdirectory are inserted at the front of the
	 * builder, so they come before everything already collected at this level. A null or
	 * nonexistent file gives "".
	 */
	public static String FileList(File file) {

		StringBuilder builder = new StringBuilder();
		if (file == null || !(file.exists())) {
			return "";
		}
		File[] fl = file.listFiles();
		for (int i = 0; i < fl.length; i++) {
			if (fl[i].isFile()) {
				if (fl[i].getName().endsWith(".js")) {
					builder.append("<script type='text/javascript' src='file://"
									+ fl[i].getAbsolutePath() + "'></script>").append("\n");
				}
				if (fl[i].getName().endsWith(".css")) {
					builder.append(
							"<link href='file://" + fl[i].getAbsolutePath() + "' rel='stylesheet'/>")
							.append("\n");
				}
			}
			if (fl[i].isDirectory()) {
				//递归查找目录下js ，css文件
				builder.insert(0, FileList(fl[i]));
			}
		}
		return builder.toString();
	}

	/**
	 * 将图片URL中的原图路径段 /o/ 替换为适配屏幕的图片尺寸
	 * @param articleHtmlStr
	 * @return
	 */
	public static String replaceImgUrl(String articleHtmlStr){
		// "/o/" holds no regex metacharacters, so every literal "/o/" segment is replaced. For
		// example ".../o/a.jpg" becomes ".../S/a.jpg", where S is the value from
		// ClientUtil.getMPicSize.
		return articleHtmlStr.replaceAll("/o/", "/"+ClientUtil.getMPicSize(AppApplication.getAppContext(),1.0)+"/");
	}
	
	/**
	 * 获取所有图片的URL
	 */
	public static List<String> getImgUrls(String articleHtmlStr){
		List<String> imgUrls=new ArrayList<String>();
		try {
			// The text between the last start and end markers must be a JSON array of objects,
			// each with a pictureUrl. Any parse error or missing field is caught, and the URLs
			// gathered before it are returned.
			int start=articleHtmlStr.lastIndexOf("client.imgList.start")+"client.imgList.start".length();
			int end=articleHtmlStr.lastIndexOf("client.imgList.end");
			if(start>0 && end>0 && end>start){
				String imglist = articleHtmlStr.substring(start, end).trim();
				JsonParser parser = new JsonParser();  //创建JSON解析器  
				JsonArray list=parser.parse(imglist).getAsJsonArray();
				for(JsonElement element:list){
					String imgUrl=element.getAsJsonObject().get("pictureUrl").getAsString();
					imgUrl=replaceImgUrl(imgUrl);
					imgUrls.add(imgUrl);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imgUrls;
	}
	
	/**
	 * 获取标题
	 * @param articleHtmlStr
	 * @return
	 */
	public static String getTitle(String articleHtmlStr){
		String title="";
		// A missing "<em>" gives -1+4 = 3, so the marker's presence is checked separately.
		int start=articleHtmlStr.indexOf("<em>")+"<em>".length();
		int end=articleHtmlStr.indexOf("</em></div>");
		if(articleHtmlStr.indexOf("<em>")>=0 && end>0 && end>start){
			title=articleHtmlStr.substring(start, end).trim();
		}
		return title;
	}
	
	private static String[] replaceStr={"&ldquo;","&rdquo;"};
	/**
	 * 去掉html、换行的获取内容
	 */
	public static String getContent(String articleHtmlStr){
		String content="";
		String startStr = "article_content";
		// The +2 skips the two characters right after "article_content". Without both markers in
		// order, content stays "" and the stripping below runs on an empty string.
		int start=articleHtmlStr.indexOf(startStr)+startStr.length()+2;
		String endStr = "<!--client.imgList.start";
		int end=articleHtmlStr.indexOf(endStr);
		if(articleHtmlStr.indexOf(startStr)>=0 && end>0 && end>start){
			content=articleHtmlStr.substring(start, end).trim();
		}
		String regEx_html="<[^>]+>"; //定义HTML标签的正则表达式
		// After the first pattern removes complete tags, this one removes any remaining '<' with
		// its text up to the next '>' or the end, such as a cut-off "<img src=..." at the tail.
		String regEx_html1="<[^>]+";  //定义HTML标签的正则表达式,去<img，没有>的半个img标签，这样如果出现网络卡，没加载完全，就不会有图片显示的问号
        Pattern p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
        content = p_html.matcher(content).replaceAll("");
        Pattern p_html1 = Pattern.compile(regEx_html1, Pattern.CASE_INSENSITIVE);
        content = p_html1.matcher(content).replaceAll("");
        // Neither entity contains regex metacharacters, so replaceAll removes them literally.
        for (int i = 0; i < replaceStr.length; i++) {
        	if(content.contains(replaceStr[i])) {				
				content = content.replaceAll(replaceStr[i],"");
			}
		}
        Log.d("StringUtil", "content : " + content );
        return content;
	}
	
	/**
	 * 从文章URL中解析文章ID（最后一个 / 与最后一个 . 之间的部分）
	 */
	public static String getArticleId(String articleUrl){
		if(articleUrl==null) return null;
		String s="";
		
		int start= articleUrl.lastIndexOf("/") + 1;

		int end= articleUrl.lastIndexOf(".");

		if(start>0 && end>0 && end>start){
			s=articleUrl.substring(start, end).trim();
		}
		return s;
	}
	
	/**
	 * 去掉评论，目前始终返回null
	 * @return
	 */
	public static String delCommentsDiv(String articleHtmlStr){
		int start = articleHtmlStr.indexOf("<!--client.comment.start-->")+"<!--client.comment.start-->".length();
		return null;
	}
	
	/**
	 * get String from assets directory
	 * 
	 * @param ctx
	 * @param fileName
	 * @return
	 */
	public static String getFromAssets(Context ctx, String fileName) {
		String result = "";
		InputStream in = null;
		try {

			in = ctx.getResources().getAssets().open(fileName);
			// The buffer is sized by available() and filled by one read call, then decoded as
			// UTF-8. Any exception leaves the result as "".
			int lenght = in.available();

			byte[] buffer = new byte[lenght];
			in.read(buffer);
			result = EncodingUtils.getString(buffer, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}
	
	
	public static long formatTime(String lastEditTime, int formatType){
		// Returns epoch milliseconds, parsed with the format ClientUtil.getFormatByType picks for
		// formatType. A ParseException returns 0.
		SimpleDateFormat format = ClientUtil.getFormatByType(formatType);
		long time = 0;
		try {
			Date date = format.parse(lastEditTime);
			time = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

}
