/*
 * Shows the chapters of the currently selected book as a four-column grid in a bottom sheet.
 * onCreateView inflates the layout and gets the view model, so the model exists before
 * onViewCreated reads its chapter list. onViewCreated then sets the title from the selected book
 * and hands the list and this fragment to the adapter. The adapter uses the fragment for resources
 * and navigation.
 */
package com.gallero.bibliacore.ui.capitulos

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.gallero.bibliacore.R
import com.gallero.bibliacore.modelo.Globals

class CapituloListDialogFragment : BottomSheetDialogFragment() {

    companion object {

        fun newInstance(): CapituloListDialogFragment {
            return CapituloListDialogFragment()
        }
    }

    private lateinit var viewModel: CapitulosViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.capitulo_list_dialog, container, false)
        // Scoping to this fragment keeps one model per fragment instance. Its init block runs the
        // chapter query once, at creation.
        viewModel = ViewModelProvider(this).get(CapitulosViewModel::class.java)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // getValue throws if the map has no "LIBRO" key, so the selected book must carry that key
        // before the sheet opens.
        val textViewTitulo: TextView = requireView().findViewById(R.id.text_view_libro)
        textViewTitulo.text = getString(
            R.string.titulo_cap,
            Globals.libroSelected.getValue("LIBRO")
        )

        val recyclerView: RecyclerView = requireView().findViewById(R.id.recycle_capitulos)
        with(recyclerView) {
            // Four columns per row: for example, 10 chapters fill rows of 4, 4 and 2.
            layoutManager = GridLayoutManager(context, 4)
            // The adapter reads colors from the fragment's resources and navigates through its
            // NavController.
            adapter = CapitulosRecyclerViewAdapter(
                viewModel.capitulosList,
                this@CapituloListDialogFragment
            )
        }

    }

}
