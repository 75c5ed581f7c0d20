package corona.monitor.app.network.callback;

import corona.monitor.app.network.model.FetchResult;

/**
 * Answer of DataFetcher.fetch, delivered on the main thread.
 */
public interface FetchCallback {
    /**
     * This also gets results with success false. Check that flag before reading countries.
     */
    void onSuccess(FetchResult data);

    void onFailed(String error);
}
