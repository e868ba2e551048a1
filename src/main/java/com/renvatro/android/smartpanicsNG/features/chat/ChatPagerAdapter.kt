/*
 * Supplies the two chat tabs. Position 0 shows status 1, position 1 shows status 2, and any other
 * position falls back to status 1. The page count follows the two-entry titles array.
 */
package com.renvatro.android.smartpanicsNG.features.chat

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class ChatPagerAdapter(fragmentActivity: FragmentActivity) :
    FragmentStateAdapter(fragmentActivity) {
    private val titles = arrayOf("Chat abiertos","Chats anteriores")

    override fun getItemCount(): Int {
        return titles.size
    }

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> ChatListFragment(1)
            1 -> ChatListFragment(2)
            else -> ChatListFragment(1)
        }
    }
}
