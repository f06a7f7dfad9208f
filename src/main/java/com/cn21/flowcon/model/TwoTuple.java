/*
 * Mutable generic pair with public fields one and two, both null until assigned.
 */
package com.cn21.flowcon.model;

public class TwoTuple<O, T> {
	/**
	 * 二元组对象，方便返回一次传递2个值
	 */
	public TwoTuple() {
	}

	public O one;
	public T two;
}
