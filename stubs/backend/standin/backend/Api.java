package standin.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Answers one request to the action URL from the stand-in's state. A refused request gets a
 * result_code <= 0 with a result_msg; a SESSION the stand-in does not know gets -2.
 */
final class Api {

    /** Actions sent with KEY (any value passes) and with TEMPSESSION; all others need SESSION. */
    private static final List<String> KEY_ACTIONS = Arrays.asList("confirm", "mobile_check", "reset_password",
            "send_call", "login", "resend_code", "message_view", "reservation_list");
    private static final List<String> TEMP_SESSION_ACTIONS = Arrays.asList("register", "change_password");
    static final String SMS_NUMBER = "10002000", SUPPORT = "02100000000";
    private static final String[] DAYS = {"فردا", "پس فردا", "سه روز دیگر"};
    private static final Gson GSON = new Gson();

    private final State state;
    private final Headers headers;
    private final JsonObject in;
    private Account me;

    Api(State state, Headers headers, JsonObject request) {
        this.state = state;
        this.headers = headers;
        this.in = request;
    }

    static JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result_code", 1);
        o.addProperty("result_msg", message);
        return o;
    }

    static JsonObject refuse(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result_code", code);
        o.addProperty("result_msg", message);
        return o;
    }

    /** The reply, or null for an action the stand-in does not know. */
    JsonObject answer(String action) {
        if (KEY_ACTIONS.contains(action)) {
            String key = headers.getFirst("KEY");
            if (key == null || key.isEmpty()) {
                return refuse(-1, "کلید دسترسی نامعتبر است");
            }
            me = state.byId(i("id"));
        } else if (TEMP_SESSION_ACTIONS.contains(action)) {
            String temp = headers.getFirst("TEMPSESSION");
            if (temp == null || !temp.equals(state.tempSessions.get(s("mobile")))) {
                return refuse(-1, "نشست موقت نامعتبر است، دوباره کد را وارد کنید");
            }
        } else {
            me = state.bySession(headers.getFirst("SESSION"));
            if (me == null) {
                return refuse(-2, "نشست شما پایان یافته است، دوباره وارد شوید");
            }
        }
        switch (action) {
            case "mobile_check": return mobileCheck();
            case "confirm": return confirm();
            case "resend_code": return resendCode();
            case "send_call": return state.codes.containsKey(s("mobile")) ? ok("کد با تماس تلفنی اعلام می شود")
                    : refuse(0, "برای این شماره کدی فرستاده نشده است");
            case "reset_password": return resetPassword();
            case "register": return register();
            case "change_password": return changePassword();
            case "login": return login();
            case "auto_login": return autoLogin();
            case "logout": me.session = null; return ok("");
            case "mobile_info": me.deviceInfo = in; return ok("");
            case "gcm_token": me.notificationToken = s("notification_token"); return ok("");
            case "save_optional": return saveOptional();
            case "skip_optional": me.optionalGiven = true; return ok("");
            case "fetch_profile_info": return profile();
            case "update_profile_info": return updateProfile();
            case "upload": return upload();
            case "fetch_setting": return settings();
            case "update_setting": return updateSetting();
            case "update_password": return updatePassword();
            case "referral": return referral();
            case "message_box": return messages();
            case "message_view": return updatesView();
            case "message_read": return messageRead();
            case "last_distination": return recentPlaces();
            case "favorite_manage": return favourites();
            case "search_place": return searchPlace();
            case "place_coord": return placeCoord();
            case "available_services": return services();
            case "last_location": return drivers();
            case "service_info": return serviceInfo();
            case "calculate_cost": return calculate();
            case "request_evberex": return request();
            case "cancel_request": return cancelRequest();
            case "trip_info": return tripInfo();
            case "set_travel": return setTravel();
            case "cancel_trip": return cancelTrip();
            case "update_distination": return updateDestination();
            case "update_roundtrip": return updateRoundTrip();
            case "pay_method_change": return payMethod();
            case "promo_code": return promoCode();
            case "travel_invoice": return invoice();
            case "confrm_invoice": return confirmInvoice();
            case "rating_info": return ratingInfo();
            case "save_rate": return saveRate();
            case "travel_history": return history();
            case "travel_transaction": return transactions();
            case "pay_credit": return payCredit();
            case "reservation_list": return reservationList();
            case "confirm_reservation": return reserve();
            case "cancel_reservation": return cancelReservation();
            default: return null;
        }
    }

    // ---- account ----

    private JsonObject mobileCheck() {
        String mobile = s("mobile");
        Account a = state.accounts.get(mobile);
        if (a != null) {
            JsonObject o = ok("");
            o.addProperty("name", a.firstName + " " + a.lastName);
            o.addProperty("sms_no", SMS_NUMBER);
            o.addProperty("support", SUPPORT);
            return o;
        }
        state.sendCode(mobile);
        JsonObject o = ok("کد فعال سازی پیامک شد");
        o.addProperty("result_code", 2);
        o.addProperty("name", "");
        o.addProperty("sms_no", SMS_NUMBER);
        o.addProperty("support", SUPPORT);
        return o;
    }

    private JsonObject confirm() {
        String mobile = s("mobile");
        String code = state.codes.get(mobile);
        if (code == null || !code.equals(s("code"))) {
            return refuse(0, "کد فعال سازی درست نیست");
        }
        state.codes.remove(mobile);
        String temp = State.token();
        state.tempSessions.put(mobile, temp);
        Account a = state.accounts.get(mobile);
        if (a != null) {
            a.tempSession = temp;
        }
        JsonObject o = ok("");
        o.addProperty("result_code", a == null ? 1 : 2);
        o.addProperty("policy_link", state.root + "/web/policy");
        o.addProperty("temp_session", temp);
        return o;
    }

    private JsonObject resendCode() {
        state.sendCode(s("mobile"));
        JsonObject o = ok("کد دوباره پیامک شد");
        o.addProperty("sms_no", SMS_NUMBER);
        return o;
    }

    private JsonObject resetPassword() {
        if (!state.accounts.containsKey(s("mobile"))) {
            return refuse(0, "این شماره ثبت نشده است");
        }
        state.sendCode(s("mobile"));
        JsonObject o = ok("");
        o.addProperty("sms_no", SMS_NUMBER);
        o.addProperty("support", SUPPORT);
        return o;
    }

    private JsonObject register() {
        if (state.accounts.containsKey(s("mobile"))) {
            return refuse(0, "این شماره پیش تر ثبت شده است");
        }
        Account a = state.newAccount(s("mobile"), s("pass"), s("first_name"), s("last_name"));
        a.tempSession = state.tempSessions.remove(a.mobile);
        a.session = State.token();
        JsonObject o = ok("");
        o.addProperty("profile_id", a.id);
        o.addProperty("session", a.session);
        return o;
    }

    private JsonObject changePassword() {
        Account a = state.accounts.get(s("mobile"));
        if (a == null) {
            return refuse(0, "این شماره ثبت نشده است");
        }
        state.tempSessions.remove(a.mobile);
        a.password = s("pass");
        a.session = State.token();
        me = a;
        return profileFields(ok(""));
    }

    private JsonObject login() {
        Account a = state.accounts.get(s("mobile"));
        if (a == null) {
            return refuse(0, "این شماره ثبت نشده است");
        }
        if (!a.password.equals(s("pass"))) {
            return refuse(0, "رمز عبور اشتباه است");
        }
        a.session = State.token();
        me = a;
        return loginReply(ok(""));
    }

    private JsonObject autoLogin() {
        if (in.has("notification_token")) {
            me.notificationToken = s("notification_token");
        }
        Trip t = me.trip;
        int code = 1;
        if (t != null && t.cancelledByDriver) {
            me.trip = null;
            code = 7;
        } else if (t != null && t.status >= 1) {
            code = t.status <= 3 ? t.status + 1 : t.status == 4 ? 5 : 6;
        } else if (!me.optionalGiven) {
            code = 9;
        }
        JsonObject o = loginReply(ok(code == 7 ? "سفر شما توسط راننده لغو شد" : ""));
        o.addProperty("result_code", code);
        return o;
    }

    private JsonObject loginReply(JsonObject o) {
        profileFields(o);
        o.addProperty("default_pay", me.defaultPay);
        o.addProperty("message_count", me.messages.size());
        o.addProperty("offer", 0);
        o.addProperty("order_id", me.trip == null ? 0 : me.trip.orderId);
        o.add("reservation", me.reservations.isEmpty() ? null : GSON.toJsonTree(me.reservations.get(0)));
        return o;
    }

    private JsonObject profileFields(JsonObject o) {
        o.addProperty("id", me.id);
        o.addProperty("session", me.session);
        o.addProperty("first_name", me.firstName);
        o.addProperty("last_name", me.lastName);
        o.addProperty("email", me.email);
        o.addProperty("image", me.image);
        o.addProperty("credit", me.credit);
        o.addProperty("invite_code", me.inviteCode);
        o.addProperty("driver_id", me.trip == null ? 0 : me.trip.driverId);
        return o;
    }

    private JsonObject saveOptional() {
        String inviter = s("inviter");
        boolean known = inviter.isEmpty();
        for (Account a : state.accounts.values()) {
            known |= a != me && inviter.equalsIgnoreCase(a.inviteCode);
        }
        if (!known) {
            return refuse(0, "کد معرف معتبر نیست");
        }
        me.email = s("email");
        me.inviter = inviter;
        me.optionalGiven = true;
        return ok("اطلاعات ذخیره شد");
    }

    private JsonObject profile() {
        JsonObject o = ok("");
        o.addProperty("first_name", me.firstName);
        o.addProperty("last_name", me.lastName);
        o.addProperty("email", me.email);
        o.addProperty("national_code", me.nationalCode);
        o.addProperty("birth_date", me.birthDate);
        o.addProperty("sex", me.sex);
        o.addProperty("image", me.image);
        o.addProperty("link", state.root + "/upload");
        return o;
    }

    private JsonObject updateProfile() {
        me.firstName = s("first_name");
        me.lastName = s("last_name");
        me.email = s("email");
        me.nationalCode = s("national_code");
        me.birthDate = in.has("birth_date") ? in.get("birth_date").getAsLong() : 0;
        me.sex = i("sex");
        if (i("image") == 0) {
            me.image = "";
        }
        return ok("پروفایل ذخیره شد");
    }

    private JsonObject upload() {
        if (!in.get("filedata").getAsBoolean() || me.id != i("id")) {
            return refuse(0, "تصویر دریافت نشد");
        }
        me.image = state.image("avatar-" + me.id + "-" + state.nextTransaction++);
        JsonObject o = ok("");
        o.addProperty("image_link", me.image);
        return o;
    }

    private JsonObject settings() {
        JsonObject o = ok("");
        o.addProperty("arrived_sms", me.arrivedSms);
        o.addProperty("secure_call", me.secureCall);
        o.addProperty("news_mail", me.newsMail);
        o.addProperty("invoice_mail", me.invoiceMail);
        o.addProperty("accessibility", me.accessibility);
        return o;
    }

    private JsonObject updateSetting() {
        int v = i("state");
        switch (s("set")) {
            case "arrived_sms": me.arrivedSms = v; break;
            case "secure_call": me.secureCall = v; break;
            case "news_mail": me.newsMail = v; break;
            case "invoice_mail": me.invoiceMail = v; break;
            case "accessibility": me.accessibility = v; break;
            case "default_pay": me.defaultPay = v; break;
            default: return refuse(0, "تنظیم ناشناخته");
        }
        return ok("ذخیره شد");
    }

    private JsonObject updatePassword() {
        if (!me.password.equals(s("pass"))) {
            return refuse(0, "رمز عبور فعلی اشتباه است");
        }
        me.password = s("new_pass");
        me.session = State.token();
        JsonObject o = ok("رمز عبور تغییر کرد");
        o.addProperty("session", me.session);
        return o;
    }

    private JsonObject referral() {
        JsonObject o = ok("دوستانتان را دعوت کنید و با اولین سفرشان یک سفر رایگان بگیرید");
        o.addProperty("referral_code", me.inviteCode);
        o.addProperty("message", "با کد معرف " + me.inviteCode + " ثبت نام کنید و سفر رایگان بگیرید: " + state.root + "/web/evberex_club");
        return o;
    }

    private JsonObject messages() {
        JsonObject o = ok("");
        o.add("messages", GSON.toJsonTree(me.messages));
        return o;
    }

    private JsonObject updatesView() {
        if (me == null) {
            return refuse(0, "کاربر یافت نشد");
        }
        JsonObject o = ok("");
        o.addProperty("html", me.updatesHtml == null ? "" : me.updatesHtml);
        o.addProperty("message_id", me.updatesHtml == null ? 0 : me.updatesId);
        return o;
    }

    private JsonObject messageRead() {
        if (me.updatesHtml == null || me.updatesId != i("message_id")) {
            return refuse(0, "پیام یافت نشد");
        }
        me.updatesHtml = null;
        return ok("");
    }

    // ---- places ----

    private JsonObject recentPlaces() {
        JsonObject o = ok("");
        o.add("favorite_addresses", GSON.toJsonTree(me.favourites));
        o.add("history", GSON.toJsonTree(me.recentPlaces));
        return o;
    }

    private JsonObject favourites() {
        int set = i("set");
        if (set == 4) {
            Account.Favourite f = new Account.Favourite();
            f.place_id = state.nextFavourite++;
            me.favourites.add(f);
            return editFavourite(f);
        }
        for (Iterator<Account.Favourite> it = me.favourites.iterator(); it.hasNext(); ) {
            Account.Favourite f = it.next();
            if (f.place_id == i("place_id")) {
                if (set == 3) {
                    it.remove();
                    return ok("حذف شد");
                }
                if (set == 2) {
                    return editFavourite(f);
                }
            }
        }
        return refuse(0, "مکان یافت نشد");
    }

    private JsonObject editFavourite(Account.Favourite f) {
        f.name = s("name");
        f.x = d("x");
        f.y = d("y");
        return ok("ذخیره شد");
    }

    private JsonObject searchPlace() {
        String text = s("input").trim().toLowerCase(Locale.ROOT);
        JsonArray found = new JsonArray();
        for (State.Place p : state.places) {
            if (!text.isEmpty() && (p.name.contains(text) || p.name_en.toLowerCase(Locale.ROOT).contains(text))) {
                JsonObject place = new JsonObject();
                place.addProperty("addres", p.name);
                place.addProperty("place_id", p.id);
                found.add(place);
            }
        }
        JsonObject o = ok("");
        o.add("addreses", found);
        return o;
    }

    private JsonObject placeCoord() {
        for (State.Place p : state.places) {
            if (p.id.equals(s("place_id"))) {
                JsonObject o = ok("");
                o.addProperty("x", p.x);
                o.addProperty("y", p.y);
                return o;
            }
        }
        return refuse(0, "مکان یافت نشد");
    }

    // ---- services and costs ----

    private JsonObject services() {
        double x = d("x"), y = d("y");
        JsonArray available = new JsonArray();
        if (state.served(x, y)) {
            for (State.Service s : State.Service.values()) {
                JsonObject o = new JsonObject();
                o.addProperty("type", s.type);
                o.addProperty("name", s.title);
                o.addProperty("key", s.key);
                o.addProperty("value", s.value);
                o.addProperty("reservation", s.reservation);
                o.addProperty("pic", state.image("service-" + s.type));
                o.addProperty("pin", state.image("pin-" + s.type));
                o.add("marker", new JsonObject());
                o.add("drivers", vehicles(x, y, s.type));
                available.add(o);
            }
        }
        JsonObject o = ok("");
        o.addProperty("add", state.served(x, y) ? state.address(x, y) : "خارج از محدوده خدمات");
        o.add("available", available);
        return o;
    }

    /** A few drivers around a point, placed by the service type. */
    private JsonArray vehicles(double x, double y, int type) {
        JsonArray drivers = new JsonArray();
        for (int k = 1; k <= 3; k++) {
            JsonObject v = new JsonObject();
            v.addProperty("x", x + 0.002 * k * (type % 2 == 0 ? -1 : 1));
            v.addProperty("y", y + 0.003 * k);
            v.addProperty("degree", (45 * k * type) % 360);
            drivers.add(v);
        }
        return drivers;
    }

    private JsonObject drivers() {
        JsonObject o = ok("");
        o.add("vehicles", state.served(d("x"), d("y")) ? vehicles(d("x"), d("y"), i("type")) : new JsonArray());
        return o;
    }

    private JsonObject serviceInfo() {
        State.Service s = State.Service.of(i("type"));
        JsonArray info = new JsonArray();
        info.add(pair("ورودی", s.baseFare + " ریال"));
        info.add(pair("هر کیلومتر", s.perKm + " ریال"));
        info.add(pair("رزرو", s.reservation == 1 ? "دارد" : "ندارد"));
        JsonObject o = ok("");
        o.addProperty("image", state.image("service-" + s.type));
        o.add("info", info);
        return o;
    }

    private static JsonObject pair(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        o.addProperty("value", value);
        return o;
    }

    private JsonObject calculate() {
        double km = State.routeKm(d("x1"), d("y1"), d("x2"), d("y2"), d("x3"), d("y3"), b("roundtrip"));
        JsonArray items = new JsonArray();
        for (State.Service s : state.served(d("x1"), d("y1")) ? State.Service.values() : new State.Service[0]) {
            int cost = State.cost(s, km);
            JsonObject item = new JsonObject();
            item.addProperty("type", s.type);
            item.addProperty("key", s.title);
            item.addProperty("value", String.format(Locale.US, "%.1f km", km));
            item.addProperty("cost", cost);
            item.addProperty("real_cost", cost);
            item.addProperty("offer", 0);
            item.addProperty("pic", state.image("service-" + s.type));
            item.addProperty("message", "کرایه " + s.title + ": ورودی " + s.baseFare + " ریال و هر کیلومتر " + s.perKm + " ریال");
            items.add(item);
        }
        JsonObject o = ok("");
        o.addProperty("add", state.address(d("x2"), d("y2")));
        o.addProperty("add2", state.address(d("x3"), d("y3")));
        o.addProperty("geometry", "");
        o.add("items", items);
        return o;
    }

    // ---- the ride ----

    /** The first request makes a searching order; the repeat with its order_id finds a driver. */
    private JsonObject request() {
        Trip t = me.trip;
        JsonObject o = ok("");
        if (i("order_id") == 0) {
            if (t != null && t.status >= 1) {
                return refuse(0, "شما در حال سفر هستید");
            }
            t = state.newOrder(me, d("x1"), d("y1"), d("x2"), d("y2"), d("x3"), d("y3"),
                    b("roundtrip"), i("type"), i("payment_method"));
            if (t.x2 != 0) {
                Account.RecentPlace r = new Account.RecentPlace();
                r.address = state.address(t.x2, t.y2);
                r.x = t.x2;
                r.y = t.y2;
                me.recentPlaces.add(0, r);
            }
            o.addProperty("wait", 10);
            o.addProperty("massage", "در حال جستجوی راننده");
        } else {
            if (t == null || t.orderId != i("order_id")) {
                return refuse(0, "درخواست یافت نشد");
            }
            if (t.status == 0) {
                state.assignDriver(t);
            }
            o.addProperty("wait", 0);
            o.addProperty("massage", "راننده درخواست شما را پذیرفت");
        }
        o.addProperty("driver_id", t.driverId);
        o.addProperty("order_id", t.orderId);
        return o;
    }

    private JsonObject cancelRequest() {
        Trip t = me.trip;
        if (t == null || t.orderId != i("order_id")) {
            return refuse(0, "درخواست یافت نشد");
        }
        JsonObject o = ok("درخواست لغو شد");
        if (t.status == 0) {
            me.trip = null;
        } else {
            o.addProperty("result_msg", "راننده پیش تر درخواست را پذیرفته است");
        }
        o.addProperty("driver_id", t.driverId);
        return o;
    }

    /** The current trip if driver_id and order_id name it, else null. */
    private Trip trip() {
        Trip t = me.trip;
        return t != null && t.status >= 1 && t.driverId == i("driver_id") && t.orderId == i("order_id") ? t : null;
    }

    private JsonObject tripInfo() {
        Trip t = trip();
        if (t == null) {
            return refuse(0, "سفر یافت نشد");
        }
        JsonObject info = new JsonObject();
        info.addProperty("upper", 0);
        info.addProperty("round_trip", t.roundTrip ? 1 : 0);
        info.addProperty("cost", t.cost);
        info.addProperty("offer", t.offer);
        info.addProperty("payment_method", t.payMethod);
        info.addProperty("start_add", state.address(t.x1, t.y1));
        info.addProperty("distance_add", state.address(t.x2, t.y2));
        info.addProperty("distance2_add", state.address(t.x3, t.y3));
        double[] xy = {t.x1, t.y1, t.x2, t.y2, t.x3, t.y3};
        for (int k = 0; k < 6; k++) {
            info.addProperty((k % 2 == 0 ? "x" : "y") + (k / 2 + 1), xy[k]);
        }
        info.addProperty("type", t.type);
        info.addProperty("link", state.root + "/web/trip/" + t.orderId);
        JsonObject driver = new JsonObject();
        driver.addProperty("name", "راننده " + t.driverId);
        driver.addProperty("mobile", "0914000" + t.driverId);
        driver.addProperty("support", SUPPORT);
        driver.addProperty("driver_image", state.image("driver-" + t.driverId));
        driver.addProperty("car_image", state.image("car-" + t.type));
        driver.addProperty("car_name", "سواری سفید");
        driver.addProperty("car_no", "۱۲ ب ۳۴۵ ایران ۱۵");
        driver.addProperty("pin", state.image("pin-" + t.type));
        JsonObject o = ok("");
        o.add("trip_info", info);
        o.add("driver_info", driver);
        return o;
    }

    private static final String[] STEP_MESSAGES = {"در حال جستجوی راننده", "راننده در راه است", "راننده رسید",
            "سفر شروع شد", "سفر به پایان رسید"};

    /** Each poll advances the trip one step (up to 4) and answers the new step. */
    private JsonObject setTravel() {
        Trip t = trip();
        if (t == null) {
            return refuse(7, "سفر یافت نشد");
        }
        if (t.cancelledByDriver) {
            me.trip = null;
            return refuse(6, "سفر توسط راننده لغو شد");
        }
        if (t.noteTitle != null) {
            JsonObject note = new JsonObject();
            note.addProperty("title", t.noteTitle);
            note.addProperty("body", t.noteBody);
            note.addProperty("link", t.noteLink);
            t.noteTitle = null;
            JsonObject o = refuse(9, "");
            o.add("massage", note);
            return o;
        }
        if (t.status < 4) {
            long now = System.currentTimeMillis();
            switch (++t.status) {
                case 2: t.arrivedAt = now; break;
                case 3: t.startedAt = now; break;
                default: t.endedAt = now;
            }
        }
        int step = Math.min(t.status, 4);
        JsonObject location = new JsonObject();
        location.addProperty("x", step <= 2 ? t.x1 + (2 - step) * 0.003 : t.x2 == 0 ? t.x1 : t.x2);
        location.addProperty("y", step <= 2 ? t.y1 : t.x2 == 0 ? t.y1 : t.y2);
        location.addProperty("degree", 90);
        JsonObject o = refuse(step, STEP_MESSAGES[step]);
        o.add("driver_location", location);
        return o;
    }

    private JsonObject cancelTrip() {
        Trip t = me.trip;
        if (t == null || t.status > 3) {
            return refuse(0, "سفری برای لغو نیست");
        }
        t.cancelReason = s("reason");
        me.trip = null;
        return ok("سفر لغو شد");
    }

    private JsonObject updateDestination() {
        Trip t = trip();
        if (t == null || t.status > 3) {
            return refuse(0, "سفر یافت نشد");
        }
        if (i("state") == 2) {
            t.x3 = d("x");
            t.y3 = d("y");
        } else {
            t.x2 = d("x");
            t.y2 = d("y");
        }
        state.price(t);
        return ok("مقصد تغییر کرد");
    }

    private JsonObject updateRoundTrip() {
        Trip t = trip();
        if (t == null || t.status > 3) {
            return refuse(0, "سفر یافت نشد");
        }
        t.roundTrip = i("state") == 1;
        state.price(t);
        return ok("ذخیره شد");
    }

    private JsonObject payMethod() {
        Trip t = trip();
        if (t == null || t.status > 4) {
            return refuse(0, "سفر یافت نشد");
        }
        t.payMethod = i("type") == 1 ? 1 : 2;
        return ok("روش پرداخت تغییر کرد");
    }

    /** GIFT50 adds 50,000 rials of credit; OFF20 gives 20% off the current trip; each once. */
    private JsonObject promoCode() {
        String code = s("code").trim().toUpperCase(Locale.ROOT);
        if (!code.equals("GIFT50") && !code.equals("OFF20")) {
            return refuse(0, "کد تخفیف معتبر نیست");
        }
        if (!me.usedPromoCodes.add(code)) {
            return refuse(0, "این کد پیش تر استفاده شده است");
        }
        JsonObject o = ok("کد تخفیف اعمال شد");
        if (code.equals("GIFT50")) {
            me.credit += 50000;
            addTransaction(50000, "کد هدیه");
            o.addProperty("offer", 0);
        } else {
            if (me.trip != null) {
                me.trip.offer = 20;
            }
            o.addProperty("offer", 20);
        }
        o.addProperty("credit", me.credit);
        return o;
    }

    private void addTransaction(int value, String comment) {
        Account.Transaction t = new Account.Transaction();
        t.id = String.valueOf(state.nextTransaction++);
        t.comment = comment;
        t.created_date = State.time(System.currentTimeMillis());
        t.value = value;
        t.credit = me.credit;
        me.transactions.add(0, t);
    }

    private JsonObject invoice() {
        Trip t = trip();
        if (t == null || t.status < 4) {
            return refuse(0, "سفر یافت نشد");
        }
        JsonObject o = ok("");
        o.addProperty("credit", me.credit);
        o.addProperty("distance", t.distance);
        o.addProperty("off", t.cost - t.passengerCost());
        o.addProperty("passenger_cost", t.passengerCost());
        o.addProperty("pay_method", t.payMethod);
        o.addProperty("stop_time", State.minutes(t.arrivedAt, t.startedAt));
        return o;
    }

    private JsonObject confirmInvoice() {
        Trip t = trip();
        if (t == null || t.status < 4) {
            return refuse(0, "سفر یافت نشد");
        }
        if (t.status == 4) {
            t.status = 5;
            if (t.payMethod == 1) {
                me.credit -= t.passengerCost();
                addTransaction(-t.passengerCost(), "سفر " + t.orderId);
            }
        }
        return ok("");
    }

    private JsonObject ratingInfo() {
        Trip t = trip();
        if (t == null || t.status < 5) {
            return refuse(0, "سفر یافت نشد");
        }
        JsonObject o = ok("");
        o.addProperty("driver_name", "راننده " + t.driverId);
        o.addProperty("image", state.image("driver-" + t.driverId));
        return o;
    }

    private JsonObject saveRate() {
        Trip t = trip();
        if (t == null || t.status != 5) {
            return refuse(0, "سفر یافت نشد");
        }
        t.rate = (float) d("rate");
        t.review = s("review");
        t.status = 6;
        me.history.add(0, t);
        me.trip = null;
        return ok("با سپاس از امتیاز شما");
    }

    private JsonObject history() {
        JsonArray travels = new JsonArray();
        float km = 0;
        int minutes = 0;
        for (Trip t : me.history) {
            km += t.distance;
            minutes += State.minutes(t.startedAt, t.endedAt);
        }
        for (Trip t : page(me.history)) {
            JsonObject o = new JsonObject();
            double[] xy = {t.x1, t.y1, t.x2, t.y2, t.x3, t.y3};
            for (int k = 0; k < 6; k++) {
                o.addProperty((k % 2 == 0 ? "x" : "y") + (k / 2 + 1), xy[k]);
            }
            o.addProperty("order_id", t.orderId);
            o.addProperty("stop_time", State.minutes(t.arrivedAt, t.startedAt));
            o.addProperty("distance", t.distance);
            o.addProperty("pay_method", t.payMethod == 1 ? "کیف پول" : "نقدی");
            o.addProperty("cost", t.cost);
            o.addProperty("passenger_cost", t.passengerCost());
            o.addProperty("offer", t.cost - t.passengerCost());
            o.addProperty("driver_name", "راننده " + t.driverId);
            o.addProperty("driver_image", state.image("driver-" + t.driverId));
            o.addProperty("travel_code", "T" + t.orderId);
            o.addProperty("rate", t.rate);
            o.addProperty("type", State.Service.of(t.type).title);
            o.addProperty("add_start", state.address(t.x1, t.y1));
            o.addProperty("add_stop1", state.address(t.x2, t.y2));
            o.addProperty("add_stop2", state.address(t.x3, t.y3));
            o.addProperty("start_time", State.time(t.startedAt));
            o.addProperty("end_time", State.time(t.endedAt));
            travels.add(o);
        }
        JsonObject o = ok("");
        o.addProperty("travel_count", me.history.size());
        o.addProperty("distance_sum", State.round(km));
        o.addProperty("time_sum", minutes);
        o.add("travels", travels);
        return o;
    }

    private JsonObject transactions() {
        JsonObject o = ok("");
        o.add("transactions", GSON.toJsonTree(page(me.transactions)));
        return o;
    }

    /** Page page_no (from 1) of ten. */
    private <T> List<T> page(List<T> all) {
        int from = Math.max(0, (i("page_no") - 1) * 10);
        return all.subList(Math.min(from, all.size()), Math.min(from + 10, all.size()));
    }

    private JsonObject payCredit() {
        if (i("amount") <= 0) {
            return refuse(0, "مبلغ نادرست است");
        }
        JsonObject o = ok("");
        o.addProperty("link", state.root + "/pay/" + me.id + "/" + i("amount"));
        return o;
    }

    // ---- reservations ----

    /** Three days, each with the times 08:00 to 20:00 every two hours; a time's id is day * 100 + hour. */
    private JsonObject reservationList() {
        JsonArray days = new JsonArray();
        for (int day = 1; day <= DAYS.length; day++) {
            JsonArray times = new JsonArray();
            for (int hour = 8; hour <= 20; hour += 2) {
                JsonObject time = new JsonObject();
                time.addProperty("id", day * 100 + hour);
                time.addProperty("name", String.format(Locale.US, "%02d:00", hour));
                times.add(time);
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", day);
            o.addProperty("name", DAYS[day - 1]);
            o.add("list", times);
            days.add(o);
        }
        JsonObject o = ok("");
        o.add("time_list", days);
        return o;
    }

    private JsonObject reserve() {
        int slot = i("reservation_id");
        int day = slot / 100, hour = slot % 100;
        State.Service s = State.Service.of(i("type"));
        if (day < 1 || day > DAYS.length || hour < 8 || hour > 20 || hour % 2 != 0 || s.reservation == 0) {
            return refuse(0, "این زمان برای رزرو معتبر نیست");
        }
        Account.Reservation r = new Account.Reservation();
        r.id = state.nextOrder++;
        r.description = "سفر شما رزرو شد. راننده پیش از زمان سفر با شما تماس می گیرد.";
        r.type = s.title;
        r.image = state.image("service-" + s.type);
        r.date = DAYS[day - 1];
        r.time = String.format(Locale.US, "%02d:00", hour);
        r.origin = state.address(d("x1"), d("y1"));
        r.destination = state.address(d("x2"), d("y2"));
        r.second_destination = state.address(d("x3"), d("y3"));
        me.reservations.add(r);
        JsonObject o = ok("رزرو ثبت شد");
        o.add("reservation", GSON.toJsonTree(r));
        return o;
    }

    private JsonObject cancelReservation() {
        for (Iterator<Account.Reservation> it = me.reservations.iterator(); it.hasNext(); ) {
            if (it.next().id == i("order_id")) {
                it.remove();
                return ok("رزرو لغو شد");
            }
        }
        return refuse(0, "رزرو یافت نشد");
    }

    // ---- request fields ----

    private String s(String name) {
        JsonElement e = in.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private int i(String name) {
        try {
            return in.has(name) ? in.get(name).getAsInt() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private double d(String name) {
        return in.has(name) ? in.get(name).getAsDouble() : 0;
    }

    private boolean b(String name) {
        return in.has(name) && in.get(name).getAsBoolean();
    }
}
