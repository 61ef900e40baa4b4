/*
 * Binds each date grouping to a row that shows its label above a nested staggered grid of its
 * chapters. Each row's child RecyclerView gets its own ResultsHistRecyclerViewAdapter, but all
 * rows share one view pool owned by this adapter instance.
 */
package com.gallero.bibliacore.ui.history

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.gallero.bibliacore.R
import com.gallero.bibliacore.modelo.DateGrouping

class ParentHistRecyclerViewAdapter(val resultList: List<DateGrouping>, val fragment: Fragment): RecyclerView.Adapter<ParentHistRecyclerViewAdapter.ViewHolder>() {
    private val viewPool = RecyclerView.RecycledViewPool()

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView = view.findViewById(R.id.tv_libro)
        val recyclerView: RecyclerView = view.findViewById(R.id.rv_child_versiculo)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val adapterLayout = LayoutInflater.from(parent.context).inflate(R.layout.libros_parent_recycler, parent, false)
        return ViewHolder(adapterLayout)
    }

    override fun getItemCount(): Int = resultList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = resultList[position]
        holder.textView.text = item.dateGroup
        // Column count follows the chapter count: one chapter gives 1 column, two or three give 2,
        // and zero or four and more give 3.
        holder.recyclerView.layoutManager = StaggeredGridLayoutManager(
            when(item.capitulosList.size){
                1 -> 1
                2,3 -> 2
                else -> 3
            }
            , StaggeredGridLayoutManager.VERTICAL
        )
        holder.recyclerView.adapter = ResultsHistRecyclerViewAdapter(item.capitulosList, fragment)
        // The shared pool lets child grids in different rows reuse each other's item views while
        // scrolling.
        holder.recyclerView.setRecycledViewPool(viewPool)
    }
}
