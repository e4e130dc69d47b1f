package stubs.backend;

/** The endpoints for business partners, opportunities and sales evaluation (D notes). */
public final class PartnerEndpoints implements Backend.Area {

    @Override
    public void register(Backend.Routes routes) {
    }
}
