package com.lorrenia.hzy;

import hzyserver.HzyServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with the stand-in server started before the app: BaseApplication reads Contants.HOST
 * (the "hzy.host" setting) when it is created. The server's classes stay outside Robolectric's
 * sandbox (with Gson, which they share with the tests), so every test class shares the one server.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        try {
            HzyServer.shared();
        } catch (Exception e) {
            throw new InitializationError(e);
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("hzyserver")
                .doNotAcquirePackage("com.google.gson")
                .build();
    }
}
