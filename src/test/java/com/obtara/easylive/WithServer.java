package com.obtara.easylive;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric runner for the start command and the app's tests. Each test runs as a fresh app
 * process (its own sandbox, so no static state carries over from an earlier test). Before
 * Robolectric creates the application from the manifest (LiveApplication), it starts the backend
 * stand-in (stubs/server) in that process and points the app's hosts (BaseApi.apiHost, apisHost,
 * paymentHost) at it; the server stops when the test ends.
 */
public class WithServer extends RobolectricTestRunner {

    private static int processes;
    private Class<?> server;

    public WithServer(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // a configuration of its own gives the test a sandbox (class loader) of its own
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .addInstrumentedClass("process" + (++processes) + "." + method.getName())
                .build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        server = sandbox.bootstrappedClass(Class.forName("server.BackendServer"));
        String base = (String) server.getMethod("start").invoke(null);
        Class<?> api = sandbox.bootstrappedClass(Class.forName("com.obtara.easylive.api.BaseApi"));
        for (String host : new String[] {"apiHost", "apisHost", "paymentHost"}) {
            api.getField(host).set(null, base);
        }
        // like a device, the process has its external storage mounted (the app keeps its session file there)
        sandbox.bootstrappedClass(Class.forName("org.robolectric.shadows.ShadowEnvironment"))
                .getMethod("setExternalStorageState", String.class).invoke(null, "mounted");
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected void finallyAfterTest(FrameworkMethod method) {
        try {
            if (server != null) {
                server.getMethod("stop").invoke(null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            server = null;
            super.finallyAfterTest(method);
        }
    }
}
