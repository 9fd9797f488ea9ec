package stubserver;

/**
 * Server replacement (stand-in for the service, not part of the app): communities, membership,
 * states, Q-cards and community services.
 */
final class Communities {

    private Communities() {
    }

    static void register(StubServer s) {
    }
}
