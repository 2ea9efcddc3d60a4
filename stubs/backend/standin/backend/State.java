package standin.backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Everything the stand-in remembers; used under the Backend's lock. */
final class State {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static List<Place> placeData;

    final String root;
    final Map<String, Account> accounts = new HashMap<>();
    /** Last activation code and temp session per mobile, for accounts and newcomers alike. */
    final Map<String, String> codes = new HashMap<>();
    final Map<String, String> tempSessions = new HashMap<>();
    final List<Place> places = places();
    int nextId = 101, nextOrder = 5001, nextFavourite = 1, nextTransaction = 9001;

    State(String root) {
        this.root = root;
    }

    static String token() {
        return Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
    }

    String sendCode(String mobile) {
        String code = String.valueOf(1000 + RANDOM.nextInt(9000));
        codes.put(mobile, code);
        return code;
    }

    Account newAccount(String mobile, String password, String firstName, String lastName) {
        Account a = new Account();
        a.id = nextId++;
        a.mobile = mobile;
        a.password = password;
        a.firstName = firstName;
        a.lastName = lastName;
        a.email = "";
        a.nationalCode = "";
        a.inviteCode = "YK" + a.id;
        a.defaultPay = 2;
        Account.Message welcome = new Account.Message();
        welcome.title = "خوش آمدید";
        welcome.body = "<p>به سرویس سفر شهری خوش آمدید.</p>";
        welcome.time = time(System.currentTimeMillis());
        a.messages.add(welcome);
        accounts.put(mobile, a);
        return a;
    }

    Account bySession(String session) {
        for (Account a : accounts.values()) {
            if (session != null && session.equals(a.session)) {
                return a;
            }
        }
        return null;
    }

    Account byId(int id) {
        for (Account a : accounts.values()) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    Trip newOrder(Account a, double x1, double y1, double x2, double y2, double x3, double y3,
                  boolean roundTrip, int type, int payMethod) {
        Trip t = new Trip();
        t.orderId = nextOrder++;
        t.x1 = x1;
        t.y1 = y1;
        t.x2 = x2;
        t.y2 = y2;
        t.x3 = x3;
        t.y3 = y3;
        t.roundTrip = roundTrip;
        t.type = type;
        t.payMethod = payMethod == 1 ? 1 : 2;
        price(t);
        a.trip = t;
        return t;
    }

    void assignDriver(Trip t) {
        t.driverId = 700 + t.orderId % 100;
        t.status = 1;
    }

    /** Distance along the route and its cost for the trip's service. */
    void price(Trip t) {
        double km = routeKm(t.x1, t.y1, t.x2, t.y2, t.x3, t.y3, t.roundTrip);
        t.distance = round(km);
        t.cost = cost(Service.of(t.type), km);
    }

    /** A distance in km rounded to one decimal. */
    static float round(double km) {
        return Math.round(km * 10) / 10f;
    }

    /** A clock time as plain text, such as "2026/12/17 18:42". */
    static String time(long epochMs) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).format(new Date(epochMs));
    }

    /** Whole minutes from one recorded time to a later one; 0 while either is not recorded. */
    static int minutes(long from, long to) {
        return from == 0 || to < from ? 0 : (int) ((to - from) / 60000);
    }

    static double routeKm(double x1, double y1, double x2, double y2, double x3, double y3, boolean roundTrip) {
        if (x2 == 0) {
            return 0;
        }
        double km = km(x1, y1, x2, y2);
        double lastX = x2, lastY = y2;
        if (x3 != 0) {
            km += km(x2, y2, x3, y3);
            lastX = x3;
            lastY = y3;
        }
        return roundTrip ? km + km(lastX, lastY, x1, y1) : km;
    }

    static int cost(Service service, double km) {
        double rials = service.baseFare + service.perKm * km;
        return (int) Math.round(rials / 1000) * 1000;
    }

    /** Haversine distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    Place nearest(double x, double y) {
        Place best = places.get(0);
        for (Place p : places) {
            if (km(x, y, p.x, p.y) < km(x, y, best.x, best.y)) {
                best = p;
            }
        }
        return best;
    }

    /** An address for a point: the nearest place's name, or "" for no point. */
    String address(double x, double y) {
        return x == 0 && y == 0 ? "" : "نزدیک " + nearest(x, y).name;
    }

    /** Whether a point lies in the served area (within 40 km of a known place). */
    boolean served(double x, double y) {
        Place p = nearest(x, y);
        return km(x, y, p.x, p.y) < 40;
    }

    String image(String name) {
        return root + "/img/" + name + ".png";
    }

    private static synchronized List<Place> places() {
        if (placeData == null) {
            try (Reader in = new InputStreamReader(State.class.getResourceAsStream("/places.json"), StandardCharsets.UTF_8)) {
                placeData = new Gson().fromJson(in, new TypeToken<ArrayList<Place>>() { }.getType());
            } catch (Exception e) {
                throw new IllegalStateException("places.json", e);
            }
        }
        return placeData;
    }

    /** A place of places.json. */
    static final class Place {
        String id, name, name_en;
        double x, y;
    }

    /** The service types the stand-in offers, with their fares in rials. */
    enum Service {
        ECONOMY(1, "economy", "اقتصادی", "1.0", 1, 30000, 8000),
        COMFORT(2, "comfort", "ممتاز", "1.5", 1, 50000, 12000),
        LADIES(3, "ladies", "بانوان", "1.1", 0, 35000, 9000),
        LINE(7, "line", "خطی", "0.8", 0, 20000, 5000);

        final int type, reservation, baseFare, perKm;
        final String key, title, value;

        Service(int type, String key, String title, String value, int reservation, int baseFare, int perKm) {
            this.type = type;
            this.key = key;
            this.title = title;
            this.value = value;
            this.reservation = reservation;
            this.baseFare = baseFare;
            this.perKm = perKm;
        }

        static Service of(int type) {
            for (Service s : values()) {
                if (s.type == type) {
                    return s;
                }
            }
            return ECONOMY;
        }
    }
}
