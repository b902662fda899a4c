// STAND-IN for the phone's SMS billing service (a host service, not part of the game).
// It is reachable and ALWAYS answers unpaid; only a test's own call to answerPaid(true) makes it answer paid,
// and only a test's own call to setReachable(false) takes the service away.
public final class SmsBilling {
    private static boolean paid;
    private static boolean reachable = true;

    public static void answerPaid(boolean answer) {
        paid = answer;
    }

    public static void setReachable(boolean answer) {
        reachable = answer;
    }

    public static boolean isReachable() {
        return reachable;
    }

    // sends the purchase message for an offer; true = paid
    public static boolean send(int offer, int price) {
        return paid;
    }
}
