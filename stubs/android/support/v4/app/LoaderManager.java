// Stands in for the Android support library (v4) as this code calls it.
package android.support.v4.app;

import android.content.Loader;
import android.os.Bundle;

@Deprecated
public final class LoaderManager {
    final android.app.LoaderManager loaders;

    LoaderManager(android.app.LoaderManager loaders) { this.loaders = loaders; }

    @Deprecated public void a(int id, av callbacks) { loaders.initLoader(id, null, new Callbacks(callbacks)); }
    @Deprecated public void b(int id, av callbacks) { loaders.restartLoader(id, null, new Callbacks(callbacks)); }

    static final class Callbacks implements android.app.LoaderManager.LoaderCallbacks {
        final av callbacks;

        Callbacks(av callbacks) { this.callbacks = callbacks; }

        public Loader onCreateLoader(int id, Bundle args) { return (Loader) callbacks.a_(id); }
        public void onLoadFinished(Loader loader, Object data) { callbacks.a((android.support.v4.content.j) loader, data); }
        public void onLoaderReset(Loader loader) { callbacks.a((android.support.v4.content.j) loader); }
    }
}
