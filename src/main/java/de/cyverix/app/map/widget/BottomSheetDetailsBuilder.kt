/*
 * Builds the info-section views of the athlete detail bottom sheet from the meeting
 * configuration's entries and the given split result. Each entry becomes a text item, a button
 * item, an invisible spacer or nothing. Views left GONE are dropped, and the rest get equal-weight
 * grid columns. The collected views then replace the grid's children in a coroutine on the
 * fragment's lifecycle scope.
 */
package de.cyverix.app.map.widget

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.GridLayout

import androidx.lifecycle.lifecycleScope

import de.cyverix.app.common.dom.SplitResultData
import de.cyverix.app.map.MapDetailsButtonItem
import de.cyverix.app.map.MapDetailsTextItem

import kotlinx.coroutines.launch

class BottomSheetDetailsBuilder(
    private val fragment: AthleteDetailFragment,
    private val splitResultData: SplitResultData
) {
    fun build() {
        val newItems = mutableListOf<View>()
        fragment.activity.meetingConfig
            ?.global?.screenAthleteDetail?.infoSection?.forEach {
                // A null or "apidata" type gives a text item and "button" gives a button; any
                // other type yields null and is skipped.
                val child: View? = when (it.type) {
                    null, "apidata" -> {
                        MapDetailsTextItem(fragment, it).also { view ->
                            view.updateData(fragment, it, splitResultData)
                        }
                    }
                    "button" -> {
                        val onClickListener =
                            fragment.activity.getStaticUrlOnClickListener(it.key)
                        // A static URL listener for the key wins; otherwise the split result's
                        // value for the key is used as a link, but only if it starts with "http".
                        onClickListener?.let { listener ->
                            MapDetailsButtonItem(fragment, it).also { view ->
                                view.button.setOnClickListener(listener)
                            }
                        } ?: run {
                            // With no usable link, a "hidden" visibilityIfEmpty keeps an invisible
                            // placeholder so its grid slot stays taken; any other value drops the
                            // entry.
                            splitResultData.extractStringByReflection(it.key)?.let { linkString ->
                                if (linkString.startsWith("http")) {
                                    MapDetailsButtonItem(fragment, it).also { view ->
                                        view.button.setOnClickListener { clickedView ->
                                            openUrlInBrowser(fragment, linkString, clickedView)
                                        }
                                    }
                                } else null
                            } ?: if (it.visibilityIfEmpty == "hidden") View(fragment.requireContext()).also { view ->
                                    view.visibility = View.INVISIBLE
                                }
                            else null
                        }
                    }
                    else -> null
                }
                child?.let { view ->
                    if (view.visibility == View.GONE) return@forEach
                    // Width 0 with column weight 1 makes GridLayout share the row width equally
                    // among items.
                    val layoutParams = GridLayout.LayoutParams().also {
                        it.width = 0
                        it.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f)
                    }
                    view.layoutParams = layoutParams
                    newItems.add(view)
                }
            }
        fragment.lifecycleScope.launch {
            fragment.binding?.bottomSheet?.bottomSheetDetailsInfoSection?.removeAllViews()
            newItems.forEach {
                fragment.binding?.bottomSheet?.bottomSheetDetailsInfoSection?.addView(it)
            }
        }
    }

    companion object {
        fun openUrlInBrowser(fragment: AthleteDetailFragment, url: String, view: View){
            fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }
}
