/*
 * Builds signed, encrypted query strings for the traffic-credit service and shows the dialog that
 * announces granted traffic. generateSecurityRequestUrl XXTea-encrypts the request JSON with the
 * hex form of the secret as the key. It then signs the app id, client type, format, version and
 * cipher text with HMAC-SHA1, and returns the query with the cipher text and the uppercase hex
 * signature appended. sendVideoMsg prefixes that query with a server URL using the class's static
 * app id and secret. showLlbDialog is the only instance method, and it keeps its dialog in a field
 * so a delayed dismiss can reach it.
 */
package com.cn21.android.news.business;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.view.NewsAppBaseDialog;
import com.cn21.openapi.util.helper.ByteFormat;
import com.cn21.openapi.util.helper.StringUtil;
import com.cn21.openapi.util.helper.XXTea;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The Class FlowUtils.
 * 流量获取相关工具类
 */
public class FlowUtils {

	
    /** The Constant hexCode. */
    private final static char[] hexCode = "0123456789ABCDEF".toCharArray();
    /**
     * Read only by sendVideoMsg; generateSecurityRequestUrl uses the secret passed to it.
     */
    static String APP_SECRET = "";
    static String appId = "";
    
    /**
     * Holds the last shown dialog; the delayed dismiss reads this field when it runs, not when it
     * was posted.
     */
    private NewsAppBaseDialog actionMoreDialog;

    /**
     * 这个方法是加密的。
     * 生成流量加密
     * @param jsonRequerst the json requerst
     * @return the string
     */
    public static String generateSecurityRequestUrl(String jsonRequerst,String appId,String appSecret) {
        // This local shadows the static field, so only the argument is used for both encryption
        // and signing.
        String APP_SECRET = appSecret;
        String securityParams = "appId=" + appId + "&version=v1.0&clientType=4&format=json";
        try {
            // 加密身份验证串
            String cipherParas = XXTea.encrypt(jsonRequerst, "UTF-8", ByteFormat.toHex(APP_SECRET.getBytes()));
            // The signed text is the app id, "4", "json", "v1.0" and the cipher text joined with
            // no separators; these match the values in the plain query, in a different order.
            String sigPlainText = appId + "4" + "json" + "v1.0" + cipherParas;// 加入协议版本号

            // Both the text and the secret are turned into hex and back into bytes before they go
            // to HMAC-SHA1.
            byte[] data = StringUtil.hex2Bytes(ByteFormat.toHex(sigPlainText.getBytes()));
            byte[] key = StringUtil.hex2Bytes(ByteFormat.toHex(APP_SECRET.getBytes()));
            // ASCii->Hex->Bytes
            String signature = encodeHmacSHA1(data, key);
            securityParams += "&paras=" + cipherParas + "&sign=" + signature;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return securityParams;
    }
    
    public static String encodeHmacSHA1(String sigPlainText , String appSecret) throws Exception {
        byte[] data = StringUtil.hex2Bytes(ByteFormat.toHex(sigPlainText.getBytes()));
        byte[] key = StringUtil.hex2Bytes(ByteFormat.toHex(appSecret.getBytes()));
        return encodeHmacSHA1(data, key);
    }
    
    // HmacSHA1签名
    public static String encodeHmacSHA1(byte[] data, byte[] key) throws Exception {
        // The raw key bytes become an HmacSHA1 key; the 20-byte digest comes back as 40 uppercase
        // hex characters.
        SecretKey secretKey = new SecretKeySpec(key, "HmacSHA1");
        Mac mac = Mac.getInstance(secretKey.getAlgorithm());
        mac.init(secretKey);
        byte[] digest = mac.doFinal(data);
        return marshal(digest);
    }
    
    
    /**
     * 转为十六进制字符串
     *
     * @param bytes the bytes
     * @return the string
     */
    public static String marshal(byte[] bytes) {
        // Null comes back as null, while printHexBinary itself would throw on null.
        if (bytes == null) {
            return null;
        }
        return printHexBinary(bytes);
    }

    /**
     * Prints the hex binary.
     *
     * @param data the data
     * @return the string
     */
    public static String printHexBinary(byte[] data) {
        StringBuilder r = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The mask after the shift drops sign extension; for byte -1 (0xFF), b >> 4 is -1, the
            // mask gives 15 and so "F", and the whole byte prints "FF". Byte 0x3A prints "3A".
            r.append(hexCode[(b >> 4) & 0xF]);
            r.append(hexCode[(b & 0xF)]);
        }
        return r.toString();
    }
    
    public static String sendVideoMsg(String jsonRequest,String serverUrl){
        Log.d("FlowUtils",jsonRequest);
        String url = FlowUtils.generateSecurityRequestUrl(jsonRequest,appId,APP_SECRET);
        url = serverUrl + "?" + url;
        // Also writes the full URL, signature included, to standard output.
        System.out.println(url);
        return url;
    }
    
	/**
	 * 
	 * @param activity
	 * @param dialogType   0: 表示获赠dialog, 1：表示已经抢完dialog
	 */
	public void showLlbDialog(final Activity activity, int dialogType, Handler handler , int coin){ 
		
		// -1 means no dialog; 0 shows the amount just granted; any other value shows the "all
		// taken today" text with the stored COINS_NUM_DEFUALT amount, or 10 when none is stored.
		if(activity.isFinishing() || dialogType == -1 )
			return ;
		
		
		actionMoreDialog = new NewsAppBaseDialog(activity, R.style.dialog);
		actionMoreDialog.setCanceledOnTouchOutside(true);
		View contentView ;
		if(dialogType == 0){
			contentView = View.inflate(activity, R.layout.llb_grant_dialog_layout, null);
			TextView txt = (TextView) contentView.findViewById(R.id.llb_txt);
			txt.setText("您已获赠" + coin + "M手机流量");
		}else{
			contentView = View.inflate(activity, R.layout.llb_grant_over_dialog_layout, null);
			TextView txt = (TextView) contentView.findViewById(R.id.llb_txt);
			int coinNum = (new Preferences(AppApplication.getAppContext())).getInt("COINS_NUM_DEFUALT", 10);
			txt.setText("已抢到"+coinNum+"M流量，明天继续！");
		}
		
		
		actionMoreDialog.getWindow().setWindowAnimations(R.style.Dialog_Alpha);
		actionMoreDialog.setContentView(contentView, 0.925, 0, 0);
		actionMoreDialog.show();	
		
		// Closes the dialog after 2000 ms if it is still showing; if another call replaced the
		// field within that time, the newer dialog is the one closed.
		handler.postDelayed(new Runnable(){
				public void run(){
					if(null != actionMoreDialog && actionMoreDialog.isShowing()) 
						actionMoreDialog.dismiss();
				}
				
		}, 2000);	
	}
 
}
