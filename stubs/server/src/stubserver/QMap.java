package stubserver;

import java.util.Map;

/**
 * Server replacement (stand-in for the service, not part of the app): the bus-tracking REST API
 * under /qmap/ (AppUtils.QMapRestUrl + path). Replies are JSON.
 */
class QMap {

    private final StubServer server;

    QMap(StubServer server) {
        this.server = server;
    }

    String handle(String path, Map<String, String> query) {
        return "{\"status\":\"" + Proto.NOK + "\",\"result\":[]}";
    }
}
