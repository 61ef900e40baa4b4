/*
 * Binds chapter entries to cards and turns a tap into a chapter choice. Each entry is a map read
 * by its "CAPITULO" key. At bind time, the card whose chapter equals the globally selected one is
 * tinted yellow, and every other card gets back the background it had when its holder was created.
 * A tap stores the chapter in Globals, sets the verse to "1", tints the card and navigates to the
 * verses destination through the owning fragment.
 */
package com.gallero.bibliacore.ui.capitulos

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.gallero.bibliacore.R
import com.gallero.bibliacore.modelo.Globals

class CapitulosRecyclerViewAdapter(
    private val values: List<Map<String, String>>,
    val capitulosFragment: CapituloListDialogFragment
) :
    RecyclerView.Adapter<CapitulosRecyclerViewAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.capitulo_item_list, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return values.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Kotlin == on strings compares their contents, so a chapter number from the query matches
        // the stored selection even when the two are different String objects.
        if (values[position].getValue("CAPITULO") == Globals.capituloSelected) {
            // The two-argument getColor exists only from API 23 (M). Older devices use the
            // one-argument form, and both branches give the same color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.cardCapitulos.setCardBackgroundColor(
                    capitulosFragment.resources.getColor(
                        R.color.yellowPapal,
                        null
                    )
                )
            } else {
                holder.cardCapitulos.setCardBackgroundColor(
                    capitulosFragment.resources.getColor(
                        R.color.yellowPapal
                    )
                )
            }
        } else {
            // Holders are recycled, so this reset is needed. Without it, a card that once showed
            // the selected chapter would stay yellow after being rebound to another chapter.
            holder.cardCapitulos.setCardBackgroundColor(holder.colorCapitulos)
        }

        val item = values[position]
        holder.lineaTexto1.text = item.getValue("CAPITULO")
        holder.itemView.setOnClickListener {
            // Globals is written before navigate runs, so the verses screen sees the new chapter.
            // Setting the verse to "1" stops a verse number from the previous chapter carrying
            // over.
            Globals.capituloSelected = item.getValue("CAPITULO")
            Globals.versiculoSelected = "1"
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.cardCapitulos.setCardBackgroundColor(
                    capitulosFragment.resources.getColor(
                        R.color.yellowPapal,
                        null
                    )
                )
            } else {
                holder.cardCapitulos.setCardBackgroundColor(
                    capitulosFragment.resources.getColor(
                        R.color.yellowPapal
                    )
                )
            }
            // nav_versiculos must be reachable from the fragment's current destination, or
            // navigate throws.
            capitulosFragment.findNavController().navigate(R.id.nav_versiculos)
        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val lineaTexto1: TextView = view.findViewById(R.id.capitulo_text)
        val cardCapitulos: CardView = view.findViewById(R.id.card_capitulo)
        /**
         * Read once when the holder is created, before any bind recolors the card. It therefore
         * keeps the layout's default background for the reset in onBindViewHolder.
         */
        val colorCapitulos = cardCapitulos.cardBackgroundColor
    }

}
