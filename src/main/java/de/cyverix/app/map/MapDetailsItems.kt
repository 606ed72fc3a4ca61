package de.cyverix.app.map

import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import de.cyverix.app.common.dom.ScreenAthleteDetail
import de.cyverix.app.common.dom.SplitResultData
import de.cyverix.app.map.widget.AthleteDetailFragment

/** A cell of the bottom sheet's info section: the item's title over its value in the split data. */
class MapDetailsTextItem(fragment: AthleteDetailFragment, item: ScreenAthleteDetail.InfoSectionItem) :
    LinearLayout(fragment.requireContext()) {
    val titleText = TextView(context)
    val valueText = TextView(context)

    init {
        orientation = VERTICAL
        addView(titleText)
        addView(valueText)
    }

    fun updateData(fragment: AthleteDetailFragment, item: ScreenAthleteDetail.InfoSectionItem, data: SplitResultData) {
        titleText.text = fragment.viewModel.getI18nString(item.title)
        titleText.setTextColor(fragment.colorPrimaryText)
        valueText.text = data.extractStringByReflection(item.key) ?: "-"
        valueText.setTextColor(fragment.colorPrimaryText)
    }
}

/** A cell of the bottom sheet's info section: a button titled by the item. */
class MapDetailsButtonItem(fragment: AthleteDetailFragment, item: ScreenAthleteDetail.InfoSectionItem) :
    LinearLayout(fragment.requireContext()) {
    val button = MaterialButton(context).apply { text = fragment.viewModel.getI18nString(item.title) }

    init {
        addView(button)
    }
}
