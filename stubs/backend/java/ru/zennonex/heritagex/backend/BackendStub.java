// Stand-in for the HeritageX backend, which can't be had here: a small working replacement of the
// server that ApiService calls, on this machine's loopback address, with in-memory state. Places,
// tariffs, promocodes and the offer come from data.json beside it. The language model's recognition
// (guess), speech synthesis (tts) and the payment service are plain stand-ins: see their methods.
package ru.zennonex.heritagex.backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.InetAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import ru.zennonex.heritagex.app.network.ApiClient;

public class BackendStub {

    private static final Gson GSON = new Gson();
    private static final DateTimeFormatter DISPLAY =
            DateTimeFormatter.ofPattern("dd.MM.yyyy").withZone(ZoneOffset.UTC);
    private static BackendStub running;

    private final String baseUrl;
    private final Map<String, Object> data;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Payment> payments = new HashMap<>();
    private final Set<String> spokenTexts = new HashSet<>();
    private Duration clockOffset = Duration.ZERO;
    private boolean down;

    private static class Account {
        long id;
        String accountId;
        String language;
        final Map<String, Object> extraSettings = new LinkedHashMap<>();
        final List<Grant> grants = new ArrayList<>();
        final Set<String> usedCodes = new HashSet<>();
    }

    /** Access from a tariff or a promocode: from start to end (null: no end), with a quota or none. */
    private static class Grant {
        String tariffName;
        Instant start;
        Instant end;
        Integer requests;
        int used;

        boolean current(Instant now) {
            return !start.isAfter(now) && (end == null || now.isBefore(end));
        }
    }

    private static class Payment {
        String id;
        Account account;
        Map<String, Object> tariff;
        boolean paid;
        boolean granted;
    }

    private static class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    /**
     * Starts the stand-in once per class loader where ApiClient's setting points, on the loopback
     * address.
     */
    public static synchronized BackendStub start() throws IOException {
        if (running == null) {
            running = new BackendStub(System.getProperty(ApiClient.BASE_URL_SETTING, ApiClient.DEFAULT_BASE_URL));
        }
        return running;
    }

