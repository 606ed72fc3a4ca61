/*
 * Builds one switch per configured track group; each toggle writes the group's "_trackgroups" key
 * into the shared status map, updates visible tracks and saves the value in the meeting
 * preferences. The status map is read for the initial state, so a switch shows off until its key
 * is set.
 */
package de.cyverix.app.map.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import de.cyverix.app.MainActivity
import de.cyverix.app.common.MeetingViewModel
import de.cyverix.app.map.MapViewModel

/** The map's overlay menu: a switch per track group, kept in the meeting's map preferences. */
class PoiMenuFragment : DialogFragment() {
    /**
     * Shared with the map so toggles reach the visible track set.
     */
    private val mapViewModel: MapViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val activity = requireActivity() as MainActivity
        val viewModel = ViewModelProvider(activity).get(MeetingViewModel::class.java)
        val layout = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        // With no track groups configured the dialog is empty.
        activity.meetingConfig.global.trackGroups?.forEach { trackGroup ->
            val key = "_trackgroups${trackGroup.key}"
            layout.addView(SwitchCompat(requireContext()).apply {
                text = trackGroup.value.title
                isChecked = mapViewModel.activationStatusMap[key] == true
                setOnCheckedChangeListener { _, checked ->
                    mapViewModel.activationStatusMap[key] = checked
                    mapViewModel.updateTracksForGroup(trackGroup)
                    viewModel.meetingPrefs.mapPreferences[key] = checked
                    // Persists after each toggle.
                    viewModel.saveMeetingPrefs()
                }
            })
        }
        return layout
    }
}
