/*
 * Shows one date group's chapters as cards in a staggered grid and opens the chosen chapter's
 * verses. Binding fills two text lines and sets the card's span. A click stores the chapter and
 * its book in Globals and then navigates, so the selection reaches the verses screen only through
 * that shared state.
 */
package com.gallero.bibliacore.ui.history

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.gallero.bibliacore.R
import com.gallero.bibliacore.modelo.Capitulo
import com.gallero.bibliacore.modelo.Globals

class ResultsHistRecyclerViewAdapter(val resultList: List<Capitulo>, val fragment: Fragment): RecyclerView.Adapter<ResultsHistRecyclerViewAdapter.ViewHolder>() {

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val lineaTexto1: TextView = view.findViewById(R.id.text1)
        val lineaTexto2: TextView = view.findViewById(R.id.text2)
        val cardResults: CardView = view.findViewById(R.id.card_results)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val adapterLayout = LayoutInflater.from(parent.context)
            .inflate(R.layout.simple_list_item_horizontal, parent, false)
        return ViewHolder(adapterLayout)
    }

    override fun getItemCount(): Int = resultList.size


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = resultList[position]

        // The history string resource is formatted with the book abbreviation, chapter number and
        // timing as its arguments.
        holder.lineaTexto1.text = fragment.getString(R.string.capitulos_history, item.libro.abrev, item.capitulo, item.timing)
        holder.lineaTexto2.text = item.versiculo1

        // Long verses span all columns of the grid
        if (item.versiculo1.length > 175) {
            // The cast works only because the card is the item's root view inside a
            // StaggeredGridLayoutManager, as set by ParentHistRecyclerViewAdapter. The else branch
            // clears the flag because a recycled holder may still be full span from an earlier
            // long verse.
            val paramsCard = holder.cardResults.layoutParams as StaggeredGridLayoutManager.LayoutParams
            paramsCard.isFullSpan = true
            holder.cardResults.layoutParams = paramsCard
        } else {
            (holder.cardResults.layoutParams as StaggeredGridLayoutManager.LayoutParams).isFullSpan = false
        }
        holder.itemView.setOnClickListener {
            // Opening from history always starts at verse 1, stored as a string.
            Globals.versiculoSelected = "1"
            Globals.libroSelected = mapOf(
                "ID_LIBRO" to item.libro.idLibro,
                "LIBRO" to item.libro.libro,
                "ABREVIATURA" to item.libro.abrev,
                "TESTAMENTO" to item.libro.testamento,
                "CATEGORIA" to item.libro.categoria,
                "CAPITULOS" to item.libro.capitulos
            )
            Globals.capituloSelected = item.capitulo
            // navigate passes no arguments, so the Globals assignments above must come before this
            // call.
            fragment.findNavController().navigate(R.id.action_nav_history_to_nav_versiculos)
        }

    }
}
