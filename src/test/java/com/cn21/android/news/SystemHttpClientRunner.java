package com.cn21.android.news;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner whose sandbox takes Apache HttpClient (org.apache.http) from the test class path
 * (httpclient 4.5.x, ahead of android-all there) instead of the few old org.apache.http classes android-all
 * still carries: mixed with the newer ones, those break every https request made through DefaultHttpClient.
 */
public class SystemHttpClientRunner extends RobolectricTestRunner {

    public SystemHttpClientRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http")
                // Robolectric reuses a sandbox whose configuration is equal, and its equality ignores the packages
                // not acquired but not the classes: naming a class keeps other tests' sandboxes from being taken
                .doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory")
                .build();
    }
}
