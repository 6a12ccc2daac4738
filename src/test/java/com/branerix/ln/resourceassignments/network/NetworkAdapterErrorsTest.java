/*
 * Maps each kind of HTTP answer to the NetworkAdapter callback it triggers and the dialog it
 * shows, if any. A local HttpServer replies with whatever status and body the test puts in two
 * volatile fields. send makes a request through NetworkAdapter and waits until the proxy recorder
 * has written a callback name. It reports that name with the message of any dialog newer than the
 * last one. Other cases use the rule's gateway, a port with nothing listening, a TLS server that
 * aborts the handshake, and a missing active network.
 */
package com.branerix.ln.resourceassignments.network;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.*;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.branerix.ln.resourceassignments.R;
import com.branerix.ln.resourceassignments.TestSupport;
import com.branerix.ln.resourceassignments.activities.*;
import com.branerix.ln.resourceassignments.sharedpreferences.SharedValues;
import com.sun.net.httpserver.HttpServer;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import java.net.*;
import java.lang.reflect.Proxy;

/** NetworkAdapter per answer: the callback and the dialog. */
@RunWith(RobolectricTestRunner.class)
public class NetworkAdapterErrorsTest {

    /**
     * The rule's gateway field serves the requests sent to process.gateway below.
     */
    @Rule
    public final TestSupport.AppProcess process = new TestSupport.AppProcess(true);

    private final Context context = RuntimeEnvironment.getApplication();
    private final StringBuilder calls = new StringBuilder();
    private HttpServer server;
    /**
     * Volatile because the HttpServer handler reads status and body on its own thread while the
     * test thread sets them.
     */
    private volatile int status;
    private volatile String body;
    private SettingsActivity activity;

    /** Writes down the name of each callback. */
    private final OnNetworkResponseCallbacks recorder = (OnNetworkResponseCallbacks) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[]{OnNetworkResponseCallbacks.class}, (proxy, method, args) -> calls.append(method.getName()));

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free loopback port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // A length of -1 tells HttpServer that no body follows, which is how an empty body is
            // sent.
            exchange.sendResponseHeaders(status, body.isEmpty() ? -1 : body.length());
            exchange.getResponseBody().write(body.getBytes());
            exchange.close();
        });
        server.start();
        // SettingsActivity hosts the adapter, so dialogs and started activities can be read from
        // its shadow.
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.stop(0);
    }

    /** "callback: message of the new dialog, or -". */
    private String send(String url) throws Exception {
        // Each call uses a new adapter unless the caller passes one.
        return send(new NetworkAdapter(activity), url);
    }

    private String send(NetworkAdapter adapter, String url) throws Exception {
        // Clearing the record makes idleUntil wait for this request's callback and not an earlier
        // one.
        calls.setLength(0);
        // If the latest dialog is still this same instance afterward, no dialog was shown, which
        // is reported as "-".
        Dialog before = ShadowDialog.getLatestDialog();
        BDERequest request = new BDERequest();
        request.requestURL = url;
        request.requestBody = "<x/>";
        adapter.apiRequest(request, recorder);
        TestSupport.idleUntil(() -> calls.length() > 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return calls + ": " + (dialog == before ? "-" : ((TextView) dialog.findViewById(android.R.id.message)).getText());
    }

    /**
     * Sets the local server's reply, then posts to a Company service path on it.
     */
    private String answer(int code, String text) throws Exception {
        status = code;
        body = text;
        return send("http://127.0.0.1:" + server.getAddress().getPort() + "/T/LN/c4ws/services/Company");
    }

    /**
     * A SOAP fault envelope whose faultstring the adapter is expected to show as the error
     * message.
     */
    private static String fault(String message) {
        return "<Envelope><Body><Fault><faultstring>" + message + "</faultstring></Fault></Body></Envelope>";
    }

    private String error(int message) {
        return "onErrorCallback: " + activity.getString(message);
    }

    @Test
    public void statusCodesFaultsAndTokens() throws Exception {
        assertEquals(error(R.string.forbiddenAccess), answer(403, "Forbidden"));
        // The not-found case uses an unknown service, Nothing, on the rule's gateway instead of
        // the local server.
        assertEquals(error(R.string.serviceNotFound), send(process.gateway.getBaseUrl() + "/T/LN/c4ws/services/Nothing"));
        assertEquals(error(R.string.errorTimeout), answer(408, "Timeout"));
        assertEquals(error(R.string.internalServer), answer(500, "Error"));
        assertEquals(error(R.string.serverUnavailable), answer(503, "Unavailable"));
        assertEquals(error(R.string.errorTimeout), answer(504, "Timeout"));
        assertEquals("onNullResponse: -", answer(502, "Bad"));
        // The gateway rejects the <x/> request body, and its own message text reaches the callback
        // and the dialog.
        assertEquals("onErrorCallback: Malformed request: no SOAP Envelope with a Body", send(process.gateway.getBaseUrl() + "/T/LN/c4ws/services/Company"));
        assertEquals("onErrorCallback: Company 999 does not exist", answer(400, fault("Company 999 does not exist")));

        // A fault whose text is createManagedConnection failed shows no dialog and opens
        // CreateManagedFailedLogActivity instead.
        assertEquals("onErrorCallback: -", answer(500, fault("createManagedConnection failed")));
        assertEquals(CreateManagedFailedLogActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A plain 400 gives onNullResponse while the stored token is in place. After saveToken
        // with an empty first argument and a refresh token, the same answer gives
        // onAuthorizationFailed.
        assertEquals("onNullResponse: -", answer(400, "Bad request"));
        SharedValues.getInstance(context).saveToken("", "refresh-token", "");
        assertEquals("onAuthorizationFailed: -", answer(400, "Bad request"));

        // The gateway answers 401 to the empty token; Settings refreshes it and asks again.
        activity.findViewById(R.id.settingsActivity_companyLayout).performClick();
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(CompanyListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyBodyUntrustedServerAndNoNetwork() throws Exception {
        // An empty body gives onNullResponse even with 503, not the server-unavailable message.
        assertEquals("onNullResponse: -", answer(503, ""));

        // One adapter: a request that gets no answer after one that succeeded is no success.
        NetworkAdapter adapter = new NetworkAdapter(activity);
        status = 200;
        body = "OK";
        assertEquals("onSuccess: -", send(adapter, "http://127.0.0.1:" + server.getAddress().getPort() + "/"));
        // Binding a ServerSocket and closing it yields a port with nothing listening, so the
        // connection is refused.
        int closed;
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = free.getLocalPort();
        }
        assertEquals("onNullResponse: -", send(adapter, "http://127.0.0.1:" + closed + "/"));

        // A TLS server that fails the handshake with an alert.
        try (ServerSocket tls = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // This thread accepts the single connection that the https request makes.
            new Thread(() -> {
                try (Socket socket = tls.accept()) {
                    // It reads the client's opening bytes before replying, so the reply arrives
                    // after the client has started the handshake.
                    socket.getInputStream().read(new byte[512]);
                    socket.getOutputStream().write(new byte[]{0x15, 0x03, 0x03, 0x00, 0x02, 0x02, 0x28});
                } catch (Exception ignored) {
                }
            }).start();
            assertEquals(error(R.string.certificateIssue), send("https://127.0.0.1:" + tls.getLocalPort() + "/"));
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // With no active network the adapter reports a connection error, even though the local
        // server would answer 200.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(error(R.string.networkConnectionError), answer(200, "OK"));
    }
}
