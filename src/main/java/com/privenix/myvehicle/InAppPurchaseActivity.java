/*
 * Offers the purchase of an unlock product. onCreate adds UnlockFragment on first creation, then
 * creates a new AdManager and keeps it and its session in static fields, so the fragment's button
 * can reach them through the static startPurchase. The listener callback onPurchaseStatusChecked
 * sets unlocked when either product is reported purchased. onDestroy disposes the session and
 * clears its static field.
 */
package com.privenix.myvehicle;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.privenix.billing.AdManager;
import com.privenix.billing.helper.AdHandler;
import com.privenix.myvehicle.common.BaseActivity;

public class InAppPurchaseActivity extends BaseActivity implements AdManager.PurchaseListener  {

    /**
     * Static so the static fragment's click path can reach it; each onCreate replaces it.
     */
    static AdManager billing;
    static AdHandler purchaseSession;

    Boolean unlocked = false ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inapp);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        setupDrawer();

        getIntent().getExtras();

        // After recreation, the fragment manager restores the existing fragment, so a second one
        // is not added.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new InAppPurchaseActivity.UnlockFragment())
                    .commit();
        }

        billing = new AdManager(this);
        purchaseSession = billing.getSession();
        // Earlier session state is reset before setup runs.
        if (purchaseSession != null) purchaseSession.reset();
        billing.setup();
    }

    @Override
    public void onPurchaseStatusChecked() {
        if (billing.isUnlimitPurchased() || billing.isPremiumPurchased())
            unlocked = true;
    }

    /**
     * Requires onCreate to have run first, since billing is used without a check.
     */
    public static void startPurchase(AdManager.ProductType type) {
        if (purchaseSession != null) purchaseSession.reset();
        billing.purchase(type);
    }
    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        int id = getItemPosition(navigation.getItems(), getClass());
        drawerList.setItemChecked(id, true);

    }

    @Override
    protected void onDestroy()
    {
        // Only the session is disposed and cleared; billing stays set until the next onCreate.
        if (purchaseSession != null) {
            purchaseSession.dispose();
            purchaseSession = null;
        }

        super.onDestroy();
    }

    /**
     * A fragment containing a simple view.
     */
    public static class UnlockFragment extends Fragment implements View.OnClickListener {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_inapp, container, false);
            Button unLimitButton = (Button)rootView.findViewById(R.id.unlimit_but);
            unLimitButton.setOnClickListener(this);
            return rootView;
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.unlimit_but)
                startPurchase(AdManager.ProductType.UNLIMIT);

        }
    }

}
