package stubs.backend;

/** The endpoints for the calendar and activities (A notes). */
public final class CalendarEndpoints implements Backend.Area {

    @Override
    public void register(Backend.Routes routes) {
    }
}
