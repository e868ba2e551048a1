/*
 * Shows each account in a list row by its name. Tapping a row opens the request-service form for
 * that account and passes the account id as the idCuenta extra.
 */
package com.renvatro.android.smartpanicsNG.features.requestservice

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.domain.awcc.InfoCuenta

class ItemAdapterServiceSelect(
    val items: ArrayList<InfoCuenta>,
    val context: Context,
) :
    RecyclerView.Adapter<ViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context)
            .inflate(R.layout.item_request_service_select, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The safe call skips setting the text when the holder has no such view.
        holder.tv_item_type?.text = items[position].nombre
        holder.itemView.setOnClickListener {
            val intent = Intent(context, RequestServiceFormActivity::class.java)
            intent.putExtra("idCuenta", items[position].id)
            // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the form. The selection
            // screen builds this adapter with applicationContext, which needs this flag.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

}
