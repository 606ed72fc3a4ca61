package de.cyverix.app.news.dom

/** A row of the news list: a category header (isCategory) or one item of a feed. */
data class NewsItem @JvmOverloads constructor(
    var isCategory: Boolean = false,
    var title: String? = null,
    var categoryId: Int? = null,
    var categoryTitle: String? = null,
    var description: String? = null,
    var shortDescription: String? = null,
    var fullDescription: String? = null,
    var link: String? = null,
    var imageUrl: String? = null,
    var pubdate: String? = null,
    var guId: String? = null
)
