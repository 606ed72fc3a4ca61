package de.cyverix.app.news

import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import de.cyverix.app.common.dom.NewsModule
import de.cyverix.app.common.widget.MikaTextView
import de.cyverix.app.news.dom.NewsItem

/** The news list: header rows for the categories and a row per item, which opens its link. */
class NewsAdapter(
    private val fragment: NewsFragment,
    private val module: NewsModule,
    private val moduleName: String
) : RecyclerView.Adapter<NewsAdapter.ViewHolder>() {
    var items: List<NewsItem> = emptyList()
        private set

    class ViewHolder(val textView: MikaTextView) : RecyclerView.ViewHolder(textView)

    fun updateCategory(newItems: List<NewsItem>) {
        items = newItems
        notifyDataSetChanged()
    }

    /** The position of the header row with that title, or -1. */
    fun getCategoryItemPosition(title: String): Int =
        items.indexOfFirst { it.isCategory && it.title == title }

    /** The category of the row: that of the nearest header row with a category at or above it. */
    fun getCategoryId(position: Int): Int? {
        for (index in position.coerceAtMost(items.size - 1) downTo 0) {
            items[index].categoryId?.let { return it }
        }
        return null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(MikaTextView(parent.context).apply { setPadding(24, 16, 24, 16) })

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.textView.text = if (item.isCategory) item.title else "${item.title}\n${item.shortDescription ?: ""}"
        holder.textView.setTypeface(null, if (item.isCategory) Typeface.BOLD else Typeface.NORMAL)
        holder.textView.setOnClickListener(item.link?.takeIf { it.isNotBlank() }?.let { link ->
            { fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link))) }
        })
    }

    override fun getItemCount() = items.size
}
