/*
 * Stand-in for the app's backend, which can't be had: the services that the app's
 * com.garreza.api requests call through POST /router (GlobalConstant.REQUEST_URL.DATA_CLIENT).
 * All data lives in memory, loaded from the seed file at start, and changes with the requests.
 */
package garreza.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

final class Backend {
    /** The codes and texts of com.garreza.api.code.GarrezaErrorCode that the services answer. */
    enum Err {
        NICK_IS_EXSITS(1, "昵称已存在"), INVALID_TOKEN(2, "令牌错误"), INVALID_USER_ID(3, "用户ID错误"),
        THIS_TAOBAO_ACCOUNT_IS_BOUND(4, "该淘宝账号已被绑定"), PARAMETER_MISSING(5, "遗漏必填参数"),
        SYSTEM_ERROR(6, "系统错误"), EMAIL_HAS_BEEN_USED(7, "邮箱已被使用"),
        INVALID_ACCOUNT_OR_PASSWORD(8, "帐户与密码不符"), INVALID_CATEGORY_ID(10, "错误的类目ID"),
        INVALID_ORDERBY(11, "错误的排序"), INVALID_CARD_ID(12, "错误的卡券ID"), INVALID_MERCHANT(13, "错误的商家昵称"),
        INVALID_MERCHANT_ID(14, "错误的商家ID"), EXCEED_MAX_COUNT(17, "库存量超出上限"), EXCEED_LIMITED(18, "淘宝账号已领取"),
        INVALID_EMAIL(22, "邮箱未注册"), THIS_SNS_IS_BOUND(24, "该账号已被绑定"), ERROR_SERVICE(26, "错误的服务"),
        USER_HAS_BOUND_SNS(27, "用户已经绑定过第三方帐号"), TARGET_IS_EXSITS(33, "目标已存在（重复提交）"),
        ILLEGAL_PARAMETER(34, "非法的参数：{p}");
        final int code;
        final String msg;
        Err(int code, String msg) { this.code = code; this.msg = msg; }
    }

    static final class Fail extends RuntimeException {
        final Err err;
        Fail(Err err) { this(err, err.msg); }
        Fail(Err err, String msg) { super(msg); this.err = err; }
    }

    static final class User {
        long id;
        String nick, email, password, token, avatar, tbNick, openKey, mobileToken, refreshToken;
        byte accountType;
        long score;
        boolean registered, taobaoBound;
        Long overtime;
        final LinkedHashSet<Long> favs = new LinkedHashSet<>(), subs = new LinkedHashSet<>();
        final List<JsonObject> exchanges = new ArrayList<>();
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    /** The pattern of GarrezaUtils.isValidEmail. */
    private static final Pattern EMAIL = Pattern.compile("^\\w.+@.+\\..+$");
    private static final byte TAOBAO = 1;

    private final String base;
    private final JsonObject seed;
    private final Map<Long, JsonObject> cards = new HashMap<>(), merchants = new HashMap<>();
    private final Map<Long, User> users = new HashMap<>();
    private final Map<String, User> openAccounts = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<JsonObject> feedbacks = new ArrayList<>();
    private long nextUserId = 1, nextExchangeId = 1;

    Backend(String base, JsonObject seed) {
        this.base = base;
        this.seed = seed;
        for (JsonObject c : list("cards")) cards.put(c.get("cardId").getAsLong(), c);
        for (JsonObject m : list("merchants")) merchants.put(m.get("merchantId").getAsLong(), m);
    }

    /** Answers one /router call: the JSON object of the response class, URLs made absolute. */
    synchronized String call(Map<String, String> p, Map<String, byte[]> files) {
        JsonObject out = new JsonObject();
        out.addProperty("errorCode", 0);
        out.addProperty("success", true);
        out.add("errorMsg", JsonNull.INSTANCE);
        try {
            serve(String.valueOf(p.get("service")).replaceFirst("^garreza_mobile_", ""), new Params(p), files, out);
        } catch (Fail f) {
            out = new JsonObject();
            out.addProperty("errorCode", f.err.code);
            out.addProperty("success", false);
            out.addProperty("errorMsg", f.getMessage());
        }
        return GSON.toJson(absolute(out.deepCopy()));
    }

    synchronized byte[] upload(String name) {
        return uploads.get(name);
    }

