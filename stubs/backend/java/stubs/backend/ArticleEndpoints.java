package stubs.backend;

/** The endpoints for articles, items, products, promotions and cart (C notes). */
public final class ArticleEndpoints implements Backend.Area {

    @Override
    public void register(Backend.Routes routes) {
    }
}
