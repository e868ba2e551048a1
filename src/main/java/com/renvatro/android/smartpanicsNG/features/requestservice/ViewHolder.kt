/*
 * RecyclerView row holder with one nullable TextView looked up from the row view.
 */
package com.renvatro.android.smartpanicsNG.features.requestservice

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renvatro.android.smartpanicsNG.R

class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val tv_item_type: TextView? = view.findViewById(R.id.tv_item_type)
}
