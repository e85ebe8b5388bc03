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

public class Fragment extends android.app.Fragment {
    public FragmentActivity i() { return (FragmentActivity) getActivity(); }
    public String a(int id) { return getString(id); }
    public LayoutInflater b(Bundle state) { return getLayoutInflater(state); }
    public LayoutInflater getLayoutInflater(Bundle state) { return getActivity().getLayoutInflater(); }
    public LoaderManager s() { return new LoaderManager(getLoaderManager()); }
    public Bundle h() { return getArguments(); }
    public void e(Bundle args) { setArguments(args); }
    public Resources j() { return getResources(); }
    public s k() { return new s(getFragmentManager()); }
    public android.app.Fragment m() { return getParentFragment(); }
    public boolean n() { return isAdded(); }
    public boolean p() { return isVisible(); }
    public void a(Intent intent) { startActivity(intent); }

    // Each framework callback calls its alias; the alias's default calls the framework.
    public void onAttach(Activity activity) { a(activity); }
    public void a(Activity activity) { super.onAttach(activity); }
    public void onCreate(Bundle state) { a(state); }
    public void a(Bundle state) { super.onCreate(state); }
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) { return a(inflater, container, state); }
    public View a(LayoutInflater inflater, ViewGroup container, Bundle state) { return super.onCreateView(inflater, container, state); }
    public void onActivityCreated(Bundle state) { c(state); }
    public void c(Bundle state) { super.onActivityCreated(state); }
    public void onStart() { e(); }
    public void e() { super.onStart(); }
    public void onResume() { w(); }
    public void w() { super.onResume(); }
    public void onPause() { x(); }
    public void x() { super.onPause(); }
    public void onSaveInstanceState(Bundle state) { d(state); }
    public void d(Bundle state) { super.onSaveInstanceState(state); }
    public void onDestroyView() { g(); }
    public void g() { super.onDestroyView(); }
    public void onDestroy() { y(); }
    public void y() { super.onDestroy(); }
    public void onDetach() { d(); }
    public void d() { super.onDetach(); }
    public boolean onContextItemSelected(MenuItem item) { return a(item); }
    public boolean a(MenuItem item) { return super.onContextItemSelected(item); }
    public void onActivityResult(int requestCode, int resultCode, Intent data) { a(requestCode, resultCode, data); }
    public void a(int requestCode, int resultCode, Intent data) { super.onActivityResult(requestCode, resultCode, data); }
}
