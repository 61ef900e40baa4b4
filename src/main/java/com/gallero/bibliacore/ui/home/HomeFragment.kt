/*
 * Sets up the home screen's three buttons: open the app's store page, pick the daily reading
 * notification time, and share the app. The notification button reads and writes the hour and
 * minute held in Globals, so its label and the time picker always start from the last time chosen,
 * and a new choice schedules the notification through NotificationUtils. Store links are used only
 * when Tools.isGmsAvailable reports Google Play Services.
 */
package com.gallero.bibliacore.ui.home

import android.app.TimePickerDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TimePicker
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.gallero.bibliacore.R
import com.gallero.bibliacore.auxiliares.NotificationUtils
import com.gallero.bibliacore.auxiliares.Tools
import com.gallero.bibliacore.modelo.Globals

class HomeFragment : Fragment() {

    private lateinit var homeViewModel: HomeViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        homeViewModel =
            ViewModelProvider(this).get(HomeViewModel::class.java)
        val root = inflater.inflate(R.layout.fragment_home, container, false)

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

            // Listeners are attached here rather than in onCreateView because requireView() only
            // returns a view once onCreateView has returned the inflated root.
            requireView().findViewById<Button>(R.id.bt_calificar_app).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    // Only opens the store page when Google Play Services are available
                    if (Tools.isGmsAvailable(context)) {
                        intent.data = Uri.parse(getString(R.string.google_play_link))
                        // Restricting the intent to the Play Store package keeps the link from
                        // opening in a browser or another app.
                        intent.setPackage("com.android.vending")
                        startActivity(intent)
                    }
                }
            })

            // The label is rebuilt from Globals each time the view is created, so it shows the
            // last chosen time rather than a layout default.
            requireView().findViewById<Button>(R.id.bt_notifications).text =
                getString(
                    R.string.notif_lectura_de_hoy, Globals.HOUR_OF_DAY, Globals.MINUTE
                )
            requireView().findViewById<Button>(R.id.bt_notifications)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // The picker opens at the stored time and, because of the trailing true,
                        // in 24-hour mode, so hour arrives as 0 to 23.
                        TimePickerDialog(
                            requireContext(),
                            object : TimePickerDialog.OnTimeSetListener {
                                override fun onTimeSet(
                                    view: TimePicker?,
                                    hour: Int,
                                    minute: Int
                                ) {
                                    requireView().findViewById<Button>(R.id.bt_notifications).text =
                                        getString(R.string.notif_lectura_de_hoy, hour, minute)
                                    // Globals is updated before scheduleNotification runs, so
                                    // anything that reads the time while scheduling sees the new
                                    // value, and a later picker opens at it.
                                    Globals.HOUR_OF_DAY = hour
                                    Globals.MINUTE = minute
                                    NotificationUtils(
                                        requireContext(),
                                        requireActivity()
                                    ).scheduleNotification()
                                    Toast.makeText(
                                        context,
                                        getString(R.string.notif_establecida, hour, minute),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            },
                            Globals.HOUR_OF_DAY,
                            Globals.MINUTE, true
                        ).show()
                    }
                })
        requireView().findViewById<Button>(R.id.bt_share_app).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {

                // Without Play Services the shared intent carries only a title and no store link.
                var intent = Intent(Intent.ACTION_SEND)
                intent.setType("text/plain")
                intent.putExtra(Intent.EXTRA_TITLE, getString(R.string.shareApp_text))
                // The store link is only added when Google Play Services are available
                if (Tools.isGmsAvailable(context)) {
                    intent.putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=" + requireContext().packageName
                    )
                }
                val chooser = Intent.createChooser(
                    intent,
                    getString(R.string.compartir_con)
                )
                // The chooser is started only when some activity can handle it, so a device with
                // no share target simply does nothing on tap.
                if (chooser.resolveActivity(requireContext().packageManager) != null) {
                    startActivity(chooser)
                }

            }

        })

    }


}
