// Stands in for the Android support library (v4) as this code calls it.
package android.support.v4.content;

// A loader: the app's loaders extend a framework Loader and implement this.
@Deprecated
public interface j {
    int j();
}
