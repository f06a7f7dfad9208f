/*
 * Has no fields, so Otto routes it by class alone; posted through setRNLoadCompleteEvent.
 */
package com.cn21.android.news.material.events;

public class RNLoadEvent {

}
