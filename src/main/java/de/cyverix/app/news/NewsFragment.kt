/*
 * Shows the news screen for one module named by the fragment's arguments. onCreateView stores that
 * name, and the `module` getter resolves it to a NewsModule from the global or meeting config.
 * initTheme then styles the toolbar and starts one lifecycle-bound coroutine per news category;
 * each feed emission rebuilds the merged list in the shared NewsAdapter and, in "anchors" style, a
 * row of chips that jump between categories and follow the scroll position. Separately, the user
 * is asked once per module whether to subscribe to news pushes, which may lead to a
 * notification-permission request or a dialog pointing to system settings.
 */
package de.cyverix.app.news

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import de.cyverix.app.R
import de.cyverix.app.common.AppUtils
import de.cyverix.app.common.MeetingBaseFragment
import de.cyverix.app.common.SharedPrefsManager
import de.cyverix.app.common.dom.I18N
import de.cyverix.app.common.dom.NewsModule
import de.cyverix.app.common.widget.MikaTextView
import de.cyverix.app.databinding.FragmentNewsBinding
import de.cyverix.app.news.dom.NewsItem

import kotlinx.coroutines.launch

/**
 * Needs setModuleName to run before initTheme, because every read of `module` depends on the
 * stored module name.
 */
class NewsFragment : MeetingBaseFragment() {

