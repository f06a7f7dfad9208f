/*
 * Drives ApiCallback's Retrofit entry points with a Recorder subclass that logs the order of its
 * callbacks. The test covers a successful Response, a 500 error Response, and a transport
 * IOException. Recorder does not override onError, so the IOException case shows that onError
 * falls back to onFailure by default.
 */
package com.cn21.android.news.net.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.cn21.android.news.model.BaseEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import retrofit2.Response;

/**
 * The screens hand every Retrofit call an ApiCallback: a body goes to onSuccess, an HTTP error
 * to onFailure, and a network error to onError (by default onFailure); onComplete ends each.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiCallbackTest {

    private static class Recorder extends ApiCallback<BaseEntity> {
        /**
         * Records callback names in call order, so the full sequence, including the final
         * onComplete, can be compared as one string.
         */
        final List<String> events = new ArrayList<>();
        BaseEntity body;

        @Override
        public void onSuccess(BaseEntity entity) {
            body = entity;
            events.add("success");
        }

        @Override
        public void onFailure() {
            events.add("failure");
        }

        @Override
        public void onComplete() {
            events.add("complete");
        }
    }

    @Test
    public void responsesAndErrorsReachTheCallbackTheCodeNames() {
        BaseEntity entity = new BaseEntity();
        entity.ret = 0;
        Recorder ok = new Recorder();
        // assertSame below shows that the body reaches onSuccess as the same instance, not a copy.
        ok.onResponse(null, Response.success(entity));
        assertSame(entity, ok.body);
        assertEquals("[success, complete]", ok.events.toString());

        Recorder serverError = new Recorder();
        // A 500 response with a JSON body still goes to onFailure; the body is not handed to
        // onSuccess.
        serverError.onResponse(null, Response.<BaseEntity>error(500,
                ResponseBody.create(MediaType.parse("application/json"), "{\"ret\":-1}")));
        assertEquals("[failure, complete]", serverError.events.toString());

        Recorder networkError = new Recorder();
        // This is Retrofit's two-argument onFailure, which is separate from the no-argument
        // onFailure that Recorder overrides.
        networkError.onFailure(null, new IOException("no route"));
        assertEquals("[failure, complete]", networkError.events.toString());
    }
}
