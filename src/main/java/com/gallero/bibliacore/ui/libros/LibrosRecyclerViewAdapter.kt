/*
 * Binds each book map to a row showing its LIBRO value. Tapping a row stores that book in
 * Globals.libroSelected, clears Globals.capituloSelected, highlights only that row and opens the
 * chapter dialog through the fragment's child fragment manager. The values list is kept by
 * reference, so contents refilled by the view model show after the next bind.
 */
package com.gallero.bibliacore.ui.libros

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.gallero.bibliacore.R
import com.gallero.bibliacore.modelo.Globals
import com.gallero.bibliacore.ui.capitulos.CapituloListDialogFragment

/**
 * [RecyclerView.Adapter] that can display a list of books.
 */
class LibrosRecyclerViewAdapter(
    private val values: List<Map<String, String>>, val librosFragment : LibrosFragment
) : RecyclerView.Adapter<LibrosRecyclerViewAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.libro_item_list, parent, false)
        return ViewHolder(view)
    }


    override fun getItemCount(): Int = values.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // getValue throws if the map has no LIBRO key; maps built by LibrosViewModel always set
        // it.
        holder.lineaTexto1.text = values[position].getValue("LIBRO")
        val item = values[position]
        // A recycled row loses the highlight of the book it showed before.
        holder.itemView.background = null
        with(holder.itemView) {
            setOnClickListener {
                // The map is captured at bind time, so a click always refers to the book this row
                // was last bound to.
                Globals.libroSelected = item
                // Clearing the chapter keeps a chapter chosen for the previous book from carrying
                // over.
                Globals.capituloSelected = ""
                // Only the book tapped last stays highlighted.
                (parent as ViewGroup).children.forEach { it.background = null }

                // The two-argument getColor exists only from API 23; older devices fall back to
                // the single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.itemView.setBackgroundColor(
                        librosFragment.resources.getColor(
                            R.color.yellowPapal
                            , null
                        )
                    )
                } else {
                    holder.itemView.setBackgroundColor(
                        librosFragment.resources.getColor(
                            R.color.yellowPapal
                        )
                    )
                }
                // The dialog is shown only after Globals is updated, so any read of the selected
                // book when it opens gets the tapped one.
                val dialogFragment = CapituloListDialogFragment.newInstance()
                dialogFragment.show(
                    librosFragment.childFragmentManager,
                    "dialog"
                )

            }

        }

    }

    /**
     * Looks up the title TextView once per holder, so bindings reuse it instead of searching the
     * view each time.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val lineaTexto1: TextView = view.findViewById(R.id.libro_text)

    }
}
