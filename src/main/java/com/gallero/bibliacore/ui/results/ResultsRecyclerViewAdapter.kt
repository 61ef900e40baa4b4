/*
 * Binds each matching verse as a card that shows its reference and the matched text parsed as
 * HTML, inside the staggered grid set up by ParentRecyclerViewAdapter. Long matches switch the
 * card to full span, and shorter ones switch it back. Tapping a card first writes the verse, the
 * chapter and a map of the book's fields into Globals, then navigates to the verses screen.
 * Because the selection travels through Globals and not as navigation arguments, those writes must
 * come before navigate(). The navigation action depends on whether the host fragment is a
 * SearchFragment; any other host uses the favorites action.
 */
package com.gallero.bibliacore.ui.results

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.gallero.bibliacore.R
import com.gallero.bibliacore.modelo.Globals
import com.gallero.bibliacore.modelo.Versiculo
import com.gallero.bibliacore.ui.search.SearchFragment

class ResultsRecyclerViewAdapter(
    val resultList: List<Versiculo>,
    val fragment: Fragment
) :
    RecyclerView.Adapter<ResultsRecyclerViewAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.simple_list_item_horizontal, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val versiculo = resultList[position]
        // The reference is the versiculos_selected format string filled with the book
        // abbreviation, chapter and verse number.
        holder.lineaTexto1.text = fragment.getString(
            R.string.versiculos_selected,
            versiculo.libro.abrev,
            versiculo.capitulo,
            versiculo.versiculo
        )

        // Newlines become <br> before parsing because HTML treats plain line breaks as whitespace.
        holder.lineaTexto2.text = HtmlCompat.fromHtml(
            versiculo.match.replace("\n", "<br>"),
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )

        // Long matches take the full width of the grid
        if(versiculo.match.length >175) {
            // The cast holds only while the card's layout params come from a
            // StaggeredGridLayoutManager grid.
            val layoutParams =
                holder.cardResults.layoutParams as StaggeredGridLayoutManager.LayoutParams

            // A 176-character match spans every column, and one of exactly 175 stays in one
            // column; the else branch resets the flag because a recycled holder keeps the value
            // from its last bind.
            layoutParams.isFullSpan = true
            holder.cardResults.layoutParams = layoutParams
        } else {
            (holder.cardResults.layoutParams as StaggeredGridLayoutManager.LayoutParams).isFullSpan = false
        }

        holder.itemView.setOnClickListener {
            // These three values together identify the target verse; the map keys are the names
            // under which the book's fields are stored.
            Globals.versiculoSelected = versiculo.versiculo
            Globals.libroSelected = mapOf(
                "ID_LIBRO" to versiculo.libro.idLibro,
                "LIBRO" to versiculo.libro.libro,
                "ABREVIATURA" to versiculo.libro.abrev,
                "TESTAMENTO" to versiculo.libro.testamento,
                "CATEGORIA" to versiculo.libro.categoria,
                "CAPITULOS" to versiculo.libro.capitulos
            )
            Globals.capituloSelected = versiculo.capitulo

            // The two actions start from different destinations, so the action has to match the
            // screen that hosts this list.
            if (fragment is SearchFragment) {
                fragment.findNavController()
                    .navigate(R.id.action_nav_search_to_nav_versiculos)
            } else {
                fragment.findNavController()
                    .navigate(R.id.action_nav_favorites_to_nav_versiculos)
            }
        }
    }

    override fun getItemCount(): Int {
        return resultList.size
    }

    inner class ViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        val lineaTexto1: TextView = view.findViewById(R.id.text1)
        val lineaTexto2: TextView = view.findViewById(R.id.text2)
        val cardResults = view.findViewById<CardView>(R.id.card_results)
    }
}
