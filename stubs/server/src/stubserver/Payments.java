package stubserver;

import static stubserver.Proto.OK;
import static stubserver.Proto.f;
import static stubserver.Proto.fields;

/**
 * Server replacement (stand-in for the service, not part of the app): payments with a plain
 * stand-in for the card processor (Braintree customer ids and client tokens) and the e-mail to
 * support (44EE). Nothing counts as paid unless the request itself is the payment.
 */
final class Payments {

    /** A client token of the stand-in processor (the shape of a sandbox tokenization key). */
    static final String CLIENT_TOKEN = "sandbox_stubsrv0_renreliostub";

    private Payments() {
    }

    static void register(StubServer s) {
        s.command("8BTC", p -> customerId(s.data(), fields(p)));
        s.command("44EE", p -> emailSupport(s.data(), p));
    }

    /** 8BTC: user id, "RenreLio", rc_null. Reply: the user's customer id at the card processor. */
    static String customerId(State st, String[] a) {
        State.User u = st.user(f(a, 0));
        if (u == null) {
            return Proto.RC_NULL;
        }
        if (u.customerId == null || u.customerId.isEmpty()) {
            u.customerId = "cust" + st.next("customer", 7001);
        }
        return u.customerId;
    }

    /** 44EE: the page's e-mail to support (fields char14); kept in the server's outbox. */
    static String emailSupport(State st, String payload) {
        st.outbox.add(payload.replace(Proto.C14, " | "));
        return OK;
    }
}
