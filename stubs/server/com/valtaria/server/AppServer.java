package com.valtaria.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's own server (a game's server, not rebuilt here): a small HTTP server on
 * 127.0.0.1, on a free port, that keeps its users in memory.
 * POST /user/user/login gives back the user whose userId the request carries, or makes a new one;
 * POST /user/user/close removes the user the request names; GET /avatar/... is a solid PNG;
 * GET /article/1 and /article/2 are the privacy policy and the user agreement.
 */
public class AppServer {
    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    private static final String[] ARTICLES = {
            "<h3>隐私政策</h3><p>我们只保存提供服务所需的帐号信息：用户编号、昵称和头像。注销帐号即删除这些信息。</p>",
            "<h3>用户协议</h3><p>使用本应用即表示您同意本协议。请合理安排游戏时间。</p>"};

    private final HttpServer server;
    private final Map<Long, User> users = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong(10000);

    static class User {
        long id;
        String nickname;
        String avatar;
        Date createDate;
    }

    public AppServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/user/user/login", exchange -> {
            Long userId = userId(exchange);
            User user = userId == null ? null : users.get(userId);
            if (user == null) {
                user = new User();
                user.id = nextId.incrementAndGet();
                user.nickname = "玩家" + user.id;
                user.avatar = url() + "/avatar/" + user.id + ".png";
                user.createDate = new Date();
                users.put(user.id, user);
            }
            answer(exchange, 0, "ok", user);
        });
        server.createContext("/user/user/close", exchange -> {
            Long userId = userId(exchange);
            if (userId != null && users.remove(userId) != null) {
                answer(exchange, 0, "ok", null);
            } else {
                answer(exchange, 1, "用户不存在", null);
            }
        });
        server.createContext("/avatar/", exchange -> send(exchange, 200, "image/png", avatarPng()));
        server.createContext("/article/", exchange -> {
            String id = exchange.getRequestURI().getPath().substring("/article/".length());
            if (id.equals("1") || id.equals("2")) {
                send(exchange, 200, "text/html; charset=UTF-8", ARTICLES[Integer.parseInt(id) - 1].getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static Long userId(HttpExchange exchange) throws IOException {
        JsonObject body = GSON.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        return body != null && body.has("userId") ? body.get("userId").getAsLong() : null;
    }

    private static void answer(HttpExchange exchange, int code, String msg, Object data) throws IOException {
        Map<String, Object> res = new HashMap<>();
        res.put("code", code);
        res.put("msg", msg);
        res.put("data", data);
        send(exchange, 200, "application/json; charset=UTF-8", GSON.toJson(res).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A 64x64 PNG of one orange colour. */
    private static byte[] avatarPng() throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, 0xFF8F00);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
