/*
 * Stand-in for the app's web service (https://service.example/) and its logo host
 * (https://app.schoolapp.example/), which can't be had here: a small HTTP server on 127.0.0.1.
 * Accounts, their notice counts and extra buttons come from accounts.json beside this file, the
 * custom logo from logo.png; sessions and push tokens live in memory.
 */
package com.example.service;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class WebServiceStub {

    private static final Path DIR = Path.of("stubs", "service");
    private static final byte[] EMPTY = "{}".getBytes(StandardCharsets.UTF_8);
    private static WebServiceStub running;

    static class Account {
        String email;
        String password;
        Map<String, String> notices;
        List<Map<String, String>> buttons;
    }

    record Session(Account account, String device) {}

    private final HttpServer server;
    private final List<Account> accounts;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** The push token stored for each account's email. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();

    /** Starts the server once for the whole process and hands back the running one. */
    public static synchronized WebServiceStub start() throws IOException {
        if (running == null) {
            running = new WebServiceStub();
        }
        return running;
    }

    private WebServiceStub() throws IOException {
        accounts = new Gson().fromJson(Files.readString(DIR.resolve("accounts.json")),
                new TypeToken<List<Account>>() {}.getType());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = form(exchange);
        Session session = sessions.get(cookie(exchange, "session"));
        if (path.equals("/get-logo.php")) {
            send(exchange, 200, "image/png", Files.readAllBytes(DIR.resolve("logo.png")));
        } else if (path.equals("/") && "login".equals(form.get("action"))) {
            login(exchange, form);
        } else if (path.equals("/") && "logout".equals(form.get("action"))) {
            sessions.values().removeIf(s -> s.device().equals(form.get("device")));
            send(exchange, 200, "application/json", EMPTY);
        } else if (session == null) {
            send(exchange, 401, "application/json", EMPTY);
        } else if (path.equals("/is-authenticated.php")) {
            send(exchange, 200, "application/json", EMPTY);
        } else if (path.equals("/get-homescreen-vars.php")) {
            json(exchange, Map.of("notices", session.account().notices));
        } else if (path.equals("/endpoints/get-3rd-party.php")) {
            json(exchange, session.account().buttons);
        } else if (path.equals("/push/token-register-android.php") && form.containsKey("token")) {
            tokens.put(session.account().email, form.get("token"));
            send(exchange, 200, "application/json", EMPTY);
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void login(HttpExchange exchange, Map<String, String> form) throws IOException {
        for (Account account : accounts) {
            if (account.email.equals(form.get("email")) && account.password.equals(form.get("password"))) {
                String id = UUID.randomUUID().toString();
                sessions.put(id, new Session(account, form.get("device")));
                exchange.getResponseHeaders().add("Set-Cookie", "session=" + id + "; Path=/; HttpOnly");
                send(exchange, 200, "application/json", EMPTY);
                return;
            }
        }
        send(exchange, 401, "application/json", EMPTY);
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) {
                form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String cookie(HttpExchange exchange, String name) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String pair : header.split(";")) {
                String[] parts = pair.trim().split("=", 2);
                if (parts.length == 2 && parts[0].equals(name)) {
                    return parts[1];
                }
            }
        }
        return "";
    }

    private static void json(HttpExchange exchange, Object value) throws IOException {
        send(exchange, 200, "application/json", new Gson().toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.getResponseHeaders().add("Cache-Control", "no-store");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