    /** The custom page of a banner activity: links to the newest coupons, which the app's WebView opens as card screens. */
    synchronized String promo() {
        StringBuilder html = new StringBuilder();
        cards(x -> ofType(x, (byte) 1), Comparator.comparing((JsonObject x) -> x.get("start").getAsString()).reversed()).stream().limit(5).forEach(c ->
                html.append("<p><a href=\"").append(base).append("/card/").append(c.get("cardId")).append("\">").append(c.get("cardName").getAsString()).append("</a></p>"));
        return html.toString();
    }

    /** The shop-site page of a hot item: {title, body} with its name and price, or null for an unknown id. */
    synchronized String[] item(String id) {
        return list("items").stream().filter(i -> i.get("itemId").getAsString().equals(id)).findFirst()
                .map(i -> new String[] {i.get("itemName").getAsString(), "<p>￥" + i.get("itemPrice").getAsString() + "</p>"}).orElse(null);
    }

    /** The shop-site page of a shop: {title, body} with its nick and description, or null for an unknown nick. */
    synchronized String[] shop(String nick) {
        return merchants.values().stream().filter(m -> nick.equals(m.get("nick").getAsString())).findFirst()
                .map(m -> new String[] {m.get("nick").getAsString(), "<p>" + m.get("description").getAsString() + "</p>"}).orElse(null);
    }

