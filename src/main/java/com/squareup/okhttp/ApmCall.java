/*
 * Subclass of OkHttp's Call that only forwards its constructor arguments.
 */
package com.squareup.okhttp;

public class ApmCall extends Call{

	protected ApmCall(OkHttpClient client, Request originalRequest) {
		super(client, originalRequest);
	}

}
