/*
 * Replacement for the parcel-station backend API (the server at HttpParams.BASE_API_URL), which
 * can't be had. Written from the app's callers: HttpParams (paths and parameters), ProductImpl,
 * UserImpl, BaseLoadCallback, the entities' create methods and the screens (reply keys).
 *
 * JDK HttpServer on 127.0.0.1, state in memory. Requests are POST form bodies
 * (application/x-www-form-urlencoded, UTF-8, as xUtils sends addBodyParameter values). Every reply
 * is JSON {"re_code":0,"re_message":"...","re_result":...}; a failure has re_code 1 and a message,
 * an unknown token the message "token 无效!". What other parties create (express companies, top-up
 * offers, customers' pickup orders and their comments) comes from seed.json; everything else is
 * created through the endpoints. No SMS is sent: verify codes and notices are printed.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApiServer {
    private static final String BAD_TOKEN = "token 无效!";
    private static final String SMS_SHORT = "短信余额不足";
    /** SMS balance of a new account. */
    private static final int START_SMS = 10;
    private static final String PHONE = "1\\d{10}";
    /** remind_type 1: an SMS notice at check-in; any other type (the app sends 4) leaves it pending. */
    private static final int REMIND_SMS = 1;
    private static final String NOT_NOTIFY = "not_notify";
    private static final String FAIL_NOTIFY = "fail_notify";
    private static final String HAS_NOTIFY = "has_notify";

    private static class Account {
        String uid, mobi, password, name, address, token;
        int sms = START_SMS;
        int money;
    }

    private static class Parcel {
        String id, uid, code, companyName, goodsType, name, mobile, templateId, boxNum;
        boolean isPay;
        long addTime, signTime; // seconds; signTime 0 while unsigned
        String notice;          // not_notify, has_notify or fail_notify
    }

    private static class Template {
        String id, uid, name, address, mobile;
    }

    private static class Pickup {
        Map<String, Object> data; // the keys Order.create reads
        String grabbedBy;
        long grabTime;
        int grabOrder;
    }

    private static class PayOrder {
        String prepayId, uid, pid;
        boolean paid;
    }

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final List<Map<String, Object>> companies = new ArrayList<>();
    private final Map<String, Map<String, Object>> products = new LinkedHashMap<>();
    private final List<Pickup> pickups = new ArrayList<>();
    private final List<Map<String, Object>> comments = new ArrayList<>();
    private final Map<String, Account> accounts = new HashMap<>();   // by mobi
    private final Map<String, Account> sessions = new HashMap<>();   // by token
    private final Map<String, String> verifyCodes = new HashMap<>(); // mobi -> code not yet used
    private final Map<String, String> lastCodes = new HashMap<>();   // mobi -> last code issued
    private final List<Parcel> parcels = new ArrayList<>();
    private final List<Template> templates = new ArrayList<>();
    private final Map<String, PayOrder> payOrders = new HashMap<>();
    private int nextUid = 10001, nextParcel = 1, nextTemplate = 1, nextPickup = 1001, nextGrab = 1;

    private ApiServer(int port) throws IOException {
        loadSeed();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/Api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free port. */
    public static ApiServer start(int port) {
        try {
            ApiServer apiServer = new ApiServer(port);
            apiServer.server.start();
            return apiServer;
        } catch (IOException e) {
            throw new IllegalStateException("backend failed to start on port " + port, e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/Api/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        ApiServer apiServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(apiServer.baseUrl());
    }

    // ---------------------------------------------------------------- hooks

    /** The last verify code issued for a phone (also printed), or null. */
    public synchronized String lastVerifyCode(String phone) {
        return lastCodes.get(phone);
    }

    /**
     * WeChat's notice that the order with this prepay_id is paid: credits the offer's SMS count to
     * the account. False when the order is unknown or already paid.
     */
    public synchronized boolean confirmPayment(String prepayId) {
        PayOrder order = payOrders.get(prepayId);
        if (order == null || order.paid) {
            return false;
        }
        order.paid = true;
        Account account = accountByUid(order.uid);
        account.sms += Integer.parseInt(String.valueOf(products.get(order.pid).get("num")));
        return true;
    }

    /** A customer places a pickup order (fields as in seed.json's pickups); returns its id. */
    public synchronized String addPickup(Map<String, Object> fields) {
        Map<String, Object> data = new LinkedHashMap<>(fields);
        if (!data.containsKey("id")) {
            data.put("id", String.valueOf(nextPickup++));
        }
        if (!data.containsKey("add_time")) {
            data.put("add_time", format(now()));
        }
        addPickupData(data);
        return String.valueOf(data.get("id"));
    }

    // ---------------------------------------------------------------- dispatch

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/Api/".length());
        String reply;
        int status = 200;
        try {
            Map<String, String> p = parseForm(readAll(exchange.getRequestBody()));
            synchronized (this) {
                reply = dispatch(path, p);
            }
            if (reply == null) {
                status = 404;
                reply = reply(404, "接口不存在", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = reply(500, "服务器错误", null);
        }
        byte[] bytes = reply.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String dispatch(String path, Map<String, String> p) {
        switch (path) {
            case "User/getVerfiyCode": return verifyCode(p);
            case "User/reg": return register(p);
            case "User/login": return login(p);
            case "User/changePassword": return changePassword(p);
            case "User/findPassword": return findPassword(p);
            case "User/getUserInfo": return userInfo(p);
            case "Express/inStorage": return inStorage(p);
            case "Express/inStorageMultiple": return inStorageMultiple(p);
            case "Express/outStorage": return outStorage(p);
            case "Express/listUnsigned": return listParcels(p, false);
            case "Express/listSigned": return listParcels(p, true);
            case "Express/listCompany": return listCompany(p);
            case "Express/getSMSTemplate": return getTemplates(p);
            case "Express/addSMSTemplate": return addTemplate(p);
            case "Express/putSMSTemplate": return putTemplate(p);
            case "Express/deleteSMSTemplate": return deleteTemplate(p);
            case "Express/getExpressCount": return expressCount(p);
            case "Express/doExpressNotify": return expressNotify(p);
            case "Express/getExpressPickupList": return openPickups(p);
            case "Express/postPickUp": return grabPickup(p);
            case "Express/getPickupList": return myPickups(p);
            case "Express/putExpressPickup": return completePickup(p);
            case "Express/getPickupComment": return pickupComment(p);
            case "Wxpay/getProducts": return getProducts();
            case "Wxpay/wxpay_zb": return createPayOrder(p);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- User

    private String verifyCode(Map<String, String> p) {
        String missing = missing(p, "mobi");
        if (missing != null) return fail(missing);
        String mobi = p.get("mobi");
        if (!mobi.matches(PHONE)) return fail("手机号格式不正确");
        String code = String.format("%06d", random.nextInt(1000000));
        verifyCodes.put(mobi, code);
        lastCodes.put(mobi, code);
        System.out.println("[backend] verify code for " + mobi + ": " + code);
        return ok(null);
    }

    private String register(Map<String, String> p) {
        String missing = missing(p, "mobi", "code", "name", "password", "address");
        if (missing != null) return fail(missing);
        String mobi = p.get("mobi");
        if (accounts.containsKey(mobi)) return fail("该手机号已注册");
        if (!p.get("code").equals(verifyCodes.get(mobi))) return fail("验证码错误");
        verifyCodes.remove(mobi);
        Account account = new Account();
        account.uid = String.valueOf(nextUid++);
        account.mobi = mobi;
        account.password = p.get("password");
        account.name = p.get("name");
        account.address = p.get("address");
        accounts.put(mobi, account);
        return ok(obj("uid", account.uid));
    }

    private String login(Map<String, String> p) {
        String missing = missing(p, "mobi", "password");
        if (missing != null) return fail(missing);
        Account account = accounts.get(p.get("mobi"));
        if (account == null || !account.password.equals(p.get("password"))) return fail("账号或密码错误");
        if (account.token != null) {
            sessions.remove(account.token);
        }
        account.token = newHex(16);
        sessions.put(account.token, account);
        return ok(obj("token", account.token, "uid", account.uid));
    }

    private String changePassword(Map<String, String> p) {
        Account account = session(p);
        if (account == null) return fail(BAD_TOKEN);
        String missing = missing(p, "password_old", "password_new");
        if (missing != null) return fail(missing);
        if (!account.password.equals(p.get("password_old"))) return fail("原密码错误");
        account.password = p.get("password_new");
        return ok(null);
    }

    private String findPassword(Map<String, String> p) {
        String missing = missing(p, "password_new", "mobi", "verfiy_code");
        if (missing != null) return fail(missing);
        String mobi = p.get("mobi");
        Account account = accounts.get(mobi);
        if (account == null) return fail("该手机号未注册");
        if (!p.get("verfiy_code").equals(verifyCodes.get(mobi))) return fail("验证码错误");
        verifyCodes.remove(mobi);
        account.password = p.get("password_new");
        return ok(null);
    }

    private String userInfo(Map<String, String> p) {
        Account account = session(p);
        if (account == null) return fail(BAD_TOKEN);
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long dayStart = day.getTimeInMillis() / 1000;
        day.set(Calendar.DAY_OF_MONTH, 1);
        long monthStart = day.getTimeInMillis() / 1000;
        int month = 0, today = 0, undone = 0;
        for (Pickup pickup : pickups) {
            if (!account.uid.equals(pickup.grabbedBy)) continue;
            if (pickup.grabTime >= monthStart) month++;
            if (pickup.grabTime >= dayStart) today++;
            if (isEmpty(pickup.data.get("complete_time"))) undone++;
        }
        return ok(obj("express_id", account.uid, "name", account.name,
                "count_0", String.valueOf(month), "count_1", String.valueOf(today),
                "count_2", String.valueOf(undone), "sms_num", String.valueOf(account.sms),
                "money", String.valueOf(account.money)));
    }

    // ---------------------------------------------------------------- Express: parcels

    private String inStorage(Map<String, String> p) {
        Account account = session(p);
        if (account == null) return fail(BAD_TOKEN);
        String missing = missing(p, "company_id", "mobile", "goods_type", "remind_type");
        if (missing != null) return fail(missing);
        boolean isPay = "1".equals(p.get("is_pay"));
        if (isPay && isEmpty(p.get("pay_price"))) return fail("缺少参数: pay_price");
        Map<String, Object> company = find(companies, p.get("company_id"));
        if (company == null) return fail("快递公司不存在");
        int remindType = toInt(p.get("remind_type"), 0);
        Template template = null;
        if (remindType == REMIND_SMS) {
            template = template(account, p.get("sms_template_id"));
            if (template == null) return fail("请选择短信模板");
            if (account.sms < 1) return fail(SMS_SHORT);
        }
        Parcel parcel = newParcel(account, p.get("mobile"), template);
        parcel.code = value(p.get("code"));
        parcel.companyName = String.valueOf(company.get("name"));
        parcel.goodsType = p.get("goods_type");
        parcel.name = value(p.get("name"));
        parcel.isPay = isPay;
        if (template != null) {
            sendNotice(account, parcel);
        }
        return ok(obj("id", parcel.id));
    }

    private String inStorageMultiple(Map<String, String> p) {
        Account account = session(p);
        if (account == null) return fail(BAD_TOKEN);
        String missing = missing(p, "mobile", "remind_type");
        if (missing != null) return fail(missing);
        String[] mobiles = p.get("mobile").split("\\|", -1);
        String[] boxes = value(p.get("box_num")).split("\\|", -1);
        for (String mobile : mobiles) {
            if (mobile.isEmpty()) return fail("手机号码不能为空");
        }
        Template template = null;
        if (toInt(p.get("remind_type"), 0) == REMIND_SMS) {
            template = template(account, p.get("sms_template_id"));
            if (template == null) return fail("请选择短信模板");
            if (account.sms < mobiles.length) return fail(SMS_SHORT);
        }
        List<Object> ids = new ArrayList<>();
        for (int i = 0; i < mobiles.length; i++) {
            Parcel parcel = newParcel(account, mobiles[i], template);
            parcel.boxNum = i < boxes.length ? boxes[i] : "";
            if (template != null) {
                sendNotice(account, parcel);
            }
            ids.add(parcel.id);
        }
        return ok(obj("ids", ids));
    }

    private String outStorage(Map<String, String> p) {
        Account account = session(p);
        if (account == null) return fail(BAD_TOKEN);
        String missing = missing(p, "id");
        if (missing != null) return fail(missing);
        Parcel parcel = parcel(account, p.get("id"));
        if (parcel == null) return fail("快递不存在");
        if (parcel.signTime != 0) return fail("该快递已签收");
        parcel.signTime = now();
        return ok(null);
    }

    /** Pages start at 1; newest first (signed ones by sign time). */
    private String listParcels(Map<String, String> p, final boolean signed) {
        Account account = session(p);
        if (account == null) return fail(BAD_TOKEN);
        List<Parcel> list = new ArrayList<>();
        for (Parcel parcel : parcels) {
            if (parcel.uid.equals(account.uid) && (parcel.signTime != 0) == signed) list.add(parcel);
        }
        Collections.reverse(list);
        if (signed) {
            Collections.sort(list, new Comparator<Parcel>() {
                @Override
                public int compare(Parcel a, Parcel b) {
                    return Long.compare(b.signTime, a.signTime);
                }
            });
        }
        List<Object> result = new ArrayList<>();
        for (Parcel parcel : page(list, p)) {
            Map<String, Object> item = obj("id", parcel.id, "code", parcel.code,
                    "express_company_name", parcel.companyName, "goods_type", parcel.goodsType,
                    "express_receive_name", parcel.name, "mobile", parcel.mobile,
                    "is_pay", parcel.isPay ? "1" : "0", "add_time", format(parcel.addTime),
                    "box_num", parcel.boxNum);
            if (signed) item.put("sign_time", format(parcel.signTime));
            result.add(item);
        }
        return ok(result);
    }

    private String listCompany(Map<String, String> p) {
        if (session(p) == null) return fail(BAD_TOKEN);
        List<Map<String, Object>> list = new ArrayList<>(companies);
        Collections.sort(list, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Integer.compare(toInt(String.valueOf(a.get("sort")), 0), toInt(String.valueOf(b.get("sort")), 0));
            }
        });
        return ok(list);
    }

    // ---------------------------------------------------------------- Express: SMS templates

    private String getTemplates(Map<String, String> p) {
        Account account = session(p);
        if (account == null) return fail(BAD_TOKEN);
        List<Object> list = new ArrayList<>();
        for (Template template : templates) {
            if (template.uid.equals(account.uid)) {
                list.add(obj("id", template.id, "name", template.name, "address", template.address,
                        "mobile", template.mobile));
            }
        }
        return ok(list);
    }

    private String addTemplate(Map<String, String> p) {
        Account account = session(p);
        if (account == null) return fail(BAD_TOKEN);
        String missing = missing(p, "name", "address", "mobile");
        if (missing != null) return fail(missing);
        Template template = new Template();
        template.id = String.valueOf(nextTemplate++);
        template.uid = account.uid;
        template.name = p.get("name");
        template.address = p.get("address");
        template.mobile = p.get("mobile");
        templates.add(template);
        return ok(obj("id", template.id));
    }

    private String putTemplate(Map<String, String> p) {
        Account account = session(p);
        if (account == null) return fail(BAD_TOKEN);
        String missing = missing(p, "id", "name", "address", "mobile");
        if (missing != null) return fail(missing);
        Template template = template(account, p.get("id"));
        if (template == null) return fail("模板不存在");
        template.name = p.get("name");
        template.address = p.get("address");
        template.mobile = p.get("mobile");
        return ok(null);
    }

    private String deleteTemplate(Map<String, String> p) {
        Account account = session(p);
        if (account == null) return fail(BAD_TOKEN);
        String missing = missing(p, "id");
        if (missing != null) return fail(missing);
        Template template = template(account, p.get("id"));
        if (template == null) return fail("模板不存在");
        templates.remove(template);
        return ok(null);
    }

    // ---------------------------------------------------------------- Express: counts and notices

    /** Parcels checked in between start (inclusive) and end (exclusive), in seconds. */
    private String expressCount(Map<String, String> p) {
        Account account = session(p);
        if (account == null) return fail(BAD_TOKEN);
        String missing = missing(p, "start", "end");
        if (missing != null) return fail(missing);
        long start = toLong(p.get("start")), end = toLong(p.get("end"));
        int all = 0, sign = 0, notNotify = 0, fail = 0, has = 0;
        for (Parcel parcel : parcels) {
            if (!inRange(account, parcel, start, end)) continue;
            all++;
            if (parcel.signTime != 0) sign++;
            if (NOT_NOTIFY.equals(parcel.notice)) notNotify++;
            if (FAIL_NOTIFY.equals(parcel.notice)) fail++;
            if (HAS_NOTIFY.equals(parcel.notice)) has++;
        }
        return ok(obj("sum_all", all, "sum_sign", sign, "sum_not_sign", all - sign,
                "sum_not_notify", notNotify, "sum_notify_fail", fail, "sum_has_notify", has));
    }

    /**
     * Sends the notices of the given type (not_notify or fail_notify) for unsigned parcels checked
     * in within the range. Once the balance runs out the rest are marked failed.
     */
    private String expressNotify(Map<String, String> p) {
        Account account = session(p);
        if (account == null) return fail(BAD_TOKEN);
        String missing = missing(p, "start", "end", "type");
        if (missing != null) return fail(missing);
        String type = p.get("type");
        if (!NOT_NOTIFY.equals(type) && !FAIL_NOTIFY.equals(type)) return fail("通知类型错误");
        long start = toLong(p.get("start")), end = toLong(p.get("end"));
        List<Parcel> due = new ArrayList<>();
        for (Parcel parcel : parcels) {
            if (inRange(account, parcel, start, end) && parcel.signTime == 0 && type.equals(parcel.notice)) {
                due.add(parcel);
            }
        }
        if (due.isEmpty()) return fail("暂无需要通知的快递");
        if (account.sms < 1) return fail(SMS_SHORT);
        int sent = 0, failed = 0;
        for (Parcel parcel : due) {
            if (account.sms > 0) {
                sendNotice(account, parcel);
            } else {
                parcel.notice = FAIL_NOTIFY;
            }
            if (HAS_NOTIFY.equals(parcel.notice)) sent++;
            else failed++;
        }
        return ok(obj("sum_has_notify", sent, "sum_notify_fail", failed));
    }

    // ---------------------------------------------------------------- Express: pickup orders

    private String openPickups(Map<String, String> p) {
        if (session(p) == null) return fail(BAD_TOKEN);
        List<Pickup> list = new ArrayList<>();
        for (Pickup pickup : pickups) {
            if (pickup.grabbedBy == null) list.add(pickup);
        }
        Collections.reverse(list);
        return ok(pickupData(page(list, p)));
    }

    private String grabPickup(Map<String, String> p) {
        Account account = session(p);
        if (account == null) return fail(BAD_TOKEN);
        String missing = missing(p, "id");
        if (missing != null) return fail(missing);
        Pickup pickup = pickup(p.get("id"));
        if (pickup == null) return fail("订单不存在");
        if (pickup.grabbedBy != null) return fail("该订单已被抢");
        pickup.grabbedBy = account.uid;
        pickup.grabTime = now();
        pickup.grabOrder = nextGrab++;
        return ok(null);
    }

    /** The account's grabbed orders, the latest grabbed first. */
    private String myPickups(Map<String, String> p) {
        Account account = session(p);
        if (account == null) return fail(BAD_TOKEN);
        List<Pickup> list = new ArrayList<>();
        for (Pickup pickup : pickups) {
            if (account.uid.equals(pickup.grabbedBy)) list.add(pickup);
        }
        Collections.sort(list, new Comparator<Pickup>() {
            @Override
            public int compare(Pickup a, Pickup b) {
                return Integer.compare(b.grabOrder, a.grabOrder);
            }
        });
        return ok(pickupData(page(list, p)));
    }

    private String completePickup(Map<String, String> p) {
        Account account = session(p);
        if (account == null) return fail(BAD_TOKEN);
        String missing = missing(p, "id", "transport_no", "weight");
        if (missing != null) return fail(missing);
        Pickup pickup = pickup(p.get("id"));
        if (pickup == null || !account.uid.equals(pickup.grabbedBy)) return fail("订单不存在");
        if (!isEmpty(pickup.data.get("complete_time"))) return fail("该订单已完成");
        pickup.data.put("transport_no", p.get("transport_no"));
        pickup.data.put("weight", p.get("weight"));
        pickup.data.put("complete_time", format(now()));
        return ok(null);
    }

    /** The customer's comment on a completed pickup order. */
    private String pickupComment(Map<String, String> p) {
        String missing = missing(p, "pickup_id");
        if (missing != null) return fail(missing);
        Pickup pickup = pickup(p.get("pickup_id"));
        if (pickup != null && !isEmpty(pickup.data.get("complete_time"))) {
            for (Map<String, Object> comment : comments) {
                if (p.get("pickup_id").equals(String.valueOf(comment.get("pickup_id")))) return ok(comment);
            }
        }
        return fail("暂无评价");
    }

    // ---------------------------------------------------------------- Wxpay

    /** The offers keyed by id, each with price and num (SMS count). */
    private String getProducts() {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, Object>> entry : products.entrySet()) {
            result.put(entry.getKey(), obj("price", entry.getValue().get("price"), "num", entry.getValue().get("num")));
        }
        return ok(result);
    }

    private String createPayOrder(Map<String, String> p) {
        Account account = session(p);
        if (account == null) return fail(BAD_TOKEN);
        String missing = missing(p, "pid");
        if (missing != null) return fail(missing);
        if (!products.containsKey(p.get("pid"))) return fail("套餐不存在");
        PayOrder order = new PayOrder();
        order.prepayId = "wx" + newHex(14);
        order.uid = account.uid;
        order.pid = p.get("pid");
        payOrders.put(order.prepayId, order);
        return ok(obj("prepay_id", order.prepayId));
    }

    // ---------------------------------------------------------------- state helpers

    private Account session(Map<String, String> p) {
        String token = p.get("token");
        return token == null ? null : sessions.get(token);
    }

    private Account accountByUid(String uid) {
        for (Account account : accounts.values()) {
            if (account.uid.equals(uid)) return account;
        }
        return null;
    }

    private Template template(Account account, String id) {
        for (Template template : templates) {
            if (template.id.equals(id) && template.uid.equals(account.uid)) return template;
        }
        return null;
    }

    private Parcel parcel(Account account, String id) {
        for (Parcel parcel : parcels) {
            if (parcel.id.equals(id) && parcel.uid.equals(account.uid)) return parcel;
        }
        return null;
    }

    private Pickup pickup(String id) {
        for (Pickup pickup : pickups) {
            if (String.valueOf(pickup.data.get("id")).equals(id)) return pickup;
        }
        return null;
    }

    private Parcel newParcel(Account account, String mobile, Template template) {
        Parcel parcel = new Parcel();
        parcel.id = String.valueOf(nextParcel++);
        parcel.uid = account.uid;
        parcel.mobile = mobile;
        parcel.templateId = template == null ? null : template.id;
        parcel.code = parcel.companyName = parcel.goodsType = parcel.name = parcel.boxNum = "";
        parcel.addTime = now();
        parcel.notice = NOT_NOTIFY;
        parcels.add(parcel);
        return parcel;
    }

    /**
     * "Sends" the parcel's SMS notice: the parcel's template if it has one (worded as
     * Template.format), else the station's name and address. A number that can't take an SMS
     * fails without using balance; a sent one uses one SMS.
     */
    private void sendNotice(Account account, Parcel parcel) {
        if (!parcel.mobile.matches(PHONE)) {
            parcel.notice = FAIL_NOTIFY;
            return;
        }
        Template template = parcel.templateId == null ? null : template(account, parcel.templateId);
        String text = template != null
                ? String.format("%s:请到%s领取快递,如不方便领取,请致电%s.", template.name, template.address, template.mobile)
                : String.format("%s:您的快递已到%s,请尽快领取.", account.name, account.address);
        account.sms--;
        parcel.notice = HAS_NOTIFY;
        System.out.println("[backend] SMS to " + parcel.mobile + ": " + text);
    }

    private boolean inRange(Account account, Parcel parcel, long start, long end) {
        return parcel.uid.equals(account.uid) && parcel.addTime >= start && parcel.addTime < end;
    }

    private List<Object> pickupData(List<Pickup> list) {
        List<Object> result = new ArrayList<>();
        for (Pickup pickup : list) {
            result.add(pickup.data);
        }
        return result;
    }

    /** page (from 1) and num (default 10) from the request. */
    private static <T> List<T> page(List<T> list, Map<String, String> p) {
        int page = Math.max(1, toInt(p.get("page"), 1));
        int num = Math.max(1, toInt(p.get("num"), 10));
        int from = (page - 1) * num;
        if (from >= list.size()) return new ArrayList<>();
        return list.subList(from, Math.min(list.size(), from + num));
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String id) {
        for (Map<String, Object> item : list) {
            if (String.valueOf(item.get("id")).equals(id)) return item;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private void loadSeed() throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream("/seed.json");
        if (in == null) {
            in = new FileInputStream(new File("stubs/backend/resources/seed.json"));
        }
        Map<String, Object> seed = (Map<String, Object>) new JsonReader(new String(readAll(in), "UTF-8")).value();
        for (Object company : (List<Object>) seed.get("companies")) {
            companies.add((Map<String, Object>) company);
        }
        for (Object product : (List<Object>) seed.get("products")) {
            Map<String, Object> map = (Map<String, Object>) product;
            products.put(String.valueOf(map.get("id")), map);
        }
        for (Object pickup : (List<Object>) seed.get("pickups")) {
            addPickupData(new LinkedHashMap<>((Map<String, Object>) pickup));
        }
        for (Object comment : (List<Object>) seed.get("comments")) {
            comments.add((Map<String, Object>) comment);
        }
    }

    private void addPickupData(Map<String, Object> data) {
        if (!data.containsKey("transport_no")) data.put("transport_no", "");
        if (!data.containsKey("complete_time")) data.put("complete_time", "");
        Pickup pickup = new Pickup();
        pickup.data = data;
        pickups.add(pickup);
    }

    // ---------------------------------------------------------------- small utilities

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String format(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
    }

    private String newHex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }

    private static String missing(Map<String, String> p, String... names) {
        for (String name : names) {
            if (isEmpty(p.get(name))) return "缺少参数: " + name;
        }
        return null;
    }

    private static boolean isEmpty(Object value) {
        return value == null || String.valueOf(value).isEmpty();
    }

    private static String value(String value) {
        return value == null ? "" : value;
    }

    private static int toInt(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    private static long toLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(byte[] body) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : new String(body, "UTF-8").split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String ok(Object result) {
        return reply(0, "操作成功", result);
    }

    private static String fail(String message) {
        return reply(1, message, null);
    }

    private static String reply(int code, String message, Object result) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, obj("re_code", code, "re_message", message, "re_result", result));
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    private static void writeJson(StringBuilder sb, Object value) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else if (value instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                writeJson(sb, entry.getKey());
                sb.append(':');
                writeJson(sb, entry.getValue());
            }
            sb.append('}');
        } else if (value instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object item : (List<Object>) value) {
                if (!first) sb.append(',');
                first = false;
                writeJson(sb, item);
            }
            sb.append(']');
        } else {
            String s = String.valueOf(value);
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }

    /** Reads the seed: objects (kept in order), arrays, strings, numbers, true, false, null. */
    private static class JsonReader {
        private final String s;
        private int i;

        JsonReader(String s) {
            this.s = s;
        }

        Object value() {
            skipSpace();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                skipSpace();
                if (s.charAt(i) == '}') {
                    i++;
                    return map;
                }
                while (true) {
                    skipSpace();
                    String key = (String) value();
                    skipSpace();
                    expect(':');
                    map.put(key, value());
                    skipSpace();
                    if (s.charAt(i++) == '}') return map;
                }
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                skipSpace();
                if (s.charAt(i) == ']') {
                    i++;
                    return list;
                }
                while (true) {
                    list.add(value());
                    skipSpace();
                    if (s.charAt(i++) == ']') return list;
                }
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                i++;
                while (s.charAt(i) != '"') {
                    char ch = s.charAt(i++);
                    if (ch == '\\') {
                        char e = s.charAt(i++);
                        switch (e) {
                            case 'n': sb.append('\n'); break;
                            case 't': sb.append('\t'); break;
                            case 'r': sb.append('\r'); break;
                            case 'b': sb.append('\b'); break;
                            case 'f': sb.append('\f'); break;
                            case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                            default: sb.append(e);
                        }
                    } else {
                        sb.append(ch);
                    }
                }
                i++;
                return sb.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            String word = s.substring(start, i);
            if (word.equals("true")) return Boolean.TRUE;
            if (word.equals("false")) return Boolean.FALSE;
            if (word.equals("null")) return null;
            if (word.contains(".") || word.contains("e") || word.contains("E")) return Double.valueOf(word);
            return Long.valueOf(word);
        }

        private void skipSpace() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private void expect(char c) {
            if (s.charAt(i++) != c) throw new IllegalArgumentException("seed.json: '" + c + "' expected at " + (i - 1));
        }
    }
}
