package com.obdatra.android.impl.ui;

import android.app.Activity;
import android.graphics.Color;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdatra.android.R;
import com.obdatra.android.impl.model.Channel;
import com.obdatra.android.impl.service.PaymentService;

import java.util.List;

/**
 * Provide views to RecyclerView with data from the channel list.
 */
class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> {

    private Activity activity;
    private PaymentService paymentService;
    private List<Channel> channels;
    private FloatingActionButton fab;

    /**
     * The list is kept by reference, not copied. Selection changes made through the service show
     * up on the next notifyDataSetChanged.
     */
    ChannelAdapter(Activity activity, PaymentService paymentService, List<Channel> channels,
                   FloatingActionButton fab) {
        this.activity = activity;
        this.paymentService = paymentService;
        this.channels = channels;
        this.fab = fab;
    }

    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_channel, parent, false);

        return new ChannelViewHolder(v, this);
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder holder, final int position) {

        Log.d("ChannelAdapter", "Element " + position + " set.");

        // Get element from data set at this position and replace the contents of the view
        // with that element
        Channel channel = channels.get(position);


        Log.d("ChannelAdapter", "bind channel  " + position + ", " + channel.toString());

        //Find the textview and set the only the Texview values
        TextView textView = holder.getTitleView();

        //step 1, set channel name
        if (!channel.isEnabled()) {
            // A disabled channel is drawn grey with the suffix, and the click listener refuses to
            // select it.
            textView.setText(channel.getName() + "(price N/A)");
            textView.setTextColor(Color.LTGRAY);
        } else {
            textView.setText(channel.getName());
            textView.setTextColor(Color.BLACK);
        }

        //step 2, set channel icon
        ImageView iconView = holder.getIconView();

        int iconResId = 0;
        if (channel.getExtra() != null) {
            // The drawable name is "pay_" plus the lowercased extra, e.g. extra "ABC" gives
            // pay_abc. getIdentifier returns 0 when no such drawable exists, the same as when
            // extra is null.
            String imageName = "pay_" + channel.getExtra().toLowerCase();

            iconResId = activity.getResources().getIdentifier(imageName, "drawable", activity.getPackageName());
        }

        paymentService.getEngine().loadChannelImage(channel, iconView, iconResId);

        //step 3, update checkbox value
        CheckBox chkbox = holder.getCheckBox();

        // The bound channel rides on the checkbox tag. The click listener is created once per
        // holder and must find whichever channel the holder currently shows.
        chkbox.setTag(channel);

        if (channel.isSelected()) {
            chkbox.setVisibility(View.VISIBLE);
            chkbox.setChecked(true);
        } else {
            //hide but keep the layout space
            chkbox.setVisibility(View.INVISIBLE);
        }
    }

    public int getItemCount() {
        return channels.size();
    }

    /**
     * Provide a reference to the type of views that you are using
     * (custom ViewHolder)
     */
    static class ChannelViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;

        private final ImageView iconView;

        private final CheckBox checkBox;

        ChannelViewHolder(View v, final ChannelAdapter adapter) {
            super(v);
            // Define click listener for the ViewHolder's View.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Channel channel = (Channel) checkBox.getTag();
                    // Clicks on disabled channels are ignored.
                    if (channel.isEnabled()) {
                        adapter.paymentService.selectChannel(channel);
                        // A full refresh is needed so the previously selected row hides its
                        // checkbox as well.
                        adapter.notifyDataSetChanged();
                    }

                }
            });
            iconView = v.findViewById(R.id.channel_list_icon);
            // The list_item_channel layout must give the icon a background, or getBackground()
            // returns null here.
            iconView.getBackground().setAlpha(0); //make the icon background transparent

            titleView = v.findViewById(R.id.channel_list_titleTextView);

            checkBox = v.findViewById(R.id.channel_list_checkBox);
        }

        ImageView getIconView() {
            return iconView;
        }

        TextView getTitleView() {
            return titleView;
        }

        CheckBox getCheckBox() {
            return checkBox;
        }

    }
}