    private void serve(String service, Params p, Map<String, byte[]> files, JsonObject out) {
        switch (service) {
            case "register": {
                String nick = p.req("nick"), email = p.req("email"), password = p.req("password");
                checkNickAndEmail(null, nick, email);
                User u = newUser();
                u.nick = nick; u.email = email; u.password = password; u.registered = true;
                signIn(u, out);
                return;
            }
            case "login": {
                String account = p.req("account"), password = p.req("password");
                User u = users.values().stream().filter(x -> account.equals(x.nick) || account.equalsIgnoreCase(x.email))
                        .findFirst().orElseThrow(() -> new Fail(Err.INVALID_ACCOUNT_OR_PASSWORD));
                if (!password.equals(u.password)) throw new Fail(Err.INVALID_ACCOUNT_OR_PASSWORD);
                signIn(u, out);
                return;
            }
            case "open_login": {
                byte type = p.byt("openType", (byte) 0);
                String openNick = p.req("openNick");
                if (type == 0) throw new Fail(Err.PARAMETER_MISSING);
                String key = type + ":" + (p.has("openUserId") ? p.lng("openUserId") : openNick);
                User u = openAccounts.get(key);
                if (u == null) {
                    u = newUser();
                    u.accountType = type;
                    bind(u, key, type, openNick);
                }
                keepSid(u, p);
                signIn(u, out);
                return;
            }
            case "bind_sns": {
                User u = auth(p, true);
                byte type = p.byt("openType", (byte) 0);
                String openNick = p.req("openNick"), key = type + ":" + p.lng("openUserId");
                if (type == 0) throw new Fail(Err.PARAMETER_MISSING);
                User owner = openAccounts.get(key);
                if (owner != null && owner != u) throw new Fail(type == TAOBAO ? Err.THIS_TAOBAO_ACCOUNT_IS_BOUND : Err.THIS_SNS_IS_BOUND);
                if (u.openKey != null && !u.openKey.equals(key)) throw new Fail(Err.USER_HAS_BOUND_SNS);
                bind(u, key, type, openNick);
                keepSid(u, p);
                return;
            }
            case "get_user_account": {
                User u = auth(p, true);
                out.addProperty("register", u.registered);
                out.addProperty("isRegister", u.registered);
                out.addProperty("accountType", u.accountType);
                out.add("myCardIds", GSON.toJsonTree(u.exchanges.stream().map(e -> e.get("cardId").getAsLong()).collect(Collectors.toList())));
                out.add("myFavIds", GSON.toJsonTree(u.favs));
                out.add("mySubIds", GSON.toJsonTree(u.subs));
                out.addProperty("score", u.score);
                out.addProperty("taobaoBound", u.taobaoBound);
                out.addProperty("isTaobaoBound", u.taobaoBound);
                out.addProperty("tbNick", u.tbNick);
                out.addProperty("avatar", u.avatar);
                out.addProperty("nick", u.nick);
                out.addProperty("email", u.email);
                return;
            }
            case "user_update": {
                User u = auth(p, true);
                String nick = p.str("nick"), email = p.str("email"), password = p.str("password"), picUrl = p.str("picUrl");
                checkNickAndEmail(u, nick, email);
                if (nick != null) u.nick = nick;
                if (email != null) u.email = email;
                if (password != null) u.password = password;
                if (picUrl != null) u.avatar = picUrl;
                u.registered = u.nick != null && u.email != null && u.password != null;
                return;
            }
            case "upload_file": {
                byte[] data = files.get("fileData");
                if (data == null || data.length == 0) throw new Fail(Err.PARAMETER_MISSING);
                String name = (uploads.size() + 1) + ".jpg";
                uploads.put(name, data);
                out.addProperty("path", base + "/upload/" + name);
                return;
            }
            case "find_password": {
                String email = p.req("email");
                if (!EMAIL.matcher(email).find()) throw illegal("email");
                if (users.values().stream().noneMatch(x -> email.equalsIgnoreCase(x.email))) throw new Fail(Err.INVALID_EMAIL);
                return;
            }
            case "feed_back": {
                JsonObject f = new JsonObject();
                f.addProperty("feedBack", p.req("feedBack"));
                f.addProperty("contact", p.str("contact"));
                f.addProperty("comeFrom", p.str("comeFrom"));
                f.addProperty("date", Instant.now().toString());
                feedbacks.add(f);
                return;
            }
            case "check_version":
                out.add("version", seed.get("version"));
                return;
            case "get_user_sid": {
                User u = auth(p, false);
                JsonObject sid = new JsonObject();
                sid.addProperty("refreshToken", u.refreshToken);
                sid.addProperty("mobileToken", u.mobileToken);
                sid.addProperty("overtime", u.overtime);
                out.add("userSid", sid);
                return;
            }
            case "update_sid":
                keepSid(auth(p, true), p);
                return;
            case "get_message": {
                if (p.has("token")) auth(p, false);
                Instant since = p.has("lastUpdate") ? p.time("lastUpdate") : Instant.EPOCH;
                out.add("messages", array(list("messages").stream()
                        .filter(m -> Instant.parse(m.get("date").getAsString()).isAfter(since))
                        .sorted(Comparator.comparing(m -> m.get("date").getAsString()))));
                return;
            }
            case "get_category":
                out.add("categorys", seed.get("categories"));
                return;
            case "cards_query": {
                byte type = p.byt("cardType", (byte) 0);
                long category = p.lng("categoryId", 0);
                int orderBy = (int) p.lng("orderBy", 1);
                if (category != 0 && list("categories").stream().noneMatch(c -> c.get("categoryId").getAsLong() == category)) {
                    throw new Fail(Err.INVALID_CATEGORY_ID);
                }
                if (orderBy < 1 || orderBy > 3) throw new Fail(Err.INVALID_ORDERBY);
                String key = orderBy == 1 ? "start" : orderBy == 2 ? "sold" : "denomination";
                Comparator<JsonObject> order = orderBy == 1 ? Comparator.comparing((JsonObject c) -> Instant.parse(c.get(key).getAsString()))
                        : Comparator.comparingLong((JsonObject c) -> c.get(key).getAsLong());
                List<JsonObject> found = cards(c -> ofType(c, type) && (category == 0 || c.get("categoryId").getAsLong() == category),
                        order.reversed().thenComparing(c -> c.get("cardId").getAsLong()));
                out.add("briefCards", array(page(found, p.pageNo("pageNo"), p.pageSize("pageSize")).stream().map(this::brief)));
                return;
            }
            case "get_card_detail":
                out.add("cardDetail", card(p.lng("cardId")));
                return;
            case "get_recommendation_new":
            case "get_recommendation": {
                long category = p.lng("categoryId", 0), cardId = p.lng("cardId", 0);
                byte type = p.byt("cardType", (byte) 0);
                List<JsonObject> found = cards(c -> c.get("cardId").getAsLong() != cardId && ofType(c, type)
                        && (category == 0 || c.get("categoryId").getAsLong() == category), byLong("sold").reversed());
                out.add("briefCards", array(found.stream().limit(p.lng("cardCount", 4)).map(this::brief)));
                return;
            }
            case "get_merchant_card": {
                long merchantId = merchant(p.lng("merchantId")).get("merchantId").getAsLong();
                byte type = p.byt("cardType", (byte) 0);
                out.add("briefCards", array(cards(c -> c.get("merchantId").getAsLong() == merchantId && ofType(c, type),
                        byLong("cardId")).stream().limit(p.lng("cardSize", Long.MAX_VALUE)).map(this::brief)));
                return;
            }
            case "get_merchant_detail":
                out.add("merchant", merchant(p.lng("merchantId")));
                return;
            case "get_hot_items": {
                String nick = p.req("merchant");
                JsonObject m = merchants.values().stream().filter(x -> nick.equals(x.get("nick").getAsString()))
                        .findFirst().orElseThrow(() -> new Fail(Err.INVALID_MERCHANT));
                List<JsonObject> items = list("items").stream().filter(i -> i.get("merchantId").equals(m.get("merchantId")))
                        .sorted(byLong("volume").reversed()).collect(Collectors.toList());
                out.add("items", array(page(items, p.pageNo("pageNo"), p.pageSize("itemCount")).stream()));
                return;
            }
            case "get_brands": {
                List<JsonObject> brands = merchants.values().stream().sorted(byLong("merchantId")).map(m -> {
                    JsonObject b = new JsonObject();
                    b.add("merchantId", m.get("merchantId"));
                    b.add("brandName", m.get("nick"));
                    b.add("brandPicUrl", m.get("brandPicUrl"));
                    return b;
                }).collect(Collectors.toList());
                out.add("brands", array(page(brands, p.pageNo("pageNo"), p.pageSize("pageSize")).stream()));
                return;
            }
            case "search": {
                String[] words = p.req("keywords").trim().toLowerCase(Locale.ROOT).split("\\s+");
                byte type = p.byt("cardType", (byte) 0);
                JsonObject result = new JsonObject();
                result.add("briefCards", array(cards(c -> ofType(c, type) && matches(words, c.get("cardName").getAsString() + " " + c.get("merchant").getAsString()),
                        byLong("sold").reversed()).stream().limit(p.lng("cardCount", 20)).map(this::brief)));
                result.add("briefMerchants", array(merchants.values().stream().filter(m -> matches(words, m.get("nick").getAsString()))
                        .sorted(byLong("merchantId")).limit(p.lng("merchantCount", 9)).map(this::briefMerchant)));
                out.add("searchResult", result);
                return;
            }
            case "get_activity":
                out.add("activities", array(list("activities").stream().limit(p.lng("count", 5))));
                return;
            case "card_fav": {
                User u = auth(p, true);
                if (!u.favs.add(card(p.lng("cardId")).get("cardId").getAsLong())) throw new Fail(Err.TARGET_IS_EXSITS);
                return;
            }
            case "card_cancel_fav":
                auth(p, true).favs.remove(p.lng("cardId"));
                return;
            case "card_get": {
                User u = auth(p, true);
                JsonObject c = card(p.lng("cardId"));
                if (u.exchanges.stream().anyMatch(e -> e.get("cardId").equals(c.get("cardId")))) throw new Fail(Err.EXCEED_LIMITED);
                if (c.get("remainder").getAsLong() <= 0) throw new Fail(Err.EXCEED_MAX_COUNT);
                c.addProperty("sold", c.get("sold").getAsInt() + 1);
                c.addProperty("remainder", c.get("remainder").getAsLong() - 1);
                JsonObject e = new JsonObject();
                e.addProperty("cardExchangeId", nextExchangeId++);
                e.add("cardId", c.get("cardId"));
                e.addProperty("status", true);
                e.addProperty("useCount", 0);
                u.exchanges.add(e);
                return;
            }
            case "subscribe_merchant": {
                User u = auth(p, true);
                if (!u.subs.add(merchant(p.lng("merchantId")).get("merchantId").getAsLong())) throw new Fail(Err.TARGET_IS_EXSITS);
                return;
            }
            case "cancel_subscribe_merchant":
                auth(p, true).subs.remove(p.lng("merchantId"));
                return;
            case "get_user_fav_list": {
                User u = auth(p, true);
                byte type = p.byt("cardType", (byte) -1);
                List<JsonObject> favs = newestFirst(u.favs).stream().map(cards::get).filter(c -> ofType(c, type)).collect(Collectors.toList());
                out.add("briefCards", array(page(favs, p.pageNo("pageNo"), p.pageSize("pageSize")).stream().map(this::brief)));
                return;
            }
            case "get_user_card_list": {
                User u = auth(p, true);
                byte type = p.byt("cardType", (byte) -1);
                List<JsonObject> mine = new ArrayList<>();
                for (JsonObject e : newestFirst(u.exchanges)) {
                    JsonObject c = cards.get(e.get("cardId").getAsLong());
                    if (!ofType(c, type) || p.has("status") && p.bool("status") != e.get("status").getAsBoolean()) continue;
                    JsonObject b = brief(c);
                    for (String k : e.keySet()) b.add(k, e.get(k));
                    mine.add(b);
                }
                out.add("myBriefCards", array(page(mine, p.pageNo("pageNo"), p.pageSize("pageSize")).stream()));
                return;
            }
            case "get_user_sub_list": {
                User u = auth(p, true);
                List<JsonObject> subs = newestFirst(u.subs).stream().map(id -> briefMerchant(merchants.get(id))).collect(Collectors.toList());
                out.add("briefMerchants", array(page(subs, p.pageNo("pageNo"), p.pageSize("pageSize")).stream()));
                return;
            }
            default:
                throw new Fail(Err.ERROR_SERVICE);
        }
    }

