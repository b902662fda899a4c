// STAND-IN for the phone's SMS billing service (a host service, not part of the game).
// It is reachable and ALWAYS answers unpaid; only a test's own call to answerPaid(true) makes it answer paid.
public final class SmsBilling {
    private static boolean paid;

    public static void answerPaid(boolean answer) {
        paid = answer;
    }

    public static boolean isReachable() {
        return true;
    }

    // sends the purchase message for an offer; true = paid
    public static boolean send(int offer, int price) {
        return paid;
    }
}
