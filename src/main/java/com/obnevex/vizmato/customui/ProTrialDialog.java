/*
 * Shows a dialog that hosts one child fragment in its container view: a trial fragment when trial
 * mode is set, otherwise a purchase fragment. The choice is read only in onCreateView, so
 * setTrialMode must be called before the view is created. The purchase fragment gets category and
 * source arguments and uses this dialog as both its store callback and its cancel listener.
 * Cancelling it dismisses the dialog, while the store callbacks have empty bodies.
 */
package com.obnevex.vizmato.customui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obnevex.vizmato.InApp.store.StoreHelper;
import com.obnevex.vizmato.InApp.store.StoreProduct;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.fragments.SlideshowProTrialFragment;

import purchase.dialog.ui.PurchaseFragment;

public class ProTrialDialog extends DialogFragment implements StoreHelper.IUIStoreCallback, PurchaseFragment.CancelListener {

    private FrameLayout container;

    private PurchaseFragment storeFragment;
    private SlideshowProTrialFragment trialFragment;
    /**
     * Defaults to false, so the purchase fragment is shown unless setTrialMode(true) ran first.
     */
    private boolean trialMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.dialog);
    }

    private void createProFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("CATEGORY_TYPE", "slideshow_pro");
        bundle.putString("pop_up_source", "Slideshow Pop up");
        storeFragment = new PurchaseFragment();
        storeFragment.setArguments(bundle);
        // Both listeners are set here, before showProFragment adds the fragment.
        storeFragment.setExternalCallback(this);
        storeFragment.setCancelListener(this);
    }

    private void createTrialFragment() {
        trialFragment = new SlideshowProTrialFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.custom_dialog, container, false);
        // This assigns the field, not the container parameter; the show methods need it for the
        // child's target view id.
        this.container = rootView.findViewById(R.id.container);

        if (trialMode) {
            createTrialFragment();
            showTrialFragment();
        } else {
            createProFragment();
            showProFragment();
        }

        return rootView;
    }

    @Override
    public void onPurchase(StoreProduct purchased_entry) {

    }

    @Override
    public void onConsumed(StoreProduct purchased_entry) {

    }

    @Override
    public void onFailed(StoreProduct failed_entry, int retry) {

    }

    @Override
    public void onError(StoreProduct failed_entry) {

    }

    @Override
    public void onStoreInfoFetchComplete(boolean complete) {

    }

    private void showProFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The child fragment manager ties the purchase fragment's lifecycle to this dialog; commit
        // schedules the add rather than running it at once.
        transaction.add(container.getId(), storeFragment);
        transaction.commit();
    }

    private void showTrialFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(container.getId(), trialFragment);
        transaction.commit();
    }

    public void setTrialMode(boolean mode) {
        this.trialMode = mode;
    }

    /**
     * This is the no-argument cancel from PurchaseFragment, distinct from DialogFragment's
     * onCancel(DialogInterface); it closes the dialog.
     */
    @Override
    public void onCancel() {
        this.dismiss();
    }
}