    // ---- users ----

    private User newUser() {
        User u = new User();
        u.id = nextUserId++;
        users.put(u.id, u);
        return u;
    }

    /** Hands out a fresh token; the user's earlier one stops working. */
    private void signIn(User u, JsonObject out) {
        u.token = UUID.randomUUID().toString().replace("-", "");
        out.addProperty("id", u.id);
        out.addProperty("token", u.token);
    }

    /** The signed-in user: the token must be userId's (userId may be left out only when optional). */
    private User auth(Params p, boolean userIdRequired) {
        String token = p.req("token");
        if (!p.has("userId")) {
            if (userIdRequired) throw new Fail(Err.PARAMETER_MISSING);
            return users.values().stream().filter(u -> token.equals(u.token)).findFirst().orElseThrow(() -> new Fail(Err.INVALID_TOKEN));
        }
        User u = users.get(p.lng("userId"));
        if (u == null) throw new Fail(Err.INVALID_USER_ID);
        if (!token.equals(u.token)) throw new Fail(Err.INVALID_TOKEN);
        return u;
    }

    private void checkNickAndEmail(User self, String nick, String email) {
        if (email != null && !EMAIL.matcher(email).find()) throw illegal("email");
        for (User x : users.values()) {
            if (x == self) continue;
            if (nick != null && nick.equals(x.nick)) throw new Fail(Err.NICK_IS_EXSITS);
            if (email != null && email.equalsIgnoreCase(x.email)) throw new Fail(Err.EMAIL_HAS_BEEN_USED);
        }
    }

