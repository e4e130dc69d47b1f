package stubs.backend;

/** The endpoints for documents, printing, e-mail, uploads and shipments (E notes). */
public final class DocumentEndpoints implements Backend.Area {

    @Override
    public void register(Backend.Routes routes) {
    }
}
