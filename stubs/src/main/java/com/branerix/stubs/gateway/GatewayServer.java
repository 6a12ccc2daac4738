/*
 * Stand-in for the ERP web-service gateway the app calls (the server JSON's "iu"), which cannot be
 * had here. It listens on 127.0.0.1 only and answers, for any tenant path segment:
 *   GET  <iu>/<ti>/Mingle/SocialService.Svc/User/Detail
 *   GET  <iu>/<ti>/ifsservice/usermgt/v2/users/me
 *   POST <iu>/<ti>/LN/c4ws/services/ResourceAssignment_WT | Company | EmployeeGpsData  (SOAP)
 * from the data of ErpData. A missing or empty bearer token gets 401; a SOAP fault gets 500.
 * Tests start it in-process with start(0); the README starts it with main.
 */
package com.branerix.stubs.gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class GatewayServer {

    private static final String SERVICES = "/LN/c4ws/services/";

    private final HttpServer server;
    private final ErpData data;

    private GatewayServer(HttpServer server, ErpData data) {
        this.server = server;
        this.data = data;
    }

    /** Port 0 takes a free port. Every started server has its own fresh copy of the data. */
    public static GatewayServer start(int port) throws IOException {
        ErpData data;
        try (InputStream in = GatewayServer.class.getResourceAsStream("/gateway/gateway-data.xml")) {
            if (in == null) throw new IOException("gateway/gateway-data.xml is not on the class path");
            data = new ErpData(in);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Cannot read gateway/gateway-data.xml", e);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        GatewayServer gateway = new GatewayServer(http, data);
        http.createContext("/", gateway::handle);
        http.start();
        return gateway;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Bearer ") || auth.substring(7).trim().isEmpty()) {
                send(exchange, 401, "text/plain", "Unauthorized: a bearer token is required");
                return;
            }
            // "/<tenant>/<path>": any tenant is accepted, the data is per company.
            String path = exchange.getRequestURI().getPath();
            int slash = path.indexOf('/', 1);
            String rest = slash > 1 ? path.substring(slash) : "";
            boolean get = exchange.getRequestMethod().equals("GET");
            if (rest.equals("/Mingle/SocialService.Svc/User/Detail") && get) {
                send(exchange, 200, "application/json", data.userDetail());
            } else if (rest.equals("/ifsservice/usermgt/v2/users/me") && get) {
                send(exchange, 200, "application/json", data.usersMe());
            } else if (rest.startsWith(SERVICES) && exchange.getRequestMethod().equals("POST")) {
                String service = rest.substring(SERVICES.length());
                if (!service.equals("ResourceAssignment_WT") && !service.equals("Company") && !service.equals("EmployeeGpsData")) {
                    send(exchange, 404, "text/plain", "No service " + service);
                    return;
                }
                try {
                    send(exchange, 200, "text/xml", data.soap(service, body));
                } catch (ErpData.Fault fault) {
                    send(exchange, 500, "text/xml", ErpData.fault(fault.getMessage()));
                }
            } else {
                send(exchange, 404, "text/plain", "Not found: " + exchange.getRequestMethod() + " " + path);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/xml", ErpData.fault("Internal error: " + e));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Port from args[0], else -Dgateway.port, else 8089. Runs until the process is killed. */
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("gateway.port", "8089"));
        GatewayServer gateway = start(port);
        System.out.println("Gateway stand-in listening on " + gateway.getBaseUrl());
        System.out.println("Server JSON (paste as the QR code text):");
        System.out.println("{\"ci\":\"ra-gateway-stub\",\"cs\":\"stub-secret\",\"iu\":\"" + gateway.getBaseUrl()
                + "\",\"pu\":\"https://localhost/stub-sso/\",\"oa\":\"as/authorization.oauth2\",\"ot\":\"as/token.oauth2\","
                + "\"or\":\"as/revoke_token.oauth2\",\"ru\":\"com.branerix.LN.ResourceAssignments://oidc_callback\","
                + "\"ti\":\"STUB_TST\",\"ev\":\"STUB\",\"v\":\"2.0\"}");
    }
}