    /**
     * Holds a value only between onCreateView and onDestroyView; `binding` throws outside that
     * window.
     */
    private var _binding: FragmentNewsBinding? = null
    private val binding get() = _binding!!
    /**
     * Starts at 0, the first chip; the chips are built with this category's chip active.
     */
    private var activeCategoryId: Int = 0
    /**
     * Main-thread handler for delayed chip updates; onDestroyView clears its queue so nothing runs
     * after the binding is released.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    /**
     * Returns without doing anything when there is no module or the module name is blank, leaving
     * the toolbar unstyled and the list empty.
     */
    private fun initTheme() {
        if (module != null) {
            if (moduleName.isNullOrBlank()) return

            initToolbar(
                toolbar = binding.toolbar,
                color = module!!.getColor(11, Color.WHITE),
                lightStatusBar = module!!.getLightStatusBar()
            )

            // The support action bar exists only after setSupportActionBar, so the `!!` calls
            // below depend on this order.
            activity.setSupportActionBar(binding.toolbar)
            activity.supportActionBar!!.setDisplayShowTitleEnabled(false)
            activity.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            activity.supportActionBar!!.setDisplayShowHomeEnabled(true)
            val color = module!!.getColor(12, Color.BLACK)
            binding.toolbar.navigationIcon?.setTint(color)
            binding.toolbar.overflowIcon?.setTint(color)

            binding.apply {
                toolbarTitle.setTextColor(color)
                toolbarTitle.text = viewModel.getI18nString(module!!.captionTile)
            }

            // One adapter is shared by every category coroutine; each emission replaces its whole
            // content with the merged list.
            val newsAdapter = NewsAdapter(this, module!!, moduleName!!)
            binding.newsRecyclerView.adapter = newsAdapter

            // Keyed by category index. mutableMapOf keeps insertion order, so the merged list
            // follows the order in which categories first delivered items, not index order: if
            // category 1 emits before category 0, category 1's items come first. Later emissions
            // replace a value in place and keep its position.
            val newsCategoryMap = mutableMapOf<Int, List<NewsItem>>()

            module!!.newsCategories?.forEachIndexed { index, newsCategory ->
                viewLifecycleOwner.lifecycleScope.launch {
                    // The block is cancelled when the view drops below STARTED and runs again on
                    // return, so the header is rebuilt and the feed is collected afresh.
                    repeatOnLifecycle(Lifecycle.State.STARTED) {
                        val newsItemList = ArrayList<NewsItem>()
                        // A null showHeader counts as true, so only an explicit false drops the
                        // header row.
                        if (newsCategory.showHeader != false) { // default is true
                            newsItemList.add(
                                NewsItem(isCategory = true, title = newsCategory.title, categoryId = index)
                            )
                        }
                        // With no feed for this index the block ends, the category never enters
                        // the map, and it adds nothing to the list until the next restart.
                        val categoryFeed = viewModel.getRssFeedByCategory(moduleName!!, index) ?: return@repeatOnLifecycle
                        categoryFeed.collect { newsItems ->
                            if (newsItems.isEmpty()) {
                                Log.w(logTag, "-- MISSING CONTENT -- empty newsItemList (${newsCategory.title})")
                            }

                            // assign items to category: its header and the feed's latest items
                            newsCategoryMap[index] = newsItemList + newsItems

                            // collect items from all categories
                            val mergedList = newsCategoryMap.flatMap { it.value }
                            newsAdapter.updateCategory(mergedList)

                            // The chip bar needs "anchors" style and at least two categories. It
                            // is fully rebuilt on every emission from any category, which also
                            // redraws the current active chip.
                            if (module?.catNavBarStyle == "anchors" && (module!!.getNewsCategories()?.size ?: 0) > 1) {
                                // setup category list
                                binding.newsCategoryChipList.removeAllViews()
                                // Chip order matches category index, which updateChipList relies
                                // on when it compares a child's index with activeCategoryId.
                                module!!.getNewsCategories()?.forEachIndexed { index, category ->
                                    val chip = MikaTextView(requireContext()).apply {
                                        text = category.title
                                        // set the active category's Chip active
                                        if (index == activeCategoryId) {
                                            background = getChipBackground(true)
                                            setTextColor(module!!.getColor(21, Color.BLACK))
                                        } else {
                                            background = getChipBackground(false)
                                            setTextColor(module!!.getColor(22, Color.LTGRAY))
                                        }
                                        val padding: Int = this@NewsFragment.resources.getDimension(R.dimen.news_label_padding).toInt()
                                        layoutParams = LinearLayoutCompat.LayoutParams(
                                            LinearLayoutCompat.LayoutParams.WRAP_CONTENT,
                                            LinearLayoutCompat.LayoutParams.WRAP_CONTENT
                                        ).apply {
                                            setMargins(padding, padding, 0, 0)
                                        }
                                        setPadding(padding, padding, padding, padding)
                                        gravity = Gravity.CENTER
                                        setLines(1)
                                        setOnClickListener {
                                            // The target row is found by the chip's title text. A
                                            // negative result skips the scroll, but the delayed
                                            // chip update still runs with that position.
                                            val position = newsAdapter.getCategoryItemPosition((it as MikaTextView).text.toString())
                                            if (position >= 0) {
                                                binding.newsRecyclerView.scrollToPosition(position)
                                            }

                                            // update the chips once the list has scrolled
                                            mHandler.postDelayed({
                                                // The 200 ms delay lets the list settle before the
                                                // active chip is recomputed from the tapped
                                                // position.
                                                updateChipList(position)
                                            }, 200)
                                        }
                                        minWidth = AppUtils.convertDpToPixel(60)
                                    }
                                    binding.newsCategoryChipList.addView(chip)
                                }

                                binding.newsCategoryScrollView.setBackgroundColor(module!!.getColor(16, Color.WHITE))
                                binding.newsCategoryScrollView.visibility = View.VISIBLE

                                // update CategoryList after each change of the active RecyclerView Item
                                binding.newsRecyclerView.clearOnScrollListeners()
                                binding.newsRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                                        super.onScrolled(recyclerView, dx, dy)

                                        val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                                        if (layoutManager != null) {
                                            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                                            // The topmost visible row decides which category's
                                            // chip is active.
                                            updateChipList(firstVisibleItemPosition)
                                        }
                                    }
                                })
                            } else {
                                // With only one category or a different nav style, the chip bar is
                                // hidden, even if it was shown after an earlier emission.
                                binding.newsCategoryScrollView.visibility = View.GONE
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows a non-cancelable subscribe dialog when pushes are enabled for the module. It is
     * skipped while the activity is finishing or once the meeting prefs hold a non-null entry for
     * this module name.
     */
    private fun askForPushNotificationsIfNeeded() {
        if (activity.isFinishing) {
            Log.w(logTag, "Ignoring askForPushNotificationsIfNeeded() because current activity is in finishing process")
            return
        }

        if (module?.pushEnabled == true) {
            // Returns when a non-null entry for this module already exists, so the prompt is not
            // repeated.
            if (viewModel.getMeetingPrefs()?.newsPushes?.containsKey(moduleName) == true
                && viewModel.getMeetingPrefs()?.newsPushes?.get(moduleName) != null
            ) {
                return
            }
            // Each button routes to subscribeNews or unsubscribeNews. Because the dialog is not
            // cancelable, back presses and outside taps cannot dismiss it without a choice.
            val builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
            builder.setTitle(viewModel.getI18nString(I18N.Key.GENERAL_MESSAGE_HEADLINE_USE_PUSH_NEWS))
            builder.setMessage(AppUtils.formatString(
                viewModel.getI18nString(I18N.Key.GENERAL_MESSAGE_CONTENT_USE_PUSH_NEWS),
                viewModel.getI18nString(module?.captionTile, "*** ${module?.captionTile} ***")
            ))
            // update subscription status
            builder.setPositiveButton(viewModel.getI18nString(I18N.Key.GENERAL_MESSAGE_CONFIRM_USE_PUSH_NEWS),
                DialogInterface.OnClickListener { _, _ ->
                    subscribeNews(moduleName)
                })
            builder.setNegativeButton(viewModel.getI18nString(I18N.Key.GENERAL_MESSAGE_ABORT_USE_PUSH_NEWS),
                DialogInterface.OnClickListener { _, _ ->
                    unsubscribeNews(moduleName)
                })
            builder.setCancelable(false)
            val alertDialog = builder.show()
            // getButton returns the buttons only once the dialog is shown, so the colors are
            // applied after show().
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK)
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK)
        }
    }

    /**
     * Request Notification Permission for Android >= 13 when an Notification Subscription is requested
     */
    private fun checkAndRequestNotificationPermission() {
        // On API 33+ the POST_NOTIFICATIONS runtime permission is checked. The stored attempt
        // counter (null read as 0) allows a request only at 0 and 1; each request increments it,
        // so from 2 onward the settings dialog is shown instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED) {
                if ((SharedPrefsManager.get(requireContext(), SharedPrefsManager.Key.NOTIFICATION_PERMISSION_ATTEMPTS, 0) ?: 0) > 1) {
                    showNotificationPermissionMissingDialog()
                } else {
                    // The result goes to the activity under request code 22; this fragment does
                    // not wait for it.
                    activity.requestPermissions(
                        arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                        22
                    )
                    SharedPrefsManager.addNotificationPermissionAttempt(requireContext())
                }
            }
        } else {
            // below Android 13 only check whether the app's notifications are enabled
            if (!AppUtils.areAppNotificationsEnabled(requireContext(), "de.cyverix.austrianwomensrun.push")) {
                showNotificationPermissionMissingDialog()
            }
        }
    }

