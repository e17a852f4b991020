// Stand-in for the support library's LoaderManager, thin: initLoader creates the loader once per id
// through the callbacks, starts it and has its results delivered to those callbacks.
package android.support.v4.app;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.util.SparseArray;

public class LoaderManager {
    public interface LoaderCallbacks<D> {
        Loader<D> onCreateLoader(int id, Bundle args);

        void onLoadFinished(Loader<D> loader, D data);

        void onLoaderReset(Loader<D> loader);
    }

    private final SparseArray<Loader> mLoaders = new SparseArray<Loader>();

    public <D> Loader<D> initLoader(int id, Bundle args, LoaderCallbacks<D> callback) {
        Loader<D> loader = mLoaders.get(id);
        if (loader == null) {
            loader = callback.onCreateLoader(id, args);
            mLoaders.put(id, loader);
        }
        loader.setCallbacks(callback);
        loader.startLoading();
        return loader;
    }
}
