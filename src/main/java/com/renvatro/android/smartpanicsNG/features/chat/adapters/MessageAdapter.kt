package com.renvatro.android.smartpanicsNG.features.chat.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.domain.Chat

/**
 * Uses one layout for messages sent from spid and another for everyone else's.
 */
class MessageAdapter : BaseAdapter {
    var  context: Context?=null
    var  messages: ArrayList<Chat>?= null
    var  spid:Int=0
    constructor(context: Context?,messages: ArrayList<Chat>,spid: String):super(){
        this.context=context
        this.messages=messages
        // spid must be a numeric string, or toInt throws NumberFormatException.
        this.spid=spid.toInt()
    }

    override fun getItemViewType(position: Int): Int {
        // cms_fromObjectId must be non-null and numeric. A match with spid gives type 1 (own
        // message); anything else gives type 0.
        return if (messages!![position].cms_fromObjectId!!.toInt() == spid) {
            1
        } else {
            0
        }
    }

    override fun getViewTypeCount(): Int {
        // Two types (0 and 1) make the list recycle each layout separately, so a reused
        // convertView always matches its viewType.
        return 2
    }

    override fun getCount(): Int {
        // When the first message has status "2", the list is trimmed to end at the operator's
        // closing message before the list takes its size.
        if (messages!!.isNotEmpty() && messages!![0].chs_status == "2") {
            CleanMessages()
        }
        return messages!!.count()
    }

    override fun getItem(position: Int): Any {
        return messages!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView

        val message: Chat = messages!![position]
        val viewType = getItemViewType(position)

        if (convertView == null) {
            val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            if (viewType == 1) {
                convertView = inflater.inflate(R.layout.item_message_mine, parent, false)
            } else {
                convertView = inflater.inflate(R.layout.item_message_other, parent, false)
            }

            // Crear y guardar el ViewHolder
            val holder = ViewHolder(convertView!!)
            convertView.tag = holder
        }

        // Obtener el ViewHolder y configurar la vista
        val holder = convertView!!.tag as ViewHolder
        holder.from.setText(message.username)
        holder.content.setText(message.cms_message)
        holder.txtMessageOwnerTime.setText(message.cms_dateCreated)

        return convertView
    }

    // Keeps only the messages up to the operator's closing message
    private fun CleanMessages()
    {
        // The last match wins. With closing messages at indices 1 and 3, indices 0 to 3 are kept.
        // With no match the whole history stays.
        var indicador = messages!!.size - 1
        for (mensaje in messages!!) {
            if (mensaje.chs_status == "2" && mensaje.cms_message=="El chat fue cerrado por el operador") {
                indicador = messages!!.indexOf(mensaje)
            }
        }
        var men= arrayListOf<Chat>()
        for (mensaje in messages!!) {
            if (messages!!.indexOf(mensaje)<=indicador)
            {
                men.add(mensaje)
            }
        }
        messages!!.retainAll(men)

    }
}