    private void bind(User u, String key, byte type, String openNick) {
        openAccounts.put(key, u);
        u.openKey = key;
        if (type == TAOBAO) {
            u.taobaoBound = true;
            u.tbNick = openNick;
        }
    }

    /** Keeps the outside account's tokens; overtime is now plus expiresIn seconds. */
    private void keepSid(User u, Params p) {
        if (p.has("mobileToken")) u.mobileToken = p.str("mobileToken");
        if (p.has("refreshToken")) u.refreshToken = p.str("refreshToken");
        if (p.has("expiresIn")) u.overtime = System.currentTimeMillis() + p.lng("expiresIn") * 1000;
    }

    // ---- data ----

    private List<JsonObject> list(String key) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(key)) l.add(e.getAsJsonObject());
        return l;
    }

    private JsonObject card(long id) {
        JsonObject c = cards.get(id);
        if (c == null) throw new Fail(Err.INVALID_CARD_ID);
        return c;
    }

    private JsonObject merchant(long id) {
        JsonObject m = merchants.get(id);
        if (m == null) throw new Fail(Err.INVALID_MERCHANT_ID);
        return m;
    }

    private List<JsonObject> cards(Predicate<JsonObject> filter, Comparator<JsonObject> order) {
        return cards.values().stream().filter(filter).sorted(order).collect(Collectors.toList());
    }

    /** 0 and -1 (GarrezaCardCode.All) stand for every type. */
    private static boolean ofType(JsonObject card, byte type) {
        return type == 0 || type == -1 || card.get("cardType").getAsByte() == type;
    }

    private static boolean matches(String[] words, String text) {
        String t = text.toLowerCase(Locale.ROOT);
        for (String w : words) if (!t.contains(w)) return false;
        return true;
    }

    private JsonObject brief(JsonObject c) {
        JsonObject b = new JsonObject();
        for (String k : new String[] {"cardId", "cardName", "cardType", "denomination", "merchant", "shopId", "picUrl",
                "originalPicUrl", "moneyCondition"}) {
            b.add(k, c.get(k));
        }
        b.add("endDate", c.get("end"));
        b.add("totalCount", c.get("useCount"));
        return b;
    }

    private JsonObject briefMerchant(JsonObject m) {
        JsonObject b = new JsonObject();
        b.add("merchantId", m.get("merchantId"));
        b.add("merchantName", m.get("nick"));
        b.add("brandPicUrl", m.get("brandPicUrl"));
        return b;
    }

    private static Comparator<JsonObject> byLong(String key) {
        return Comparator.comparingLong(o -> o.get(key).getAsLong());
    }

    private static <T> List<T> newestFirst(java.util.Collection<T> c) {
        List<T> l = new ArrayList<>(c);
        Collections.reverse(l);
        return l;
    }

    private static <T> List<T> page(List<T> l, long pageNo, long pageSize) {
        long from = Math.min(l.size(), (pageNo - 1) * pageSize);
        return l.subList((int) from, (int) Math.min(l.size(), from + pageSize));
    }

    private static JsonArray array(java.util.stream.Stream<JsonObject> s) {
        JsonArray a = new JsonArray();
        s.forEach(a::add);
        return a;
    }

    /** The data's URLs are paths on this server ("/pic/card_1.png"): answer them under its base URL. */
    private JsonElement absolute(JsonElement e) {
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) absolute(x);
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
                JsonElement v = x.getValue();
                if ((x.getKey().endsWith("Url") || x.getKey().equals("urlOrId")) && v.isJsonPrimitive() && v.getAsString().startsWith("/")) {
                    x.setValue(new com.google.gson.JsonPrimitive(base + v.getAsString()));
                } else {
                    absolute(v);
                }
            }
        }
        return e;
    }

    private static Fail illegal(String param) {
        return new Fail(Err.ILLEGAL_PARAMETER, Err.ILLEGAL_PARAMETER.msg.replace("{p}", param));
    }

    /** The request's form fields; absent and blank are the same. */
    private static final class Params {
        private final Map<String, String> m;

        Params(Map<String, String> m) { this.m = m; }

        boolean has(String k) { return str(k) != null; }

        String str(String k) {
            String v = m.get(k);
            return v == null || v.trim().isEmpty() ? null : v;
        }

        String req(String k) {
            String v = str(k);
            if (v == null) throw new Fail(Err.PARAMETER_MISSING);
            return v;
        }

        long lng(String k) {
            try {
                return Long.parseLong(req(k).trim());
            } catch (NumberFormatException e) {
                throw illegal(k);
            }
        }

        long lng(String k, long dflt) { return has(k) ? lng(k) : dflt; }

        byte byt(String k, byte dflt) { return (byte) lng(k, dflt); }

        boolean bool(String k) { return Boolean.parseBoolean(req(k).trim()); }

        /** pageNo below 1 (or absent) is 1. */
        long pageNo(String k) { return Math.max(1, lng(k, 1)); }

        /** A size below 1 (or absent) is 10, and one above 50 is 50 (MobileCardsQueryRequest.getPageSize). */
        long pageSize(String k) {
            long s = lng(k, 10);
            return s < 1 ? 10 : Math.min(s, 50);
        }

        /** yyyy-MM-dd HH:mm:ss in this machine's time zone, as MobileGetMessageRequest sends it. */
        Instant time(String k) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(req(k)).toInstant();
            } catch (ParseException e) {
                throw illegal(k);
            }
        }
    }
}
