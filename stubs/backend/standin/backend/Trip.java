package standin.backend;

/**
 * An order, then a ride, in the backend stand-in. x is the latitude and y the longitude; the
 * first destination is (x2, y2) and a second one (x3, y3), each 0 when absent.
 */
public class Trip {
    /** 0 searching for a driver, 1 driver accepted, 2 arrived, 3 started, 4 ended (receipt due),
     *  5 receipt confirmed (rating due), 6 rated. */
    public int driverId, orderId, status;
    public double x1, y1, x2, y2, x3, y3;
    public boolean roundTrip;
    /** Service type; pay method 1 wallet, 2 cash; cost in rials; offer in percent. */
    public int type, payMethod, cost, offer;
    public float distance;
    public float rate;
    public String review, cancelReason;
    /** Clock times in epoch ms of the driver's arrival, the start and the end; 0 until then. */
    public long arrivedAt, startedAt, endedAt;
    /** Set it to make the next set_travel answer 6 (or auto_login 7) and end the trip. */
    public boolean cancelledByDriver;
    /** Set the title to make the next set_travel answer 9 with this message, once. */
    public String noteTitle, noteBody, noteLink;

    /** The amount the passenger pays after the offer. */
    public int passengerCost() {
        return cost - cost * offer / 100;
    }
}