    private fun showNotificationPermissionMissingDialog() {
        // "Continue" has no listener and just closes; the neutral button leads to the app's system
        // settings.
        val alertDialog = android.app.AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
            .setTitle(viewModel.getI18nString(I18N.Key.SCREENSETTINGS_APP_PUSH_NOTIFICATIONS_DISABLED_TITLE))
            .setMessage(viewModel.getI18nString(I18N.Key.SCREENSETTINGS_APP_PUSH_NOTIFICATIONS_DISABLED_CONTENT))
            .setNeutralButton(viewModel.getI18nString(I18N.Key.SCREENSETTINGS_APP_PUSH_NOTIFICATIONS_DISABLED_SETTINGS)) { _, _ ->
                openAppSettings()
            }
            .setPositiveButton(viewModel.getI18nString(I18N.Key.SCREENSETTINGS_APP_PUSH_NOTIFICATIONS_DISABLED_CONTINUE), null)
            .show()
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK)
        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.BLACK)
    }

    private fun openAppSettings() {
        // Opens the system details page for this app's own package, where notifications can be
        // switched on.
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.parse("package:${activity.packageName}")
        ).also {
            startActivity(it)
        }
    }

    // subscribe to push notifications for <moduleName>
    private fun subscribeNews(moduleName: String?) {
        // Needs both a module name and a meeting id. The permission check starts first, but the
        // subscription is sent right after without waiting for the permission result.
        if (moduleName.isNullOrBlank() || viewModel.getMeetingId().isNullOrBlank()) {
            Log.w(logTag, "Cannot subscribe because of invalid moduleName or meetingId")
            return
        }
        checkAndRequestNotificationPermission()
        viewModel.subscribeNewsPush(moduleName)
    }

    // unsubscribe push notifications for <moduleName>
    private fun unsubscribeNews(moduleName: String?) {
        // Only the module name is checked before unsubscribing.
        if (moduleName.isNullOrBlank()) {
            Log.w(logTag, "Cannot unsubscribe because of invalid moduleName or meetingId")
            return
        }
        viewModel.unsubscribeNewsPush(moduleName)
    }

    /**
     * Builds a new drawable on each call, so chips never share drawable state. Stroke and fill
     * come from module colors 19–20 and 17–18.
     */
    private fun getChipBackground(active: Boolean): GradientDrawable {
        return GradientDrawable().apply {
            mutate()
            setStroke(
                AppUtils.convertDpToPixel(1),
                if (active) module!!.getColor(19, Color.BLACK)
                else module!!.getColor(20, Color.WHITE)
            )
            setColor(
                if (active) module!!.getColor(17, Color.WHITE)
                else module!!.getColor(18, Color.LTGRAY)
            )
            // A 100 px radius makes chips up to 200 px tall look like pills.
            cornerRadius = 100f
        }
    }

    /**
     * Maps an adapter position to its category and recolors all chips only when that category
     * differs from the current one. Scrolling within one category, or an unknown position, leaves
     * the chips unchanged.
     */
    fun updateChipList(firstVisibleItemPosition: Int) {
        (binding.newsRecyclerView.adapter as NewsAdapter?)?.let { adapter ->
            val categoryId = adapter.getCategoryId(firstVisibleItemPosition)
            if (categoryId != null && categoryId != activeCategoryId) {
                // Stored so that the next full chip rebuild in initTheme highlights this same
                // category.
                activeCategoryId = categoryId
                // update new active chip
                binding.newsCategoryChipList.children.forEachIndexed { index, view ->
                    val chip = view as MikaTextView
                    // set new active chip
                    if (index == activeCategoryId) {
                        chip.setTextColor(module!!.getColor(21, Color.LTGRAY))
                        chip.background = getChipBackground(true)
                    } else {
                        chip.setTextColor(module!!.getColor(22, Color.LTGRAY))
                        chip.background = getChipBackground(false)
                    }
                }
            }
        }
    }

    /**
     * Recomputed on every access from the current config. "_about" selects the global about
     * screen; any other name is looked up in the meeting config, and a module there that is not a
     * NewsModule makes the cast throw.
     */
    val module: NewsModule?
        get() {
            return if (moduleName == "_about")
                activity.getGlobalConfig()?.getScreenAbout()
            else
                activity.getMeetingConfig()?.getModuleByName(moduleName) as NewsModule?
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentNewsBinding.inflate(inflater, container, false)
        // The name must be set before initTheme and the push prompt, because both read `module`,
        // which depends on it.
        arguments?.getString(INPUT_KEY_MODULE_NAME)?.let {
            setModuleName(it)
            initTheme()
            askForPushNotificationsIfNeeded()
            return binding.root
        }
        // Without a module name argument the fragment shows no view at all.
        return null // no meaningful view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pending delayed chip updates are dropped before the binding is cleared; otherwise they
        // would reach `binding` after it is null and throw.
        mHandler.removeCallbacksAndMessages(null)
        _binding = null
    }

    companion object {
        /**
         * Argument key read in onCreateView to find the module this screen shows.
         */
        const val INPUT_KEY_MODULE_NAME = "moduleName"
    }
}
