/*
 * Wraps each server call the rider app makes in a method that builds a JSON body with org.json,
 * posts it through the inherited sendRequest (or uploadFile for images) and maps the reply onto a
 * model class with Gson. The constructor reads the server address, the start-up address and the
 * profile id once, and most bodies carry that id under "id", so an instance reflects whatever was
 * stored when it was built. getPrimitiveData is the one call posted to the start-up address, and
 * uploadImage posts to an address the caller gives. Each try block covers only the put calls, so
 * errors from sendRequest or Gson reach the caller, while a put that throws only stops filling the
 * body before the request is still sent.
 */
package com.evberex.yuk.data.server;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evberex.yuk.App;
import com.evberex.yuk.model.ActivationResponse;
import com.evberex.yuk.model.AreaInfo;
import com.evberex.yuk.model.CalculateResponse;
import com.evberex.yuk.model.CancelEvberexRequestResponse;
import com.evberex.yuk.model.ChangePasswordResponse;
import com.evberex.yuk.model.CheckMobileResponse;
import com.evberex.yuk.model.DiscountCodeResponse;
import com.evberex.yuk.model.FavTasksResponse;
import com.evberex.yuk.model.ForgetPasswordResponse;
import com.evberex.yuk.model.FreeTripResponse;
import com.evberex.yuk.model.IncreaseCreditResponse;
import com.evberex.yuk.model.LoginResponse;
import com.evberex.yuk.model.MessagesResponse;
import com.evberex.yuk.model.PlaceResponse;
import com.evberex.yuk.model.PrimitiveData;
import com.evberex.yuk.model.ProfileResponse;
import com.evberex.yuk.model.RatingInfoResponse;
import com.evberex.yuk.model.ReceiptResponse;
import com.evberex.yuk.model.RecentPlacesResponse;
import com.evberex.yuk.model.RegisterResponse;
import com.evberex.yuk.model.RequestEvberexResponse;
import com.evberex.yuk.model.ResendCodeResponse;
import com.evberex.yuk.model.ReservationListResponse;
import com.evberex.yuk.model.ReserveResponse;
import com.evberex.yuk.model.ResetPasswordResponse;
import com.evberex.yuk.model.SearchPlaceResponse;
import com.evberex.yuk.model.Service;
import com.evberex.yuk.model.ServiceInfoResponse;
import com.evberex.yuk.model.SetTravelResponse;
import com.evberex.yuk.model.SettingsResponse;
import com.evberex.yuk.model.SimpleResponse;
import com.evberex.yuk.model.TransactionResponse;
import com.evberex.yuk.model.TripHistoryResponse;
import com.evberex.yuk.model.TripInfoResponse;
import com.evberex.yuk.model.UpdateDriversInfo;
import com.evberex.yuk.model.UpdatesViewResponse;
import com.evberex.yuk.model.UploadImageResponse;
import com.evberex.yuk.utils.ProfileManager;
import com.evberex.yuk.utils.SharedPreferencesHelper;
import com.evberex.yuk.utils.SysInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebServices extends ServerConnection {

    /**
     * Looked up under "BASE_URL" with null as the second argument to getString; getPrimitiveData
     * and uploadImage are the only methods that do not post to it.
     */
    private String baseUrl;
    /**
     * Only getPrimitiveData reads this address.
     */
    private String starterUrl;
    /**
     * Holds the value ProfileManager.getId returned when this instance was built and is never
     * reassigned, so a login or logout that changes the stored id is not seen here; sending a new
     * id takes a fresh WebServices.
     */
    private int profileId;
    /**
     * Shared by every method to turn the reply string into the requested class; Gson returns null
     * for a null or empty string, and malformed JSON raises JsonSyntaxException, which no method
     * here catches.
     */
    private Gson gson;

    /**
     * Takes the context from the App singleton rather than a parameter, so it can only run once
     * App has an instance; all four fields are set here and nowhere else.
     */
    public WebServices() {
        Context context = App.getInstance().getApplicationContext();
        SharedPreferencesHelper preferencesHelper =
                new SharedPreferencesHelper(context);
        baseUrl = preferencesHelper.getString("BASE_URL", null);
        starterUrl = preferencesHelper.getString("STARTER_URL", "https://www.ridestarter.example/starter/hello.php");
        ProfileManager manager = new ProfileManager(context);
        profileId = manager.getId();
        gson = new GsonBuilder().serializeNulls().create();
    }

    /**
     * Posts only the mobile number and the code, with no "id"; like the other id-free calls except
     * register, resetPassword and getPrimitiveData, it passes sendRequest the flag set (true,
     * false, false), where the id-carrying calls mostly pass (false, false, true).
     */
    public ActivationResponse activation(String mobile, String code) {
        JSONObject params = new JSONObject();
        try {
            params.put("mobile", mobile);
            params.put("code", code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = sendRequest(baseUrl, "confirm", true, false, false, params.toString());
        return gson.fromJson(response, ActivationResponse.class);
    }

    /**
     * Sends the id captured at construction together with the mobile number; the push token goes
     * under "notification_token", the key gcm_token also uses, while login, register and
     * resetPassword send theirs as "gcm_id".
     */
    public LoginResponse autoLogin(String mobile, String token) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", profileId);
            params.put("mobile", mobile);
            params.put("notification_token", token);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = sendRequest(baseUrl, "auto_login", false, false,
                true, params.toString());
        return gson.fromJson(response, LoginResponse.class);
    }

    /**
     * Each (x, y) pair is one point; calculate sends three of them, while requestEvberex sends a
     * fourth, x0/y0. A NaN or infinite coordinate stops the body at that key.
     */
    public CalculateResponse calculate(double x1, double y1, double x2, double y2,
                                       double x3, double y3, boolean roundTrip, int type, List<Service> services) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", profileId);
            params.put("x1", x1);
            params.put("y1", y1);
            params.put("x2", x2);
            params.put("y2", y2);
            params.put("x3", x3);
            params.put("y3", y3);
            params.put("roundtrip", roundTrip);
            params.put("type", type);
            // A null services list leaves the "services" key out altogether, while an empty list
            // sends an empty array, so the body differs between the two cases.
            if (services != null) {
                JSONArray serviceIds = new JSONArray();
                // Only each service's type is sent, in list order and with duplicates kept;
                // services whose types are 2, 5 and 2 produce the array [2,5,2].
                for (int i = 0; i < services.size(); i++) {
                    serviceIds.put(services.get(i).getType());
                }
                params.put("services", serviceIds);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = sendRequest(baseUrl, "calculate_cost", false, false,
                true, params.toString());
        return gson.fromJson(response, CalculateResponse.class);
    }

    /**
     * Sends no driver id, unlike the in-trip order calls such as confirmReceipt and getTrip that
     * key on a driver and order pair.
     */
    public CancelEvberexRequestResponse cancelEvberexRequest(int orderId) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", profileId);
            params.put("order_id", orderId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = sendRequest(baseUrl, "cancel_request", false, false,
                true, params.toString());
        return gson.fromJson(response, CancelEvberexRequestResponse.class);
    }

    /**
     * Same body as cancelEvberexRequest (id and order_id), but it goes to "cancel_reservation" and
     * the reply is read as a SimpleResponse.
     */
    public SimpleResponse cancelReservation(int orderId) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", profileId);
            params.put("order_id", orderId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = sendRequest(baseUrl, "cancel_reservation", false, false,
                true, params.toString());
        return gson.fromJson(response, SimpleResponse.class);
    }

    /**
     * Identifies the trip through the profile id alone, with no order or driver id; a null reason
     * drops the "reason" key, because org.json's put removes a key whose value is null.
     */
    public SimpleResponse cancelTrip(String reason) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", profileId);
            params.put("reason", reason);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = sendRequest(baseUrl, "cancel_trip", false, false,
                true, params.toString());
        return gson.fromJson(response, SimpleResponse.class);
    }

    /**
     * Sends the current password under "pass" and the new one under "new_pass" to
     * "update_password"; the id-free resetPassword posts to "change_password", so the endpoint
     * names run opposite to the method names.
     */
    public ChangePasswordResponse changePassword(String oldPass, String newPass) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", profileId);
            params.put("pass", oldPass);
            params.put("new_pass", newPass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = sendRequest(baseUrl, "update_password", false, false,
                true, params.toString());
        return gson.fromJson(response, ChangePasswordResponse.class);
    }

    /**
     * The method is sent under "type". The other order calls below send the driver id under the same
     * "driver_id" key.
     */
    public SimpleResponse changePayMethod(int driverId, int orderId, int method) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", profileId);
            params.put("driver_id", driverId);
            params.put("order_id", orderId);
            params.put("type", method);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = sendRequest(baseUrl, "pay_method_change", false, false,
                true, params.toString());
        return gson.fromJson(response, SimpleResponse.class);
    }

    /**
     * The code is sent exactly as passed to "promo_code"; any trimming or case folding has to
     * happen before this call.
     */
    public DiscountCodeResponse checkDiscountCode(String code) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", profileId);
            params.put("code", code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = sendRequest(baseUrl, "promo_code", false, false,
                true, params.toString());
        return gson.fromJson(response, DiscountCodeResponse.class);
    }

    /**
     * Only the mobile number goes out, so the result does not depend on the stored profile id.
     */
    public CheckMobileResponse checkMobile(String mobile) {
        JSONObject params = new JSONObject();
        try {
            params.put("mobile", mobile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = sendRequest(baseUrl, "mobile_check", true, false,
                false, params.toString());
        return gson.fromJson(response, CheckMobileResponse.class);
    }

    /**
     * Posts to "confrm_invoice" with the same three keys getReceipt sends to "travel_invoice", so
     * both can be driven from one driver and order id pair.
     */
    public SimpleResponse confirmReceipt(int driverId, int orderId) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", profileId);
            params.put("driver_id", driverId);
            params.put("order_id", orderId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = sendRequest(baseUrl, "confrm_invoice", false, false,
                true, params.toString());
        return gson.fromJson(response, SimpleResponse.class);
    }

    /**
     * The three favourite calls share "favorite_manage" and differ by the number under "set": 3
     * here, 2 in editFav and 4 in insertFav; place_id is the only key naming the entry, with no
     * name or coordinates.
     */
    public FavTasksResponse deleteFav(int placeId) {
        JSONObject params = new JSONObject();
        try {
            params.put("set", 3);
            params.put("id", profileId);
            params.put("place_id", placeId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = sendRequest(baseUrl, "favorite_manage", false, false,
                true, params.toString());
        return gson.fromJson(response, FavTasksResponse.class);
    }

    /**
     * destination goes under "state" beside the new x and y; toggleRoundTrip also uses "state",
     * for its own value, on a different endpoint.
     */
    public SimpleResponse editDestination(int driverId, int orderId, int destination, double x, double y) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", profileId);
            params.put("driver_id", driverId);
            params.put("order_id", orderId);
            params.put("state", destination);
            params.put("x", x);
            params.put("y", y);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = sendRequest(baseUrl, "update_distination", false, false,
                true, params.toString());
        return gson.fromJson(response, SimpleResponse.class);
    }

    /**
     * The whole entry is sent, place_id plus name and coordinates, so unchanged fields are re-sent
     * with it; a null title drops "name" from the body.
     */
    public FavTasksResponse editFav(int placeId, String title, double x, double y) {
        JSONObject params = new JSONObject();
        try {
            params.put("set", 2);
            params.put("id", profileId);
            params.put("place_id", placeId);
            params.put("name", title);
            params.put("x", x);
            params.put("y", y);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = sendRequest(baseUrl, "favorite_manage", false, false,
                true, params.toString());
        return gson.fromJson(response, FavTasksResponse.class);
    }

    /**
     * birthDate goes out as a JSON integer exactly as passed, and imageId is sent under "image"; a
     * null firstName, lastName, email or nationalCode drops that key instead of sending JSON null.
     */
    public SimpleResponse editProfile(String firstName, String lastName, String email, String nationalCode,
                                      long birthDate, int sex, int imageId) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", profileId);
            params.put("first_name", firstName);
            params.put("last_name", lastName);
            params.put("email", email);
            params.put("national_code", nationalCode);
            params.put("birth_date", birthDate);
            params.put("sex", sex);
            params.put("image", imageId);

        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = sendRequest(baseUrl, "update_profile_info", false, false,
                true, params.toString());
        return gson.fromJson(response, SimpleResponse.class);
    }

    /**
     * Posts the mobile number to "reset_password" with no id; the new password itself travels only
     * in resetPassword.
     */
    public ForgetPasswordResponse forgetPassword(String mobile) {
        JSONObject params = new JSONObject();
        try {
            params.put("mobile", mobile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = sendRequest(baseUrl, "reset_password", true, false,
                false, params.toString());
        return gson.fromJson(response, ForgetPasswordResponse.class);
    }

    /**
     * Sends the push token for the captured profile id under "notification_token"; autoLogin sends
     * a token the same way along with the mobile number.
     */
    public SimpleResponse gcm_token(String token) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", profileId);
            params.put("notification_token", token);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = sendRequest(baseUrl, "gcm_token", false, false,
                true, params.toString());
        return gson.fromJson(response, SimpleResponse.class);
    }

    /**
     * Same body and flags as resendCode and checkMobile, just the mobile number, but posted to
     * "send_call".
     */
    public SimpleResponse getActivationCodeViaCall(String mobile) {
        JSONObject params = new JSONObject();
        try {
            params.put("mobile", mobile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = sendRequest(baseUrl, "send_call", true, false,
                false, params.toString());
        return gson.fromJson(response, SimpleResponse.class);
    }

    /**
     * x and y are one point; a NaN or infinite coordinate makes put throw, so the body keeps only
     * the keys added before it and is still posted.
     */
    public AreaInfo getAreaInfo(double x, double y) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", profileId);
            params.put("x", x);
            params.put("y", y);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = sendRequest(baseUrl, "available_services", false, false,
                true, params.toString());
        return gson.fromJson(response, AreaInfo.class);
    }

    /**
     * Like getMessages, getProfile, getRecentPlaces, getSettings, logout and skipOptionalData, the
     * body holds only the profile id, so the reply depends entirely on which id this instance
     * captured.
     */
    public FreeTripResponse getFreeTrip() {
        JSONObject params = new JSONObject();
        try {
            params.put("id", profileId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = sendRequest(baseUrl, "referral", false, false,
                true, params.toString());
        return gson.fromJson(response, FreeTripResponse.class);
    }

    public MessagesResponse getMessages() {
        JSONObject params = new JSONObject();
        try {
            params.put("id", profileId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = sendRequest(baseUrl, "message_box", false, false,
                true, params.toString());
        return gson.fromJson(response, MessagesResponse.class);
    }

    /**
     * placeId is a String here, unlike the int place_id of editFav and deleteFav, so it is sent as
     * a JSON string: "12" rather than 12.
     */
    public PlaceResponse getPlace(String placeId) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", profileId);
            params.put("place_id", placeId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = sendRequest(baseUrl, "place_coord", false, false,
                true, params.toString());
        return gson.fromJson(response, PlaceResponse.class);
    }

    /**
     * This call ignores baseUrl and posts to the start-up address ("STARTER_URL", a fixed address
     * when unset) with a null path, so it works even when "BASE_URL" is unset. It sends no profile
     * id. The fixed "version" value 1001 also appears in getUpdatesView and in sendDeviceInfo's
     * "evberex_version", so these need to be kept in step when it changes.
     */
    public PrimitiveData getPrimitiveData() {
        JSONObject params = new JSONObject();
        try {
            // version_api and type are fixed as well, so no caller input reaches this body.
            params.put("version", 1001);
            params.put("version_api", 1000);
            params.put("type", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The path argument is null here, the only call in the class that passes one.
        String response = sendRequest(starterUrl, null, false, false,
                false, params.toString());
        return gson.fromJson(response, PrimitiveData.class);
    }

    public ProfileResponse getProfile() {
        JSONObject params = new JSONObject();
        try {
            params.put("id", profileId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = sendRequest(baseUrl, "fetch_profile_info", false, false,
                true, params.toString());
        return gson.fromJson(response, ProfileResponse.class);
    }

    /**
     * Keyed on the same driver_id and order_id pair as getReceipt and getTrip; postRating posts to
     * the same pair with "rate" and "review" added.
     */
    public RatingInfoResponse getRatingInfo(int driverId, int orderId) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", profileId);
            params.put("driver_id", driverId);
            params.put("order_id", orderId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = sendRequest(baseUrl, "rating_info", false, false,
                true, params.toString());
        return gson.fromJson(response, RatingInfoResponse.class);
    }

    public ReceiptResponse getReceipt(int driverId, int orderId) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", profileId);
            params.put("driver_id", driverId);
            params.put("order_id", orderId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = sendRequest(baseUrl, "travel_invoice", false, false,
                true, params.toString());
        return gson.fromJson(response, ReceiptResponse.class);
    }

    public RecentPlacesResponse getRecentPlaces() {
        JSONObject params = new JSONObject();
        try {
            params.put("id", profileId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = sendRequest(baseUrl, "last_distination", false, false,
                true, params.toString());
        return gson.fromJson(response, RecentPlacesResponse.class);
    }

    /**
     * Unlike getAreaInfo, which sends only the point to "available_services", this adds type, so
     * the reply is asked for one type at that point.
     */
    public ServiceInfoResponse getServiceInfo(int type, double x, double y) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", profileId);
            params.put("type", type);
            params.put("x", x);
            params.put("y", y);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = sendRequest(baseUrl, "service_info", false, false,
                true, params.toString());
        return gson.fromJson(response, ServiceInfoResponse.class);
    }

    public SettingsResponse getSettings() {
        JSONObject params = new JSONObject();
        try {
            params.put("id", profileId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = sendRequest(baseUrl, "fetch_setting", false, false,
                true, params.toString());
        return gson.fromJson(response, SettingsResponse.class);
    }

    /**
     * pageNo is passed through unchanged and no paging state is kept here, so the caller tracks
     * which page comes next; getTripHistory pages the same way.
     */
    public TransactionResponse getTransactions(int pageNo) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", profileId);
            params.put("page_no", pageNo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = sendRequest(baseUrl, "travel_transaction", false, false,
                true, params.toString());
        return gson.fromJson(response, TransactionResponse.class);
    }

    /**
     * Keyed by the same driver and order pair that setTravel, editDestination and toggleRoundTrip
     * send.
     */
    public TripInfoResponse getTrip(int driverId, int orderId) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", profileId);
            params.put("driver_id", driverId);
            params.put("order_id", orderId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = sendRequest(baseUrl, "trip_info", false, false,
                true, params.toString());
        return gson.fromJson(response, TripInfoResponse.class);
    }

    public TripHistoryResponse getTripHistory(int pageNo) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", profileId);
            params.put("page_no", pageNo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = sendRequest(baseUrl, "travel_history", false, false,
                true, params.toString());
        return gson.fromJson(response, TripHistoryResponse.class);
    }

    /**
     * serviceType is sent under the key "type".
     */
    public UpdateDriversInfo getUpdatedDrivers(double x, double y, int serviceType) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", profileId);
            params.put("x", x);
            params.put("y", y);
            params.put("type", serviceType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = sendRequest(baseUrl, "last_location", false, false,
                true, params.toString());
        return gson.fromJson(response, UpdateDriversInfo.class);
    }

    /**
     * x and y are boxed Doubles, so a null one takes org.json's put(String, Object) path and
     * removes that key, letting a caller without a position leave both out; a non-null NaN still
     * makes put throw.
     */
    public UpdatesViewResponse getUpdatesView(Double x, Double y) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", profileId);
            params.put("version", 1001);
            params.put("x", x);
            params.put("y", y);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unlike most calls that carry the profile id, this passes (true, false, false), the flag
        // set of the id-free sign-in calls; reservationList is the other such case.
        String response = sendRequest(baseUrl, "message_view", true, false,
                false, params.toString());
        return gson.fromJson(response, UpdatesViewResponse.class);
    }

    /**
     * amount is sent unchanged as an int; zero or negative amounts are posted as they are, and the
     * reply type is IncreaseCreditResponse.
     */
    public IncreaseCreditResponse increaseCredit(int amount) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", profileId);
            params.put("amount", amount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = sendRequest(baseUrl, "pay_credit", false, false,
                true, params.toString());
        return gson.fromJson(response, IncreaseCreditResponse.class);
    }

    /**
     * No place_id is sent; the name and coordinates are the whole entry, and a null title drops
     * "name".
     */
    public FavTasksResponse insertFav(String title, double x, double y) {
        JSONObject params = new JSONObject();
        try {
            params.put("set", 4);
            params.put("id", profileId);
            params.put("name", title);
            params.put("x", x);
            params.put("y", y);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = sendRequest(baseUrl, "favorite_manage", false, false,
                true, params.toString());
        return gson.fromJson(response, FavTasksResponse.class);
    }

    /**
     * Sends the password as given under "pass" and the push token as "gcm_id", with no profile id;
     * nothing from the reply is stored here, so any id it returns reaches later calls only through
     * a new instance.
     */
    public LoginResponse login(String mobile, String password, String token) {
        JSONObject params = new JSONObject();
        try {
            params.put("mobile", mobile);
            params.put("pass", password);
            params.put("gcm_id", token);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = sendRequest(baseUrl, "login", true, false,
                false, params.toString());
        return gson.fromJson(response, LoginResponse.class);
    }

    /**
     * ProfileManager is not touched here, so this instance keeps sending the same id after the
     * call.
     */
    public SimpleResponse logout() {
        JSONObject params = new JSONObject();
        try {
            params.put("id", profileId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = sendRequest(baseUrl, "logout", false, false,
                true, params.toString());
        return gson.fromJson(response, SimpleResponse.class);
    }

    public SimpleResponse messageVisited(int messageId) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", profileId);
            params.put("message_id", messageId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = sendRequest(baseUrl, "message_read", false, false,
                true, params.toString());
        return gson.fromJson(response, SimpleResponse.class);
    }

    /**
     * A null email or inviterCode drops that key; skipOptionalData is the call that sends neither.
     */
    public SimpleResponse postOptionalData(String email, String inviterCode) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", profileId);
            params.put("email", email);
            params.put("inviter", inviterCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = sendRequest(baseUrl, "save_optional", false, false,
                true, params.toString());
        return gson.fromJson(response, SimpleResponse.class);
    }

    /**
     * rating is a float, which widens to double for put, so 4.1f goes out as 4.099999904632568
     * while half steps such as 4.5f stay exact; a null comment drops "review".
     */
    public SimpleResponse postRating(int driverId, int orderId, float rating, String comment) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", profileId);
            params.put("driver_id", driverId);
            params.put("order_id", orderId);
            params.put("rate", rating);
            params.put("review", comment);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = sendRequest(baseUrl, "save_rate", false, false,
                true, params.toString());
        return gson.fromJson(response, SimpleResponse.class);
    }

    /**
     * Sends names, mobile, password and push token with no profile id; this and resetPassword are
     * the only calls that pass the flag set (false, true, false).
     */
    public RegisterResponse register(String firstName, String lastName,
                                     String mobile, String password, String token) {
        JSONObject params = new JSONObject();
        try {
            params.put("first_name", firstName);
            params.put("last_name", lastName);
            params.put("mobile", mobile);
            params.put("pass", password);
            params.put("gcm_id", token);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = sendRequest(baseUrl, "register", false, true,
                false, params.toString());
        return gson.fromJson(response, RegisterResponse.class);
    }

    /**
     * This call always asks for one vehicle with no wait ("count" 1, "wait" 0). requestEvberexRepeat
     * hits the same "request_evberex" endpoint with caller-chosen count and wait, an order_id, and
     * only the x1/y1 point.
     */
    public RequestEvberexResponse requestEvberex(double x0, double y0, double x1, double y1,
                                             double x2, double y2, double x3, double y3,
                                             boolean roundTrip, int type, int payMode) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", profileId);
            params.put("x0", x0);
            params.put("y0", y0);
            params.put("x1", x1);
            params.put("y1", y1);
            params.put("x2", x2);
            params.put("y2", y2);
            params.put("x3", x3);
            params.put("y3", y3);
            params.put("roundtrip", roundTrip);
            params.put("type", type);
            params.put("count", 1);
            params.put("wait", 0);
            // payMode goes under "payment_method", whereas changePayMethod sends its method under
            // "type" to a different endpoint.
            params.put("payment_method", payMode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = sendRequest(baseUrl, "request_evberex", false, false,
                true, params.toString());
        return gson.fromJson(response, RequestEvberexResponse.class);
    }

    /**
     * Sends no roundtrip flag, payment_method or points beyond x1/y1; order_id is the only key
     * here that requestEvberex lacks.
     */
    public RequestEvberexResponse requestEvberexRepeat(double x1, double y1, int orderId, int type, int count, int wait) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", profileId);
            params.put("x1", x1);
            params.put("y1", y1);
            params.put("type", type);
            params.put("count", count);
            params.put("wait", wait);
            params.put("order_id", orderId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = sendRequest(baseUrl, "request_evberex", false, false,
                true, params.toString());
        return gson.fromJson(response, RequestEvberexResponse.class);
    }

    public ResendCodeResponse resendCode(String mobile) {
        JSONObject params = new JSONObject();
        try {
            params.put("mobile", mobile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = sendRequest(baseUrl, "resend_code", true, false,
                false, params.toString());
        return gson.fromJson(response, ResendCodeResponse.class);
    }

    /**
     * Carries the profile id yet passes (true, false, false) like the id-free calls; type is sent
     * as given.
     */
    public ReservationListResponse reservationList(int type) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", profileId);
            params.put("type", type);

        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = sendRequest(baseUrl, "reservation_list", true, false,
                false, params.toString());
        return gson.fromJson(response, ReservationListResponse.class);
    }


    /**
     * The body is the same as requestEvberex's, including the fixed count 1 and wait 0, plus the
     * reservation id and time. reservationTime is sent as the caller formatted it, and a null one
     * drops "reservation_time".
     */
    public ReserveResponse reserveEvberex(double x0, double y0, double x1, double y1,
                                             double x2, double y2, double x3, double y3,
                                             boolean roundTrip, int type, int payMode, int reservationId, String reservationTime) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", profileId);
            params.put("x0", x0);
            params.put("y0", y0);
            params.put("x1", x1);
            params.put("y1", y1);
            params.put("x2", x2);
            params.put("y2", y2);
            params.put("x3", x3);
            params.put("y3", y3);
            params.put("roundtrip", roundTrip);
            params.put("type", type);
            params.put("count", 1);
            params.put("wait", 0);
            params.put("payment_method", payMode);
            // reservationId is a primitive int and always sent, so 0 goes out as 0 rather than
            // being left out; only reservation_time can disappear from this body.
            params.put("reservation_id", reservationId);
            params.put("reservation_time", reservationTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posts to "confirm_reservation" rather than "request_evberex", and the reply is read as a
        // ReserveResponse.
        String response = sendRequest(baseUrl, "confirm_reservation", false, false,
                true, params.toString());
        return gson.fromJson(response, ReserveResponse.class);
    }

    /**
     * Sends the mobile number, the new password under "pass" and the push token as "gcm_id" to
     * "change_password", with no old password and no profile id.
     */
    public ResetPasswordResponse resetPassword(String mobile, String pass, String token) {
        JSONObject params = new JSONObject();
        try {
            params.put("mobile", mobile);
            params.put("pass", pass);
            params.put("gcm_id", token);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = sendRequest(baseUrl, "change_password", false, true,
                false, params.toString());
        return gson.fromJson(response, ResetPasswordResponse.class);
    }

    /**
     * query goes under "input" unchanged, with the point x, y alongside; an empty query is still
     * posted.
     */
    public SearchPlaceResponse searchPlace(String query, double x, double y) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", profileId);
            params.put("input", query);
            params.put("x", x);
            params.put("y", y);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = sendRequest(baseUrl, "search_place", false, false,
                true, params.toString());
        return gson.fromJson(response, SearchPlaceResponse.class);
    }

    /**
     * The SysInfo getters run inside the try, so one that throws stops the body at that key like a
     * bad put does; with a null sysInfo the body holds only id and type, and a getter returning
     * null drops its key.
     */
    public SimpleResponse sendDeviceInfo(SysInfo sysInfo) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", profileId);
            params.put("type", 1);
            params.put("imei", sysInfo.getIMEI());
            params.put("soft_ver", sysInfo.getAppVersionCode());
            params.put("os_ver", sysInfo.getAndroidVersion());
            params.put("mobile_brand", sysInfo.getDeviceBrand());
            params.put("mobile_model", sysInfo.getDeviceModel());
            params.put("screen_size", sysInfo.getScreenSize());
            params.put("net_type", sysInfo.getNetworkType());
            params.put("evberex_version", 1001);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = sendRequest(baseUrl, "mobile_info", false, false,
                true, params.toString());
        return gson.fromJson(response, SimpleResponse.class);
    }

    /**
     * Parameters come as point then ids, while editDestination takes ids first, so calls need
     * checking when moving between the two.
     */
    public SetTravelResponse setTravel(double x, double y, int driverId, int orderId) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", profileId);
            params.put("x", x);
            params.put("y", y);
            params.put("driver_id", driverId);
            params.put("order_id", orderId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = sendRequest(baseUrl, "set_travel", false, false,
                true, params.toString());
        return gson.fromJson(response, SetTravelResponse.class);
    }

    public SimpleResponse skipOptionalData() {
        JSONObject params = new JSONObject();
        try {
            params.put("id", profileId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = sendRequest(baseUrl, "skip_optional", false, false,
                true, params.toString());
        return gson.fromJson(response, SimpleResponse.class);
    }

    /**
     * roundTripState is an int sent under "state", not the JSON boolean that calculate and
     * requestEvberex send under "roundtrip".
     */
    public SimpleResponse toggleRoundTrip(int driverId, int orderId, int roundTripState) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", profileId);
            params.put("driver_id", driverId);
            params.put("order_id", orderId);
            params.put("state", roundTripState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = sendRequest(baseUrl, "update_roundtrip", false, false,
                true, params.toString());
        return gson.fromJson(response, SimpleResponse.class);
    }

    /**
     * key is a string sent under "set", unlike the numeric "set" of the favourite calls, and value
     * goes under "state"; a null key drops "set".
     */
    public SimpleResponse updateSetting(String key, int value) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", profileId);
            params.put("set", key);
            params.put("state", value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = sendRequest(baseUrl, "update_setting", false, false,
                true, params.toString());
        return gson.fromJson(response, SimpleResponse.class);
    }

    /**
     * The upload goes to the URL the caller passes, not to the stored base URL.
     */
    public UploadImageResponse uploadImage(String uploadUrl, String path) {
        Uri.Builder builder = new Uri.Builder();
        // A Uri.Builder with no scheme, authority or path renders as just its query, so with
        // profile id 42 the suffix is "?id=42", appended straight after uploadUrl.
        builder.appendQueryParameter("id", String.valueOf(profileId));
        // The file at path is sent with ServerConnection.PNG_MEDIA_TYPE whatever its extension,
        // and no JSON body or sendRequest flags are involved.
        String response = uploadFile(uploadUrl + builder.toString(), path, ServerConnection.PNG_MEDIA_TYPE);
        return gson.fromJson(response, UploadImageResponse.class);
    }

}
