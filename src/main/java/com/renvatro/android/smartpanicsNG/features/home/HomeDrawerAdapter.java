/*
 * Fills the navigation drawer list with menu options and tracks one highlighted row.
 * onBindViewHolder builds each label from the option's description, or from the app config for the
 * alerts option. It appends unread markers, upper-cases the result and colours it by enabled
 * state. It also shows or hides the badge and header spacer, and loads the icon from a URL through
 * Picasso or from a resource id. setSelectedIndex moves the highlight, and clicks on a row are
 * passed to the OnMenuOptionSelectedListener given to the constructor.
 */
package com.renvatro.android.smartpanicsNG.features.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.MainMenuOption;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HomeDrawerAdapter extends RecyclerView.Adapter<HomeDrawerAdapter.MenuOptionViewHolder> {

    ArrayList<MainMenuOption> list;
    /**
     * -1 means no row is highlighted; onBindViewHolder compares each position against this value.
     */
    int selected = -1;
    Context context;
    OnMenuOptionSelectedListener listener;
    int enabledColor;
    int disabledColor;

    public HomeDrawerAdapter(ArrayList<MainMenuOption> list, Context context, OnMenuOptionSelectedListener l) {
        this.list = list;
        this.context = context;
        this.listener = l;
        // The colours are resolved once here, so each bind only picks between two ints.
        enabledColor = ContextCompat.getColor(context, R.color.black);
        disabledColor = ContextCompat.getColor(context, R.color.darkGrayRenvaTro);
    }

    /**
     * Rebinds both the previous and the new position so the old row loses its highlight and the
     * new row gains it.
     */
    public void setSelectedIndex(int index) {
        int oldSelected = selected;
        selected = index;
        notifyItemChanged(oldSelected);
        notifyItemChanged(index);
    }

    @Override
    public MenuOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_main_item, parent, false);

        return new MenuOptionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MenuOptionViewHolder holder, int position) {
        MainMenuOption option = list.get(position);

        String nombrebotonExtra;

        // The alerts option is the extras button, whose label comes from the app config
        if (option.getId() == MainMenuOption.MIS_ALERTAS_INDEX) {
            nombrebotonExtra = RenvaTroApplication.getAppConfigData().getBtnExtrasNombre();
        } else {
            nombrebotonExtra = option.getDescription();
        }

        // Unread messages are appended as a count; for example, a description "Inbox" with 3
        // unread becomes "Inbox (3)" and is shown as "INBOX (3)".
        if (option.getId() == MainMenuOption.MIS_MENSAJES_INDEX) {
            int unReadMsg = RenvaTroApplication.getAppGlobalData().getInboxUnreadMessages();
            if (unReadMsg > 0) {
                nombrebotonExtra = nombrebotonExtra + " (" + unReadMsg + ")";
            }
        }

        // This option is matched by comparing its description with the localized string rather
        // than by id, so it only matches when the description equals that resource text.
        if (option.getDescription().equals(context.getString(R.string.here_i_am))) {
            Boolean unReadMsgHere = RenvaTroApplication.getAppContext().getHereNotificationUnread();
            if (unReadMsgHere) {
                nombrebotonExtra = nombrebotonExtra + " (" + context.getString(R.string.new_message) + ")";
            }
        }


        // Upper-casing happens after all suffixes are added, so the unread markers are upper-cased
        // too.
        holder.text1.setText(nombrebotonExtra.toUpperCase());

        holder.text1.setTextColor(option.isEnabled() ? enabledColor : disabledColor);

        if (option.isShowBadge()) {
            holder.text2.setText(option.getTextbadge());
            holder.text2.setVisibility(View.VISIBLE);
        } else {
            holder.text2.setVisibility(View.GONE);
        }

        // The first row always gets the header spacer, whether or not its option is flagged as a
        // header.
        holder.headerSpace.setVisibility(option.isHeader() || position == 0 ? View.VISIBLE : View.GONE);
        holder.root.setSelected(position == selected);

        // A non-empty URL takes precedence over the option's icon resource.
        if (option.getUrl() != null && !option.getUrl().isEmpty()) {
            Picasso.with(context).load(option.getUrl()).into(holder.image);
        } else {
            holder.image.setImageResource(option.getIconResId());
        }

        // The click listener is set again on every bind, so a recycled holder reports the option
        // it currently shows.
        holder.bind(option, listener);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class MenuOptionViewHolder extends RecyclerView.ViewHolder {

        TextView text1;
        TextView text2;
        RelativeLayout root;
        ImageView image;
        RelativeLayout headerSpace;
        View rlMain;

        public MenuOptionViewHolder(View v) {
            super(v);
            text2 = v.findViewById(R.id.text2);
            text1 = v.findViewById(R.id.text1);
            root = v.findViewById(R.id.root);
            image = v.findViewById(R.id.icon);
            headerSpace = v.findViewById(R.id.header_space);
            rlMain = v.findViewById(R.id.rlMain);
        }

        /**
         * A null listener makes clicks do nothing instead of failing.
         */
        public void bind(final MainMenuOption option, OnMenuOptionSelectedListener listener) {
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMenuOptionSelected(option);
                    }
                }
            });
        }
    }

    public interface OnMenuOptionSelectedListener {
        void onMenuOptionSelected(MainMenuOption item);
    }

}
