/*
 * Keeps a cache of emoticons keyed by their bracketed phrase, built once from a JSON array in the
 * "emotion.xml" asset when the singleton is first used. The cache entries carry a drawable found
 * by the file name at the end of each entry's url. parseEmotion scans text for [phrase] runs and
 * puts a 30dp image span over each one the cache knows. getEmotionSet parses the asset again and
 * returns a fresh set rather than the cache.
 */
package com.cn21.android.news.business;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.entity.Emotion;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.SingletonBase;
import com.cn21.android.news.utils.StringUtil;
import com.cn21.android.news.weibohui.utils.WeiboHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public class EmotionManager extends SingletonBase {
	
	private final String TAG = EmotionManager.class.getSimpleName();

	private LinkedHashMap<String, Emotion> mCache;
	protected EmotionManager() {
		super(true);
	    mCache = new LinkedHashMap<String, Emotion>();
	    // 解析assets文件夹里的emotion.xml
		loadEmotion(AppApplication.getAppContext());
	}

	public static EmotionManager getInstance() {
		return SingletonHolder.instence;
	}

	private static class SingletonHolder {
		private static EmotionManager instence = new EmotionManager();
	}

    // 解析assets文件夹里的xml
	public void loadEmotion(Context ctx) {
		Log.i(TAG, "loadEmotion()");
		// Clearing first means a reload replaces the cache; if parsing fails partway, the entries
		// read before the failure stay and the rest are lost.
		mCache.clear();  
		String emotionStr = StringUtil.getFromAssets(ctx, "emotion.xml");
	    try {
	      JsonArray array = new JsonParser().parse(emotionStr).getAsJsonArray();
	      for (int i = 0; i < array.size(); i++) {
	        JsonObject obj = array.get(i).getAsJsonObject();
	        Emotion entity = new Emotion();
	        entity.phrase = obj.get("phrase").getAsString();
	        entity.url = obj.get("url").getAsString();
	        
	        // 获取表情资源图片
			entity.drawable = getFaceDrawable(entity);

	        // The key is the full phrase as stored, brackets included when the asset has them,
	        // because parseEmotion looks up the substring that runs from "[" to "]".
	        mCache.put(entity.phrase, entity);
	      }
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	}
	
    /**
     * 解析assets文件夹里的xml
     * @return
     */
    public LinkedHashSet<Emotion> getEmotionSet() {
    	// Each call reads and parses the asset again and makes new drawables; it does not use or
    	// change mCache.
    	LinkedHashSet<Emotion> emotions = new LinkedHashSet<Emotion>();
    	String emotionStr = StringUtil.getFromAssets(AppApplication.getAppContext(), "emotion.xml");
    	try {
    		JsonArray array = new JsonParser().parse(emotionStr).getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                JsonObject obj = array.get(i).getAsJsonObject();
                Emotion entity = new Emotion();
                entity.phrase = obj.get("phrase").getAsString();
                entity.url = obj.get("url").getAsString();
                entity.drawable = getFaceDrawable(entity);
                
                emotions.add(entity);
            }
        } catch (Exception e) {
	        e.printStackTrace();
	    }
    	return emotions;
    }

	/**
	 *  获取表情资源图片
	 * @param entity
	 * @return
	 */
	private Drawable getFaceDrawable(Emotion entity) {
		// Takes the text after the last "/" of the url and adds "face_"; for example
		// "img/smile.png" gives "face_smile.png". A url with no "/" gives "face_" plus the whole
		// url.
		String name = "face_" + entity.url.substring(entity.url.lastIndexOf("/") + 1);
        return WeiboHelper.getImageFromResourceFile(AppApplication.getAppContext(), name);
	}

	public LinkedHashMap<String, Emotion> getEmotions() {
	    return mCache;
	}
	
    private Emotion getEmotion(String phrase) {
    	Log.i(TAG, "getEmotion()");
	    return mCache.get(phrase);
    }
          
    /**
     * 分析处理表情
     * @param reviewContent
     */
    public SpannableString parseEmotion(String reviewContent) {
    	SpannableString ss = new SpannableString(reviewContent);
    	// Fills the new spannable in place through the two-argument overload and returns it.
    	EmotionManager.getInstance().parseEmotion(reviewContent, ss);
    	return ss;
    }
    
    /**
     * 分析处理表情
     * @param reviewContent
     */
    public void parseEmotion(String reviewContent, SpannableString ss) {
    	Log.i(TAG, "parseEmotion()");
        // Each pass takes one "[" and the first "]" after it. For "a[ok]b[hi]": s=1 and e=4 span
        // "[ok]" over 1 to 5, then s=6 and e=9 span "[hi]". The loop stops when no "[" remains or
        // a "[" has no "]" after it, since e is then -1.
        int s = reviewContent.indexOf("[");
        int e = reviewContent.indexOf("]", s);
        while (s > -1 && s < e) {
              String phrase = reviewContent.substring(s, e + 1);
              // 根据phrase取得对应的表情图片
              Drawable drawable = getDrawable(phrase);
              if (drawable != null) {
            	  // Overrides the intrinsic bounds set by getDrawable with a 30dp square. The
            	  // drawable is the cached instance, so every span of the same phrase shares it.
            	  drawable.setBounds(0, 0, 
            			  ClientUtil.dip2px(AppApplication.getAppContext(), 30.0F), 
            			  ClientUtil.dip2px(AppApplication.getAppContext(), 30.0F));
                  ImageSpan image = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                  ss.setSpan(image, s, e + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
              }
              // Searching from e is enough, because the character at e is "]" and cannot start the
              // next phrase.
              s = reviewContent.indexOf("[", e); 
              if(s != -1) {
                  e = reviewContent.indexOf("]", s);
              }else {
            	  e = -1;
              }
        }
    }
    
    private Drawable getDrawable(String phrase) {
    	Log.i(TAG, "getDrawable()");
    	Emotion emotion = getEmotion(phrase);
        Log.d(TAG, "phrase:" + phrase + ", cache " + (emotion != null ? "found" : "missed"));
        // Unknown phrases, and phrases whose image was not found, return null, so their text stays
        // as plain characters.
        if(emotion == null || emotion.drawable == null) {
        	return null;
        }
        Drawable drawable = emotion.drawable;
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		return drawable;
    }
}
