/*
 * Shows the payment channels as a list, with a floating button that starts the payment once a
 * channel has been picked. createContentView runs inside BaseFragment.onCreateView after onAttach
 * has set paymentService, so any exception while building the screen gives the activity's error
 * view instead. Row clicks in ChannelAdapter change the selection on the same service that the
 * button checks.
 */
package com.obdatra.android.impl.ui;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdatra.android.R;
import com.obdatra.android.impl.model.Channel;

import java.util.List;

/**
 * A fragment showing the list of payment channels to choose from.
 */
public class ChannelListFragment extends BaseFragment {

    /**
     * The fragment takes no arguments, so the bundle stays empty.
     */
    public static ChannelListFragment newInstance() {
        Bundle args = new Bundle();
        ChannelListFragment fragment = new ChannelListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If building the content later fails, createErrorView replaces this title with the error
        // title.
        getActivity().setTitle(R.string.title_channel_list);
    }

    @Override
    public View createContentView(LayoutInflater inflater, final ViewGroup container,
                                  Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_channel_list, container, false);

        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        // An exception here, like any other in this method, is caught by BaseFragment and becomes
        // the error view.
        appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        //show channel list
        //Step 1, initialize FloatingActionButton

        FloatingActionButton fab = rootView.findViewById(R.id.channel_select);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Tapping the button before any row is chosen only shows the snackbar, because
                // selectChannel is called only from an enabled row's click.
                if (paymentService.hasSelectedChannel()) {
                    paymentService.initPayment();
                } else {
                    Snackbar.make(view, getResources().getString(R.string.snackbar_channellist), Snackbar.LENGTH_LONG).show();
                }

            }
        });

        //Step 2, load channel list
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerContent);
        // A LinearLayoutManager lays the rows out as a single vertical list.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        List<Channel> channels = paymentService.getChannels();
        // The adapter keeps this list and the service, and redraws every row after each selection.
        recyclerView.setAdapter(new ChannelAdapter(getActivity(), paymentService, channels, fab));

        return rootView;
    }
}
