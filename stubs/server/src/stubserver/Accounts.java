package stubserver;

/**
 * Server replacement (stand-in for the service, not part of the app): log in, sign up, account
 * help, device registration and the connection check.
 */
final class Accounts {

    private Accounts() {
    }

    static void register(StubServer s) {
        // GetConnectionStatus's check: any reply tells the app the service is up
        s.command("GetConStatus", p -> Proto.OK);
    }
}
