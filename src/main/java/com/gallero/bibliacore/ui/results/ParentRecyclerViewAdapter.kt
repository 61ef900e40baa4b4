/*
 * Shows search results grouped by book: each row shows a book name above a nested staggered grid
 * of that book's matching verses, which ResultsRecyclerViewAdapter fills. Each bind builds a new
 * layout manager and child adapter for the row's book, and every nested grid shares one recycled
 * view pool. The fragment is passed to each child adapter, which uses it for strings and
 * navigation.
 */
package com.gallero.bibliacore.ui.results

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.gallero.bibliacore.R
import com.gallero.bibliacore.modelo.Libro

class ParentRecyclerViewAdapter(
    val resultList: List<Libro>,
    val fragment: Fragment
) : RecyclerView.Adapter<ParentRecyclerViewAdapter.ViewHolder>() {

    /**
     * Shared by every nested grid, so verse cells that scroll out of one book's grid can be reused
     * in another book's grid.
     */
    private val viewPool = RecyclerView.RecycledViewPool()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.libros_parent_recycler, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val libro = resultList[position]
        holder.tvLibro.text = libro.libro
        // Span count depends on how many verses matched in this book
        val childLayoutManager = StaggeredGridLayoutManager(
            when(libro.versiculosMatching.size){
               // Example: 3 matching verses give 2 columns, and 5 give 3; an empty list also falls
               // to else and gets 3.
               1 -> 1
                2 -> 2
                3 -> 2
                else -> 3
            }, RecyclerView.VERTICAL
        )

        // Both are replaced on every bind because a recycled row may last have shown another book
        // with a different span count.
        holder.recyclerView.layoutManager = childLayoutManager
        holder.recyclerView.adapter =
            ResultsRecyclerViewAdapter(libro.versiculosMatching,fragment)
        holder.recyclerView.setRecycledViewPool(viewPool)
    }

    override fun getItemCount(): Int {
        return resultList.size
    }

    inner class ViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        val tvLibro: TextView = view.findViewById(R.id.tv_libro)
        val recyclerView: RecyclerView = view.findViewById(R.id.rv_child_versiculo)
    }

}
