/* Server replacement (stubs/server): a stand-in for the app's service, not part of the app. */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Server replacement (stand-in for the service, not part of the app): the web pages the app opens
 * (stubs/server/web/NAME.html). A page is found by its name whatever the version directories before
 * it (/web/v2/mContactUs.html and /web/mContactUs.html are the same page).
 */
class WebPages {

    private final Path dir;

    WebPages(Path dir) {
        this.dir = dir;
    }

    /** The page for a path under /web/, null if there is none. */
    String page(String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (!name.matches("[A-Za-z0-9_]+\\.html")) {
            return null;
        }
        Path f = dir.resolve(name);
        return Files.isRegularFile(f) ? new String(Files.readAllBytes(f), StandardCharsets.UTF_8) : null;
    }
}
