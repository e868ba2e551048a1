/*
 * Keeps the views of one chat row, found once when the row is inflated, so each bind sets the
 * name, last modification and status icon without new lookups.
 */
package com.renvatro.android.smartpanicsNG.features.chat

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renvatro.android.smartpanicsNG.R

class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val textViewChsName: TextView? = view.findViewById(R.id.textViewChsName)
    val textViewChsLastModification: TextView? = view.findViewById(R.id.textViewChsLastModification)
      val imageViewStatus: ImageView =view.findViewById(R.id.imageViewStatus)
}
