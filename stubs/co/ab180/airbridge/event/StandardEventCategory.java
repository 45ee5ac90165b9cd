// Stand-in for Airbridge's standard event categories.
package co.ab180.airbridge.event;

public class StandardEventCategory {
    public static final String SIGN_UP = "airbridge.user.signup";
    public static final String SIGN_IN = "airbridge.user.signin";
    public static final String ORDER_COMPLETED = "airbridge.ecommerce.order.completed";
}
