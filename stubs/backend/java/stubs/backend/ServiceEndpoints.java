package stubs.backend;

/** The endpoints for service calls, signature and the support library (B notes). */
public final class ServiceEndpoints implements Backend.Area {

    @Override
    public void register(Backend.Routes routes) {
    }
}
