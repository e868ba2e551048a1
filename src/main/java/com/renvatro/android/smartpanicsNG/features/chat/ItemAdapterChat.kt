package com.renvatro.android.smartpanicsNG.features.chat

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.domain.Chat

/**
 * Shows one row per chat. Tapping a row opens ChatActivity with that chat's room key, status and
 * name as extras.
 */
class ItemAdapterChat(val items: ArrayList<Chat>, val context: Context) :
    RecyclerView.Adapter<ViewHolder>() {
    // Gets the number of chats in the list
    override fun getItemCount(): Int {
        return items.size
    }

    // Inflates the item views
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_adapter_chat, parent, false))
    }

    // Binds each chat in the ArrayList to a view
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.textViewChsName?.text = items[position].chs_name
        holder.textViewChsLastModification?.text = items[position].chs_lastModification

        // A status of "1" sets the online icon; other values show the plain chat icon of the row.
        if (items[position].chs_status=="1") {
            holder.imageViewStatus.setImageResource(R.drawable.ic_chatonline)
        } else {
            holder.imageViewStatus.setImageResource(R.drawable.ic_chat)
        }

        holder.itemView.setOnClickListener {
             val intent = Intent(context, ChatActivity::class.java)
             intent.putExtra("idRoom",items[position].chs_idKey)
             intent.putExtra("idEnable",items[position].chs_status)
             intent.putExtra("nameUser",items[position].chs_name)
             // The context may not be an Activity, and starting an activity from a non-Activity
             // context needs FLAG_ACTIVITY_NEW_TASK.
             intent.flags=Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)

        }

    }
}
