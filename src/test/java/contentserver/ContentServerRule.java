package contentserver;

import java.io.File;

import org.junit.rules.ExternalResource;

/**
 * Runs the content server replacement (stubs/contentserver) on the port the app's setting
 * web_service_url names, serving the shipped content folder, for the length of a test.
 */
public class ContentServerRule extends ExternalResource {
    private ContentServer server;

    @Override
    protected void before() throws Exception {
        server = ContentServer.start(ContentServer.DEFAULT_PORT, new File("stubs/contentserver/content"));
    }

    @Override
    protected void after() {
        server.stop();
    }

    public ContentServer server() {
        return server;
    }
}
