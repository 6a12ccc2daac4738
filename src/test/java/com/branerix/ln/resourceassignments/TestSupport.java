package com.branerix.ln.resourceassignments;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.branerix.ln.resourceassignments.datasharing.SharingToHoursProvider;
import com.branerix.ln.resourceassignments.mdm.MDMConstants;
import com.branerix.ln.resourceassignments.sharedpreferences.SharedValues;
import com.branerix.ln.resourceassignments.utils.SettingsUtil;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import com.branerix.stubs.gateway.GatewayServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import androidx.core.content.FileProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

/** What the tests share: the host's set-up, a signed-in session against the gateway stand-in. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Each test in a new app process, as the host starts one: singletons reset and providers
     * installed before, the process lifecycle reset after. signedIn: a gateway stand-in on a free
     * port and a user signed in on it.
     */
    public static final class AppProcess extends ExternalResource {
        private final boolean signedIn;
        public GatewayServer gateway;

        public AppProcess(boolean signedIn) {
            this.signedIn = signedIn;
        }

        @Override
        protected void before() throws Throwable {
            resetSingletons();
            installProviders();
            if (signedIn) {
                gateway = GatewayServer.start(0);
                signIn(RuntimeEnvironment.getApplication(), gateway.getBaseUrl());
            }
        }

        @Override
        protected void after() {
            if (gateway != null) {
                gateway.stop();
            }
            try {
                endProcess();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The server JSON (QR text) that points the app at a gateway. */
    public static String serverJson(String gatewayUrl) {
        return "{\"ci\":\"ra-client\",\"cs\":\"ra-secret\",\"iu\":\"" + gatewayUrl + "\","
                + "\"pu\":\"https://127.0.0.1/sso\",\"oa\":\"/authorize\",\"ot\":\"/token\",\"or\":\"/revoke\","
                + "\"ru\":\"com.branerix.LN.ResourceAssignments://oidc_callback\",\"ti\":\"TENANT\",\"ev\":\"MT\",\"v\":\"2\"}";
    }

    /** The app's singletons outlive one test in Robolectric's class loader: each test starts them anew. */
    public static void resetSingletons() throws Exception {
        String[][] singletons = {
                {"com.branerix.ln.resourceassignments.sharedpreferences.SharedValues", "instance"},
                {"com.branerix.ln.resourceassignments.network.XMLParser", "xmlParser"},
                {"com.branerix.ln.resourceassignments.mdm.RestrictionManagerSingleton", "mRestrictionManagerSingleton"},
                {"com.branerix.ln.resourceassignments.AnalyticsService", "analyticsService"},
                {"com.branerix.ln.resourceassignments.properties.RequestProperties", "requestProperties"},
                {"com.branerix.ln.resourceassignments.datasharing.HoursOpenHelper", "hoursOpenHelper"}};
        for (String[] singleton : singletons) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // The libraries' own: androidx.startup runs its initializers once per instance,
        // FirebaseApp would keep the first test's application and FileProvider its files directory.
        Field startup = AppInitializer.class.getDeclaredField("sInstance");
        startup.setAccessible(true);
        startup.set(null, null);
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        FirebaseApp.clearInstancesForTest();
    }

    /**
     * Call in @After. ProcessLifecycleOwner is static: left started, the next test's RAApplication
     * would get ON_START before any activity exists. Back to "no activity started", as in a new process.
     */
    public static void endProcess() throws Exception {
        MDMConstants.ROOTED = null;
        ProcessLifecycleOwner.get().getLifecycle().removeObserver((LifecycleObserver) RuntimeEnvironment.getApplication());
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        for (String counter : new String[]{"startedCounter", "resumedCounter"}) {
            setField(owner, counter, 0);
        }
        setField(owner, "pauseSent", true);
        setField(owner, "stopSent", true);
        ((LifecycleRegistry) owner.getLifecycle()).setCurrentState(Lifecycle.State.CREATED);
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** What Android does before the app's first screen: it installs the manifest's content providers. */
    public static void installProviders() {
        Robolectric.setupContentProvider(InitializationProvider.class, "com.branerix.ln.resourceassignments.androidx-startup");
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.branerix.ln.resourceassignments.firebaseinitprovider");
        Robolectric.setupContentProvider(SharingToHoursProvider.class, "com.branerix.LN.ResourceAssignments.content.provider");
    }

    /** A saved current server that points at the gateway, and a stored token: a signed-in user. */
    public static void signIn(Context context, String gatewayUrl) {
        SettingsUtil.setServerDataInPreferences(context, SettingsUtil.parseJSONServerData(serverJson(gatewayUrl)));
        SharedValues.getInstance(context).saveToken("access-token", "refresh-token", "3600");
    }

    /** Runs the main looper until the condition holds; network answers arrive from other threads. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
