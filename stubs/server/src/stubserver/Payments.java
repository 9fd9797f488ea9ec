/* Server replacement (stubs/server): a stand-in for the app's service, not part of the app. */
package stubserver;

import java.util.ArrayList;
import java.util.List;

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
        s.command("8CTC", p -> CLIENT_TOKEN);
        s.command("8CT", p -> CLIENT_TOKEN);
        s.command("25FA", p -> fundSources(s.data(), f(fields(p), 0)));
        s.command("8FA", p -> balance(s.data(), f(fields(p), 0)));
        s.command("8FT", p -> transferFunds(s, fields(p)));
        s.command("8PA", p -> pay(s, p));
        s.command("8PAW", p -> pay(s, p));
        s.command("100VC", p -> saveClient(s.data(), fields(p)));
    }

    /**
     * 25FA: user id, "1". Records char15 of the user's fund sources: id c14 name c14 amount c14
     * payment type; a user without funds gets an empty wallet record.
     */
    static String fundSources(State st, String userId) {
        State.User u = st.user(userId);
        if (u == null) {
            return Proto.NO_DATA_FOUND;
        }
        List<String> recs = new ArrayList<>();
        for (State.Fund fd : u.funds) {
            recs.add(Proto.join14(fd.fundSourceId, fd.name, fd.amount, fd.paymentType));
        }
        if (recs.isEmpty()) {
            recs.add(Proto.join14("FS" + u.fsid, "Wallet", "0.00", "EF"));
        }
        return Proto.joinList(Proto.C15, recs);
    }

    /** 8FA: user id. The total of the user's funds. */
    static String balance(State st, String userId) {
        State.User u = st.user(userId);
        double sum = 0;
        if (u != null) {
            for (State.Fund fd : u.funds) {
                sum += Booking.num(fd.amount);
            }
        }
        return Booking.money(sum);
    }

    /**
     * 8FT, funds bought with the card: user id, "RenreLio", rc_null, user name, "CC", card nonce,
     * amount, "Y", "1". Reply "Ok c14 date c14 reference c14 fund source id c14 amount".
     */
    static String transferFunds(StubServer s, String[] a) {
        State st = s.data();
        State.User u = st.user(f(a, 0));
        double amount = Booking.num(f(a, 6));
        if (u == null || f(a, 5).isEmpty() || amount <= 0) {
            return Proto.join14(Proto.NOK, "The card payment was not accepted.");
        }
        State.Fund fd = wallet(u);
        fd.amount = Booking.money(Booking.num(fd.amount) + amount);
        String ref = "TX" + st.next("transaction", 81001);
        return Proto.join14("Ok", Trips.fmt(s.now().toLocalDate()), ref, fd.fundSourceId, Booking.money(amount));
    }

    static State.Fund wallet(State.User u) {
        for (State.Fund fd : u.funds) {
            if ("EF".equals(fd.paymentType)) {
                return fd;
            }
        }
        State.Fund fd = new State.Fund();
        fd.fundSourceId = "FS" + u.fsid;
        fd.name = "Wallet";
        fd.amount = "0.00";
        u.funds.add(fd);
        return fd;
    }

    /**
     * 8PA and 8PAW, paying a trip: a header (char14: 0 user id, 1 "RenreLio", 2 rc_null, 3 pay code,
     * 4 TRP/RRP, 5 trip id, 6 fare, ... 18 nonce or transaction id) and records char15 (fund source
     * id c14 amount c14 type c14 nonce/rc_null): funds are taken from the fund source, "CC" is
     * charged to the card (it needs a nonce or a transaction id), "PT" is paid on board. Reply "Ok"
     * (the trip shows what was collected), or "NOK c14 text".
     */
    static String pay(StubServer s, String payload) {
        State st = s.data();
        String[] recs = Proto.split(payload, Proto.C15);
        String[] h = fields(recs[0]);
        State.User u = st.user(f(h, 0));
        State.Trip t = st.trip(f(h, 5));
        if (u == null || t == null || !t.userId.equalsIgnoreCase(u.userId)) {
            return Proto.join14(Proto.NOK, "The trip " + f(h, 5) + " was not found.");
        }
        double funds = 0;
        double card = 0;
        double cash = 0;
        State.Fund source = null;
        String nonce = f(h, 18);
        for (int i = 1; i < recs.length; i++) {
            String[] r = fields(recs[i]);
            double amount = Booking.num(f(r, 1));
            if (amount <= 0) {
                continue;
            }
            if ("CC".equalsIgnoreCase(f(r, 2))) {
                card += amount;
                if (!f(r, 3).isEmpty()) {
                    nonce = f(r, 3);
                }
            } else if ("PT".equalsIgnoreCase(f(r, 2))) {
                cash += amount;
            } else {
                funds += amount;
                for (State.Fund fd : u.funds) {
                    if (fd.fundSourceId.equalsIgnoreCase(f(r, 0))) {
                        source = fd;
                    }
                }
            }
        }
        if (funds > 0 && (source == null || Booking.num(source.amount) + 0.005 < funds)) {
            return Proto.join14(Proto.NOK, "There are not enough funds for this payment.");
        }
        if (card > 0 && nonce.isEmpty()) {
            return Proto.join14(Proto.NOK, "The card payment was not accepted.");
        }
        if (source != null) {
            source.amount = Booking.money(Booking.num(source.amount) - funds);
        }
        double collected = Booking.num(t.collectedFare) + funds + card;
        t.collectedFare = Booking.money(collected);
        t.paymentFlag = collected + cash + 0.005 >= Booking.num(t.fare) ? "Y" : "P";
        t.payments.add("funds " + Booking.money(funds) + ", card " + Booking.money(card) + ", on board " + Booking.money(cash));
        return "Ok";
    }

    /**
     * 100VC, link the tenant client to the account: user id, name, e-mail, phone, rc_null, DOB
     * (yyyyMMdd), trip type, client id, client type, community, rc_null. The name must carry the
     * client's last name. Reply "OK" or "NOK".
     */
    static String saveClient(State st, String[] a) {
        State.User u = st.user(f(a, 0));
        State.Client c = st.client(f(a, 7));
        if (u == null || c == null || (!State.nz(u.lastName).isEmpty() && !f(a, 1).isEmpty()
                && !f(a, 1).toLowerCase(java.util.Locale.ROOT).contains(c.lastName.toLowerCase(java.util.Locale.ROOT)))) {
            return Proto.NOK;
        }
        u.nemtClientId = c.clientId;
        if (!f(a, 8).isEmpty()) {
            c.clientType = f(a, 8);
        }
        return OK;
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
