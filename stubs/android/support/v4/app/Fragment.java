/*
 * Stand-in for the Android support library's Fragment (android.support.v4.app.Fragment), which is
 * served only as an AAR. Built on the framework's android.app.Fragment; it holds only the members
 * this app calls, under the names it calls them. The framework lifecycle calls are passed on to
 * the short names (onCreate to a(Bundle), onActivityCreated to d(Bundle), and so on).
 */
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class Fragment extends android.app.Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a(savedInstanceState);
    }

    // onCreate
    public void a(Bundle savedInstanceState) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        d(savedInstanceState);
    }

    // onActivityCreated
    public void d(Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
        super.onResume();
        e();
    }

    // onResume
    public void e() {
    }

    // Subclasses override either onCreateView or a(LayoutInflater, ViewGroup, Bundle).
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    // onCreateView
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    // Subclasses override either onCreateOptionsMenu or a(Menu, MenuInflater).
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        a(menu, inflater);
    }

    // onCreateOptionsMenu
    public void a(Menu menu, MenuInflater inflater) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return a(item);
    }

    // onOptionsItemSelected
    public boolean a(MenuItem item) {
        return false;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return b(item);
    }

    // onContextItemSelected
    public boolean b(MenuItem item) {
        return false;
    }

    // setHasOptionsMenu
    public void d(boolean hasMenu) {
        setHasOptionsMenu(hasMenu);
    }

    // setMenuVisibility; the pager calls it as a page becomes current or not
    public void f(boolean menuVisible) {
        setMenuVisibility(menuVisible);
    }

    // getActivity
    public FragmentActivity l() {
        return (FragmentActivity) getActivity();
    }

    // getView
    public View t() {
        return getView();
    }

    // getResources
    public Resources m() {
        return getResources();
    }

    // getContext
    public Context j() {
        return getContext();
    }

    // getString
    public String a(int resId) {
        return getString(resId);
    }

    // startActivity
    public void a(Intent intent) {
        startActivity(intent);
    }

    // registerForContextMenu
    public void a(View view) {
        registerForContextMenu(view);
    }
}
