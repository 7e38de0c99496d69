// Stand-in for the app's backend server (not available here): a JDK-only HTTP server that answers the
// splash screen's version check and login from the settings file backend.properties beside it.
// Start: java stubs/server/BackendServer.java [settings file]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    static final Properties settings = new Properties();
    static final Map<String, Integer> userIds = new HashMap<>();
    static final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws IOException {
        try (Reader in = Files.newBufferedReader(Path.of(args.length > 0 ? args[0] : "stubs/server/backend.properties"))) {
            settings.load(in);
        }
        int port = Integer.parseInt(settings.getProperty("port"));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/app/checkVersion", exchange -> answer(exchange, BackendServer::checkVersion));
        server.createContext("/app/login", exchange -> answer(exchange, BackendServer::login));
        server.start();
        System.out.println("backend stand-in listening on localhost:" + port);
    }

    /** Checks the sppid of the query against the MD5 of the body; a mismatch is answered with ret_code 0. */
    static void answer(HttpExchange exchange, Function<String, String> handler) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        Matcher sppid = Pattern.compile("(?:^|&)sppid=([^&]*)").matcher(query == null ? "" : query);
        String reply = sppid.find() && sppid.group(1).equals(md5(body))
                ? handler.apply(body) : json("ret_code", "0", "msg", "签名校验失败");
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String checkVersion(String body) {
        boolean outdated = Long.parseLong(field(body, "versioncode", "0")) < Long.parseLong(settings.getProperty("latest_version"));
        byte[] aes = new byte[16];
        random.nextBytes(aes);
        return json("ret_code", "1", "aes", Base64.getEncoder().encodeToString(aes),
                "privacyurl", settings.getProperty("privacy_url"), "agreementurl", settings.getProperty("agreement_url"),
                "aboutUsUrl", settings.getProperty("about_us_url"), "withdrawurl", settings.getProperty("withdraw_url"),
                "signPageUrl", settings.getProperty("sign_page_url"), "activeNoticeUrl", settings.getProperty("active_notice_url"),
                "isupdate", outdated ? 1 : 0, "updatemsg", settings.getProperty("update_msg"),
                "downurl", settings.getProperty("download_url"));
    }

    static synchronized String login(String body) {
        String device = field(body, "androidid", "") + "/" + field(body, "imei", "");
        Integer userId = userIds.computeIfAbsent(device, d -> userIds.size() + 1);
        boolean needLogin = "1".equals(settings.getProperty("need_login"));
        return json("ret_code", "1", "userid", userId.toString(), "needlogin", needLogin ? 1 : 0,
                "token", needLogin ? null : UUID.randomUUID().toString(),
                "jump", Integer.parseInt(settings.getProperty("jump")), "jumpurl", settings.getProperty("jump_url"),
                "noticeContent", settings.getProperty("notice_content"),
                "noticeSecondTitle", settings.getProperty("notice_second_title"),
                "countDown", Long.parseLong(settings.getProperty("count_down")));
    }

    /** A field of the request's JSON, string or number. */
    static String field(String json, String name, String missing) {
        Matcher m = Pattern.compile("\"" + name + "\":\"?([^\",}]*)").matcher(json);
        return m.find() ? m.group(1) : missing;
    }

    /** An object from name, value pairs; numbers stay bare, null values are left out. */
    static String json(Object... pairs) {
        StringBuilder out = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] == null) continue;
            if (out.length() > 1) out.append(',');
            out.append(quote(pairs[i])).append(':');
            out.append(pairs[i + 1] instanceof Number ? pairs[i + 1] : quote(pairs[i + 1]));
        }
        return out.append('}').toString();
    }

    static String quote(Object text) {
        return "\"" + text.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
