// Stand-in for the support library's Loader, thin: startLoading marks it started and calls
// onStartLoading; deliverResult hands the data to the LoaderManager callbacks.
package android.support.v4.content;

import android.content.Context;
import android.support.v4.app.LoaderManager;

public class Loader<D> {
    private LoaderManager.LoaderCallbacks<D> mCallbacks;
    private boolean mStarted;

    public Loader(Context context) {
    }

    public void setCallbacks(LoaderManager.LoaderCallbacks<D> callbacks) {
        mCallbacks = callbacks;
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void startLoading() {
        mStarted = true;
        onStartLoading();
    }

    protected void onStartLoading() {
    }

    public void deliverResult(D data) {
        if (mCallbacks != null) {
            mCallbacks.onLoadFinished(this, data);
        }
    }
}
