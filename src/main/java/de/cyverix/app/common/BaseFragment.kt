package de.cyverix.app.common

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import de.cyverix.app.MainActivity

/** Kotlin base of the meeting fragments: what they call with named arguments. */
open class BaseFragment : Fragment() {
    fun initToolbar(toolbar: Toolbar, color: Int, lightStatusBar: Boolean) {
        toolbar.setBackgroundColor(color)
        (requireActivity() as MainActivity).setAppBarColors(color, lightStatusBar)
    }
}