    private BackendStub(String baseUrl) throws IOException {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        try (InputStreamReader in = new InputStreamReader(
                BackendStub.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(in, new TypeToken<Map<String, Object>>() {}.getType());
        }
        URI uri = URI.create(this.baseUrl);
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), uri.getPort()), 0);
        server.createContext(uri.getPath(), exchange -> handle(exchange, uri.getPath()));
        server.start();
    }

    private void handle(HttpExchange exchange, String basePath) throws IOException {
        Reply reply;
        try {
            String[] path = exchange.getRequestURI().getPath().substring(basePath.length()).split("/");
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, Object> body = text.isEmpty() ? new HashMap<>()
                    : GSON.fromJson(text, new TypeToken<Map<String, Object>>() {}.getType());
            synchronized (this) {
                reply = route(exchange.getRequestMethod() + " " + path[0], path, query(exchange.getRequestURI()), body);
            }
        } catch (RuntimeException e) {
            reply = json(400, Map.of("detail", String.valueOf(e.getMessage())));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(String route, String[] path, Map<String, String> query, Map<String, Object> body) {
        if (down) return json(503, Map.of("detail", "unavailable"));
        int depth = path.length;
        switch (route) {
            case "POST accounts":
                return createAccount(body);
            case "GET accounts":
            case "PUT accounts": {
                Account account = accounts.get(path.length > 1 ? path[1] : "");
                if (account == null) return json(404, Map.of("detail", "account not found"));
                if (depth == 2 && route.startsWith("GET")) return json(200, accountJson(account, false));
                if (depth == 3 && path[2].equals("access") && route.startsWith("GET")) return json(200, access(account));
                if (depth == 3 && path[2].equals("settings") && route.startsWith("PUT")) return updateSettings(account, body);
                break;
            }
            case "GET content":
                if (depth == 3 && path[1].equals("offer")) {
                    Object offer = map(data.get("offer")).get(path[2]);
                    return offer == null ? json(404, Map.of("detail", "no offer in this language"))
                            : new Reply(200, "text/plain; charset=utf-8", offer.toString().getBytes(StandardCharsets.UTF_8));
                }
                break;
            case "POST gpt":
                return gptRequest(body);
            case "POST tts":
                return tts(body);
            case "GET tariffs":
                return tariffs(query.getOrDefault("language", "ru"));
            case "POST payments":
                if (depth == 1) return createPayment(body);
                if (depth == 3 && path[2].equals("check")) return checkPayment(path[1]);
                break;
            case "GET payments":
                if (depth == 2 && payments.containsKey(path[1])) return json(200, paymentJson(payments.get(path[1])));
                return json(404, Map.of("detail", "payment not found"));
            case "POST promocodes":
                return redeem(body);
            case "GET pay":
                return paymentPage(path);
            case "GET images":
                return placeImage(path[depth - 1].replace(".png", ""));
            default:
        }
        return json(404, Map.of("detail", "not found"));
    }

    // ---- accounts, settings and access ----

    private Reply createAccount(Map<String, Object> body) {
        String accountId = str(body.get("account_id"));
        if (accountId == null || accountId.isEmpty()) return json(400, Map.of("detail", "account_id is required"));
        Account account = accounts.get(accountId);
        boolean created = account == null;
        if (created) {
            account = new Account();
            account.id = accounts.size() + 1;
            account.accountId = accountId;
            account.language = body.get("language") != null ? str(body.get("language")) : "ru";
            account.extraSettings.put("api_provider", "openai");
            Map<String, Object> free = tariffs().stream()
                    .filter(t -> Boolean.TRUE.equals(t.get("is_free"))).findFirst().orElseThrow();
            grant(account, free, name(free, account.language), now());
            accounts.put(accountId, account);
        }
        return json(200, accountJson(account, created));
    }

    private Map<String, Object> accountJson(Account account, boolean created) {
        Map<String, Object> settings = new LinkedHashMap<>();
        settings.put("language", account.language);
        settings.put("extra_settings", account.extraSettings);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", account.id);
        json.put("account_id", account.accountId);
        json.put("language", account.language);
        json.put("created", created);
        json.put("access", access(account));
        json.put("settings", settings);
        return json;
    }

    private Reply updateSettings(Account account, Map<String, Object> body) {
        Map<String, Object> extra = map(body.get("extra_settings"));
        Object provider = extra.get("api_provider");
        if (provider != null && !List.of("openai", "deepseek").contains(provider)) {
            return json(400, Map.of("detail", "unknown api_provider"));
        }
        if (body.get("language") != null) account.language = str(body.get("language"));
        account.extraSettings.putAll(extra);
        return json(200, accountJson(account, false));
    }

    private void grant(Account account, Map<String, Object> terms, String tariffName, Instant start) {
        Grant grant = new Grant();
        grant.tariffName = tariffName;
        grant.start = start;
        grant.end = terms.get("days") == null ? null : start.plus(num(terms.get("days")), ChronoUnit.DAYS);
        grant.requests = terms.get("requests") == null ? null : num(terms.get("requests"));
        account.grants.add(grant);
    }

    private List<Grant> currentGrants(Account account) {
        Instant now = now();
        List<Grant> current = new ArrayList<>();
        for (Grant grant : account.grants) {
            if (grant.current(now)) current.add(grant);
        }
        return current;
    }

    /** AccessInfo as the app reads it, computed from the account's grants at this moment. */
    private Map<String, Object> access(Account account) {
        List<Grant> current = currentGrants(account);
        Map<String, Object> access = new LinkedHashMap<>();
        access.put("active", !current.isEmpty());
        access.put("unlimited", false);
        access.put("quota_exhausted", false);
        if (current.isEmpty()) {
            Instant now = now();
            account.grants.stream().filter(g -> g.start.isAfter(now)).min(Comparator.comparing(g -> g.start))
                    .ifPresent(next -> {
                        access.put("next_start_display", DISPLAY.format(next.start));
                        access.put("tariff_name", next.tariffName);
                    });
            return access;
        }
        Grant open = current.stream().filter(g -> g.requests == null)
                .max(Comparator.comparing(g -> g.end == null ? Instant.MAX : g.end)).orElse(null);
        if (open != null) {
            access.put("unlimited", open.end == null);
            access.put("until_display", open.end == null ? null : DISPLAY.format(open.end));
            access.put("tariff_name", open.tariffName);
            return access;
        }
        int left = 0;
        int total = 0;
        Grant last = current.get(current.size() - 1);
        for (Grant grant : current) {
            left += grant.requests - grant.used;
            total += grant.requests;
            if (grant.end.isAfter(last.end)) last = grant;
        }
        access.put("until_display", DISPLAY.format(last.end));
        access.put("tariff_name", last.tariffName);
        access.put("requests_left", left);
        access.put("requests_total", total);
        access.put("quota_exhausted", left <= 0);
        return access;
    }

    /** Spends one request of the quota that ends first, unless an access without quota is current. */
    private boolean spendRequest(Account account) {
        List<Grant> current = currentGrants(account);
        if (current.stream().anyMatch(g -> g.requests == null)) return true;
        Grant quota = current.stream().filter(g -> g.used < g.requests).min(Comparator.comparing(g -> g.end)).orElse(null);
        if (quota == null) return false;
        quota.used++;
        return true;
    }

    // ---- gpt/request and tts/request ----

    private Reply gptRequest(Map<String, Object> body) {
        long started = System.currentTimeMillis();
        Account account = accounts.get(str(body.get("account_id")));
        if (account == null) return json(404, Map.of("detail", "account not found"));
        if (!spendRequest(account)) return json(402, Map.of("detail", "payment required"));
        Map<String, Object> answer = answer(body);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("success", answer != null);
        reply.put("response_text", answer == null ? null : text(answer));
        reply.put("response_data", answer == null ? new HashMap<>() : answer);
        reply.put("from_cache", false);
        reply.put("processing_time_ms", System.currentTimeMillis() - started);
        return json(200, reply);
    }

    /** The response_data of a request, or null when it has no answer. */
    private Map<String, Object> answer(Map<String, Object> body) {
        String type = String.valueOf(body.get("request_type"));
        Map<String, Object> payload = map(body.get("payload"));
        switch (type) {
            case "guess":
                return guess(str(body.get("image_url")));
            case "lookup":
            case "location":
                return lookup(str(payload.get("location")), type.equals("lookup"));
            default:
                return category(type, payload);
        }
    }

    /**
     * Stand-in for the language model's recognition: the place whose key colour is nearest the mean
     * colour of the image, with a probability that falls with that distance.
     */
    private Map<String, Object> guess(String imageUrl) {
        if (imageUrl == null || !imageUrl.startsWith("data:image") || !imageUrl.contains(",")) return null;
        BufferedImage image;
        try {
            image = ImageIO.read(new ByteArrayInputStream(
                    Base64.getMimeDecoder().decode(imageUrl.substring(imageUrl.indexOf(',') + 1))));
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
        if (image == null) return null;
        long[] sum = new long[3];
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                Color c = new Color(image.getRGB(x, y));
                sum[0] += c.getRed();
                sum[1] += c.getGreen();
                sum[2] += c.getBlue();
            }
        }
        double pixels = (double) image.getWidth() * image.getHeight();
        Map<String, Object> best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Map<String, Object> place : places()) {
            Color key = Color.decode(str(place.get("key_colour")));
            double distance = Math.sqrt(Math.pow(sum[0] / pixels - key.getRed(), 2)
                    + Math.pow(sum[1] / pixels - key.getGreen(), 2) + Math.pow(sum[2] / pixels - key.getBlue(), 2));
            if (distance < bestDistance) {
                bestDistance = distance;
                best = place;
            }
        }
        Map<String, Object> answer = placeJson(best);
        // 0 at the key colour gives 100; 60 or more gives 50 or less.
        answer.put("probability", Math.max(0, Math.round(100 - bestDistance * 5 / 6)));
        return answer;
    }

    /**
     * Places whose name, city or country holds every comma-separated part of the text. A lookup
     * answers no match with probability 0 and several with the candidates; a location request
     * answers no match with null.
     */
    private Map<String, Object> lookup(String text, boolean lookup) {
        String query = text == null ? "" : text.toLowerCase(Locale.ROOT);
        List<Map<String, Object>> matches = new ArrayList<>();
        for (Map<String, Object> place : query.isBlank() ? List.<Map<String, Object>>of() : places()) {
            boolean all = true;
            for (String part : query.split(",")) {
                String p = part.trim();
                all &= p.isEmpty() || lower(place, "name").contains(p) || lower(place, "city").contains(p)
                        || lower(place, "country").contains(p);
            }
            if (all) matches.add(place);
        }
        if (matches.isEmpty()) {
            return lookup ? new LinkedHashMap<>(Map.of("probability", 0)) : null;
        }
        Map<String, Object> best = matches.stream()
                .filter(p -> query.contains(lower(p, "name"))).findFirst().orElse(matches.get(0));
        Map<String, Object> answer = placeJson(best);
        answer.put("probability", matches.size() == 1 ? 95 : 70);
        if (lookup && matches.size() > 1) {
            List<Map<String, Object>> candidates = new ArrayList<>();
            for (Map<String, Object> place : matches) {
                candidates.add(Map.of("name", place.get("name"), "city", place.get("city"), "country", place.get("country")));
            }
            answer.put("candidates", candidates);
        }
        return answer;
    }

    /**
     * A guide category of the place, or of the point of interest, named in the payload. A point of
     * interest has its own history; its other categories are its place's.
     */
    private Map<String, Object> category(String type, Map<String, Object> payload) {
        String name = str(payload.get("name"));
        Map<String, Object> place = null;
        Map<String, Object> poi = null;
        for (Map<String, Object> candidate : places()) {
            if (str(candidate.get("name")).equalsIgnoreCase(name)) place = candidate;
            for (Map<String, Object> item : list(candidate.get("pois"))) {
                if (place == null && str(item.get("name")).equalsIgnoreCase(name)) {
                    poi = item;
                    place = candidate;
                }
            }
        }
        if (place == null) return null;
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("name", type.equals("history") && poi != null ? poi.get("name") : place.get("name"));
        answer.put("city", place.get("city"));
        answer.put("country", place.get("country"));
        switch (type) {
            case "guide":
                answer.put("guide", place.get("guide"));
                return answer;
            case "history":
                answer.put("history_string", (poi != null ? poi : place).get("history"));
                return answer;
            case "legends": {
                List<?> legends = (List<?>) place.get("legends");
                int offset = Math.min(Math.max(0, payload.get("legends_offset") == null ? 0
                        : num(payload.get("legends_offset"))), legends.size());
                int end = Math.min(offset + 3, legends.size());
                answer.put("legends_string", String.join("<br/><br/>", legends.subList(offset, end).stream()
                        .map(String::valueOf).toArray(String[]::new)));
                answer.put("offset", offset);
                answer.put("has_more", end < legends.size());
                return answer;
            }
            case "nature":
                answer.put("nature_string", place.get("nature"));
                return answer;
            case "eat":
                answer.put("dining_array", place.get("dining"));
                return answer;
            case "poi": {
                List<Map<String, Object>> items = new ArrayList<>();
                for (Map<String, Object> item : list(place.get("pois"))) {
                    Map<String, Object> shown = new LinkedHashMap<>(item);
                    shown.remove("history");
                    items.add(shown);
                }
                answer.put("poi_array", items);
                return answer;
            }
            default:
                return null;
        }
    }

    /**
     * Stand-in for speech synthesis: the first request for a text answers 202, a later one a WAV
     * file made from that text, 20 ms of tone per character, the pitch following the character.
     */
    private Reply tts(Map<String, Object> body) {
        Account account = accounts.get(str(body.get("account_id")));
        if (account == null) return json(404, Map.of("detail", "account not found"));
        if (currentGrants(account).isEmpty()) return json(402, Map.of("detail", "payment required"));
        Map<String, Object> answer = answer(body);
        if (answer == null) return json(404, Map.of("detail", "nothing to read"));
        String text = text(answer);
        if (spokenTexts.add(text)) return json(202, Map.of("status", "processing"));
        int rate = 8000;
        int perChar = rate / 50;
        ByteBuffer wav = ByteBuffer.allocate(44 + text.length() * perChar * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(wav.capacity() - 8)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(text.length() * perChar * 2);
        for (int i = 0; i < text.length(); i++) {
            double hertz = 200 + (text.charAt(i) % 40) * 15;
            for (int s = 0; s < perChar; s++) {
                wav.putShort((short) (6000 * Math.sin(2 * Math.PI * hertz * s / rate)));
            }
        }
        return new Reply(200, "audio/wav", wav.array());
    }

    /** The text shown for an answer: its strings, and the names and descriptions of its items. */
    private static String text(Map<String, Object> answer) {
        StringBuilder text = new StringBuilder();
        for (String key : List.of("guide", "history_string", "legends_string", "nature_string", "dining_array", "poi_array")) {
            Object value = answer.get(key);
            if (value instanceof String) text.append(value).append('\n');
            for (Map<String, Object> item : list(value)) {
                text.append(item.get("name")).append(": ").append(item.get("description")).append('\n');
            }
        }
        return text.toString().trim();
    }

    // ---- tariffs, payments and promocodes ----

    private Reply tariffs(String language) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> tariff : tariffs()) {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("id", num(tariff.get("id")));
            json.put("name", name(tariff, language));
            json.put("price", tariff.get("price"));
            json.put("price_text", tariff.get("price_text"));
            json.put("duration_text", localized(tariff.get("duration_text"), language));
            json.put("requests_text", localized(tariff.get("requests_text"), language));
            json.put("is_free", tariff.get("is_free"));
            list.add(json);
        }
        return json(200, Map.of("tariffs", list));
    }

    private Reply createPayment(Map<String, Object> body) {
        Account account = accounts.get(str(body.get("account_id")));
        if (account == null) return json(404, Map.of("detail", "account not found"));
        Map<String, Object> tariff = tariffs().stream()
                .filter(t -> body.get("tariff_id") != null && num(t.get("id")) == num(body.get("tariff_id")))
                .findFirst().orElse(null);
        if (tariff == null || Boolean.TRUE.equals(tariff.get("is_free"))) {
            return json(400, Map.of("detail", "this tariff can't be bought"));
        }
        Payment payment = new Payment();
        payment.id = "pay-" + (payments.size() + 1);
        payment.account = account;
        payment.tariff = tariff;
        payments.put(payment.id, payment);
        return json(200, paymentJson(payment));
    }

    /** The payment's state; a paid one grants its tariff at its first check. */
    private Reply checkPayment(String paymentId) {
        Payment payment = payments.get(paymentId);
        if (payment == null) return json(404, Map.of("detail", "payment not found"));
        if (payment.paid && !payment.granted) {
            payment.granted = true;
            grant(payment.account, payment.tariff, name(payment.tariff, payment.account.language), now());
        }
        Map<String, Object> json = paymentJson(payment);
        json.put("access", access(payment.account));
        return json(200, json);
    }

    private Map<String, Object> paymentJson(Payment payment) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("payment_id", payment.id);
        json.put("status", payment.paid ? "succeeded" : "pending");
        json.put("paid", payment.paid);
        json.put("amount", payment.tariff.get("price"));
        json.put("amount_text", payment.tariff.get("price_text") + " ₽");
        json.put("tariff_name", name(payment.tariff, payment.account.language));
        json.put("payment_url", baseUrl + "pay/" + payment.id);
        json.put("success_url", baseUrl + "pay/" + payment.id + "/success");
        return json;
    }

    /**
     * The payment service is a billing stand-in: it takes no payment and leaves every payment
     * unpaid, unless a test calls this.
     */
    public synchronized void markPaid(String paymentId) {
        payments.get(paymentId).paid = true;
    }

    /** For tests: moves this server's clock on, so that access ends or starts as it would later. */
    public synchronized void advanceClock(Duration duration) {
        clockOffset = clockOffset.plus(duration);
    }

    /** For tests: while down, every request is answered 503, as by a server that fails. */
    public synchronized void setDown(boolean down) {
        this.down = down;
    }

    private Instant now() {
        return Instant.now().plus(clockOffset);
    }

    private Reply paymentPage(String[] path) {
        Payment payment = payments.get(path.length > 1 ? path[1] : "");
        if (payment == null) return json(404, Map.of("detail", "payment not found"));
        String html = path.length > 2
                ? "<html><body><p>Возврат в приложение…</p></body></html>"
                : "<html><body><h1>" + name(payment.tariff, payment.account.language) + "</h1><p>"
                        + payment.tariff.get("price_text") + " ₽</p><p>Платёжный сервис здесь — заглушка: оплата не"
                        + " принимается.</p><p><a href=\"" + paymentJson(payment).get("success_url")
                        + "\">Вернуться в приложение</a></p></body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private Reply redeem(Map<String, Object> body) {
        Account account = accounts.get(str(body.get("account_id")));
        if (account == null) return json(404, Map.of("detail", "account not found"));
        String code = String.valueOf(body.get("code")).trim().toUpperCase(Locale.ROOT);
        for (Map<String, Object> promocode : list(data.get("promocodes"))) {
            if (promocode.get("code").equals(code) && account.usedCodes.add(code)) {
                grant(account, promocode, str(promocode.get("tariff")),
                        now().plus(num(promocode.get("starts_in_days")), ChronoUnit.DAYS));
                return json(200, Map.of("success", true, "access", access(account)));
            }
        }
        return json(200, Map.of("success", false));
    }

    // ---- places and helpers ----

    private Map<String, Object> placeJson(Map<String, Object> place) {
        Map<String, Object> json = new LinkedHashMap<>();
        for (String key : List.of("name", "city", "country", "coordinates", "guide")) {
            json.put(key, place.get(key));
        }
        json.put("image_url", baseUrl + "images/" + place.get("id") + ".png");
        return json;
    }

    /** A plain placeholder photo of a place: its key colour. */
    private Reply placeImage(String placeId) {
        for (Map<String, Object> place : places()) {
            if (place.get("id").equals(placeId)) {
                BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
                int rgb = Color.decode(str(place.get("key_colour"))).getRGB();
                for (int y = 0; y < image.getHeight(); y++) {
                    for (int x = 0; x < image.getWidth(); x++) {
                        image.setRGB(x, y, rgb);
                    }
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                try {
                    ImageIO.write(image, "png", png);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                return new Reply(200, "image/png", png.toByteArray());
            }
        }
        return json(404, Map.of("detail", "image not found"));
    }

    private List<Map<String, Object>> places() {
        return list(data.get("places"));
    }

    private List<Map<String, Object>> tariffs() {
        return list(data.get("tariffs"));
    }

    private static String name(Map<String, Object> tariff, String language) {
        return str(localized(tariff.get("name"), language));
    }

    /** The text of the language in a map of texts by language, or the Russian one when it has none. */
    private static Object localized(Object texts, String language) {
        Map<String, Object> byLanguage = map(texts);
        return byLanguage.getOrDefault(language, byLanguage.get("ru"));
    }

    private static Map<String, String> query(URI uri) {
        Map<String, String> query = new HashMap<>();
        if (uri.getRawQuery() == null) return query;
        for (String pair : uri.getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static Reply json(int status, Object body) {
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static String str(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    private static String lower(Map<String, Object> place, String key) {
        return String.valueOf(place.get(key)).toLowerCase(Locale.ROOT);
    }

    private static int num(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : new HashMap<>();
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Object value) {
        return value instanceof List ? (List<Map<String, Object>>) value : new ArrayList<>();
    }
}
