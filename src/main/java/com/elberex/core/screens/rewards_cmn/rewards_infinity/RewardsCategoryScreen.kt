/*
 * A pager tab assembled by the presenter with a category name and that category's badges in
 * Arguments. onCreate casts the arguments, sets the stub view's title to the category and fills a
 * vertical list with one row per badge, showing its name and score. The list is fixed when the
 * screen is created; the adapter is never given new data.
 */
package com.elberex.core.screens.rewards_cmn.rewards_infinity

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.R
import com.elberex.core.data.Badges
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.StubAndroidView
import com.elberex.screens.ScreenArguments

/** One tab of the rewards screen: the badges of a category, with their points. */
class RewardsCategoryScreen : ElberexScreen() {

    /**
     * The badges arrive already filtered to this category.
     */
    class Arguments(val category: String, val badges: List<Badges>) : ScreenArguments

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View =
        layoutInflater.inflate(R.layout.screen_rewards_category, container, false)

    override fun onCreate() {
        super.onCreate()
        // The screen must be assembled with Arguments; any other arguments make this cast throw.
        val arguments = arguments as Arguments
        (view as StubAndroidView).setTitle(arguments.category)
        root.findViewById<RecyclerView>(R.id.list).apply {
            layoutManager = LinearLayoutManager(context)
            // The adapter keeps the list it is given and never changes it.
            adapter = BadgesAdapter(arguments.badges)
        }
    }

    private class BadgesAdapter(private val badges: List<Badges>) : RecyclerView.Adapter<BadgesAdapter.Holder>() {
        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val name: TextView = view.findViewById(R.id.title)
            val scores: TextView = view.findViewById(R.id.scores)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_reward_badge, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.name.text = badges[position].name
            // The score is set as its string form.
            holder.scores.text = badges[position].scores.toString()
        }

        override fun getItemCount() = badges.size
    }
}
