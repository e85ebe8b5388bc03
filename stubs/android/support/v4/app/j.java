// Stands in for the Android support library (v4) as this code calls it.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

@Deprecated
public class j extends DialogFragment {
    @Deprecated public FragmentActivity i() { return (FragmentActivity) getActivity(); }
    @Deprecated public String a(int id) { return getString(id); }
    @Deprecated public LayoutInflater b(Bundle state) { return getActivity().getLayoutInflater(); }
    @Deprecated public LoaderManager s() { return new LoaderManager(getLoaderManager()); }
    @Deprecated public Bundle h() { return getArguments(); }
    @Deprecated public void e(Bundle args) { setArguments(args); }
    @Deprecated public Resources j() { return getResources(); }
    @Deprecated public s k() { return new s(getFragmentManager()); }
    @Deprecated public android.app.Fragment m() { return getParentFragment(); }
    @Deprecated public boolean n() { return isAdded(); }
    @Deprecated public boolean p() { return isVisible(); }
    @Deprecated public void a(Intent intent) { startActivity(intent); }

    // Each framework callback calls its alias; the alias's default calls the framework.
    public void onAttach(Activity activity) { a(activity); }
    @Deprecated public void a(Activity activity) { super.onAttach(activity); }
    public void onCreate(Bundle state) { a(state); }
    @Deprecated public void a(Bundle state) { super.onCreate(state); }
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) { return a(inflater, container, state); }
    @Deprecated public View a(LayoutInflater inflater, ViewGroup container, Bundle state) { return super.onCreateView(inflater, container, state); }
    public void onActivityCreated(Bundle state) { c(state); }
    @Deprecated public void c(Bundle state) { super.onActivityCreated(state); }
    public void onStart() { e(); }
    @Deprecated public void e() { super.onStart(); }
    public void onResume() { w(); }
    @Deprecated public void w() { super.onResume(); }
    public void onPause() { x(); }
    @Deprecated public void x() { super.onPause(); }
    public void onSaveInstanceState(Bundle state) { d(state); }
    @Deprecated public void d(Bundle state) { super.onSaveInstanceState(state); }
    public void onDestroyView() { g(); }
    @Deprecated public void g() { super.onDestroyView(); }
    public void onDestroy() { y(); }
    @Deprecated public void y() { super.onDestroy(); }
    public void onDetach() { d(); }
    @Deprecated public void d() { super.onDetach(); }
    public boolean onContextItemSelected(MenuItem item) { return a(item); }
    @Deprecated public boolean a(MenuItem item) { return super.onContextItemSelected(item); }
    public void onActivityResult(int requestCode, int resultCode, Intent data) { a(requestCode, resultCode, data); }
    @Deprecated public void a(int requestCode, int resultCode, Intent data) { super.onActivityResult(requestCode, resultCode, data); }

    @Deprecated public int a(aj transaction, String tag) { return show(transaction, tag); }
}
