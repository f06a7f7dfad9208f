/*
 * Circle presenter that stores its Context and SimpleAdCallback view and creates a MarkApiService,
 * which exposes no methods of its own.
 */
package com.cn21.android.news.markpresenter;

import android.content.Context;

import com.cn21.android.news.markapi.MarkApiMarker;
import com.cn21.android.news.markapi.MarkApiService;
import com.cn21.android.news.ad.callback.SimpleAdCallback;

public class CirclePresenterImpl implements CirclePresenter {
    private Context context;
    private SimpleAdCallback view;
    private MarkApiMarker service;

    public CirclePresenterImpl(Context context, SimpleAdCallback view) {
        this.context = context;
        this.view = view;
        service = new MarkApiService();
    }

    /**
     * Both lifecycle hooks are empty, so calling them does nothing.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }


}
