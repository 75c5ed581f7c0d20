package corona.monitor.app.network.model;

import java.util.List;

/**
 * Outcome of one fetch: the page's rows, or a message telling why there are none.
 */
public class FetchResult {
    /**
     * False also when the page had no rows. Then countries is empty, not null.
     */
    public boolean success;
    public String message;
    public List<CountryData> countries;
}
