/*
 * Finds a message row's three text views once for reuse; being non-null properties, they make
 * construction fail if a layout lacks any id.
 */
package com.renvatro.android.smartpanicsNG.features.chat.adapters

import android.view.View
import android.widget.TextView

import com.renvatro.android.smartpanicsNG.R

/**
 * Views of one chat message row (item_message_mine / item_message_other).
 */
class ViewHolder(view: View) {
    val from: TextView = view.findViewById(R.id.from)
    val content: TextView = view.findViewById(R.id.content)
    val txtMessageOwnerTime: TextView = view.findViewById(R.id.txtMessageOwnerTime)
}
