package standin.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A passenger's account in the backend stand-in. Tests may read and edit every field; the nested
 * classes' field names are the JSON names the app reads.
 */
public class Account {
    public int id;
    public String mobile, password, session, tempSession, firstName, lastName, email, nationalCode, inviteCode;
    public int credit, defaultPay;
    /** Birth date in epoch ms (0 unset), sex 0 unset / 1 man / 2 woman, avatar URL ("" none). */
    public long birthDate;
    public int sex;
    public String image = "";
    /** The five settings switches, each 0 or 1. */
    public int arrivedSms = 1, secureCall, newsMail, invoiceMail = 1, accessibility;
    /** False until save_optional or skip_optional; auto_login answers 9 while false. */
    public boolean optionalGiven;
    public String inviter, notificationToken;
    public JsonObject deviceInfo;
    public final List<Favourite> favourites = new ArrayList<>();
    /** Recent destinations, newest first. */
    public final List<RecentPlace> recentPlaces = new ArrayList<>();
    public final List<Message> messages = new ArrayList<>();
    /** The updates message message_view shows until message_read; null for none. */
    public String updatesHtml;
    public int updatesId;
    /** Newest first. */
    public final List<Transaction> transactions = new ArrayList<>();
    public final List<Reservation> reservations = new ArrayList<>();
    /** The current order or trip, null when idle. */
    public Trip trip;
    /** Rated trips, newest first. */
    public final List<Trip> history = new ArrayList<>();
    public final Set<String> usedPromoCodes = new HashSet<>();

    public static class Favourite {
        public int place_id;
        public String name;
        public double x, y;
    }

    public static class RecentPlace {
        public String address;
        public double x, y;
    }

    public static class Message {
        public String title, body, time, image = "";
    }

    public static class Transaction {
        public String id, comment, created_date;
        public int value, credit;
    }

    public static class Reservation {
        /** The order id the app sends back to cancel it. */
        public int id;
        public String description, type, image, date, time, origin, destination, second_destination;
    }
}
