/*
 * Base for singletons: subclasses call the protected constructor, whose flag is ignored, and
 * clone() always throws CloneNotSupportedException.
 */
package com.cn21.utils;

public class SingletonBase {
	protected SingletonBase(boolean bSingleton) {
		
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}
	
	private SingletonBase() {
		
	}
}
