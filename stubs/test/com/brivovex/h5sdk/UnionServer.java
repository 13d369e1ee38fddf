/*
 * Stand-in for the union server, run on 127.0.0.1 by the start and the tests (JDK's HttpServer).
 * POST /oauth/game-client-url checks sign = md5(sign key + jh_app_id + sdk_version + time_stamp) with its own copy of
 * the key and answers {"ret":1,"content":<game address>}, or ret 0 on a bad sign.
 * GET /pay/check-order?order_sn= answers {"ret":1,"content":1} for an order that markPaid named, else content 0.
 * client() gives an OkHttpClient that sends the app's requests, addresses unchanged in the code, to this server.
 */
package com.brivovex.h5sdk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;

public class UnionServer {
    private static final String SIGN_KEY = "h5-shell-sign-key";
    private final Set<String> paidOrders = ConcurrentHashMap.newKeySet();
    private final HttpServer server;

    public UnionServer(final String gameAddress) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/oauth/game-client-url", exchange -> {
            Map<String, String> p = params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String sign = md5(SIGN_KEY + p.get("jh_app_id") + p.get("sdk_version") + p.get("time_stamp"));
            answer(exchange, sign.equals(p.get("sign")) ? "{\"ret\":1,\"content\":\"" + gameAddress + "\"}" : "{\"ret\":0,\"content\":\"sign error\"}");
        });
        server.createContext("/pay/check-order", exchange -> {
            String order = params(exchange.getRequestURI().getRawQuery()).get("order_sn");
            answer(exchange, "{\"ret\":1,\"content\":" + (paidOrders.contains(order) ? 1 : 0) + "}");
        });
        server.start();
    }

    public void markPaid(String order) {
        paidOrders.add(order);
    }

    public OkHttpClient client() {
        final int port = server.getAddress().getPort();
        return new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .url(chain.request().url().newBuilder().scheme("http").host("127.0.0.1").port(port).build()).build())).build();
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> params(String form) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : form == null ? new String[0] : form.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return map;
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
