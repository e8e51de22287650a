/*
 * Subclasses supply a layout id and a first fragment; onCreate inflates the layout and adds that
 * fragment to the container from getFragmentResId, but only on a fresh start.
 */
package com.obdatra.android.impl.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.obdatra.android.R;

/**
 * Sets the layout and puts the first fragment into its container.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected abstract Fragment createInitFragment();

    protected abstract int getLayoutResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());

        // On a restore the fragment manager brings back the saved fragments itself, so adding here
        // as well would put a second copy in the container.
        if (savedInstanceState == null) {
            Fragment fragment = createInitFragment();
            // A null from createInitFragment leaves the container empty.
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().add(getFragmentResId(), fragment).commit();
            }
        }
    }

    /**
     * Subclasses may override this to put the first fragment into another container of their
     * layout.
     */
    protected int getFragmentResId() {
        return R.id.fragment_container;
    }
}
