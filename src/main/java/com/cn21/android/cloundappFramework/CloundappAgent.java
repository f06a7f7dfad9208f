/*
 * Holds one process-wide Context for the framework. The first onLog, onEvent or updateOnlineConfig
 * call made while none is stored keeps its context, and later calls never replace it; Event and
 * GenerateUserInfo read it back.
 */
package com.cn21.android.cloundappFramework;

import android.content.Context;

public class CloundappAgent  {
	private static Context context = null;
	
	public static void onLog(boolean isDebugger,Context context){
		if (CloundappAgent.context == null){
			CloundappAgent.context = context;
		}
	}
	
	public static void onLog(boolean isDebugger){
	}
	
	public static void onEvent(boolean isDebugger,Context context){
		if (CloundappAgent.context == null){
			CloundappAgent.context = context;
		}
	}
	
	public static void onEvent(boolean isDebugger){
	}
	
	public static void updateOnlineConfig(Context context){
		if (CloundappAgent.context == null){
			CloundappAgent.context = context;
		}
	}
	
	public static Context getAgentContext(){
		return context;
	}
}
