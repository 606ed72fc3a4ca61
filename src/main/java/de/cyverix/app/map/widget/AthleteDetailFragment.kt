/*
 * Shows a map with a bottom sheet for following race participants: a row of initials buttons, the
 * selected participant's time and splits, and a purchase lock over both. onCreateView adds the map
 * child fragment, sets up the purchase state and applies the screen style. subscribeUi then builds
 * the buttons and picks the first selection on a later main-thread turn. Split results arriving
 * through the shared MapViewModel fill and reveal the buttons and refresh the sheet, while
 * selectParticipant writes the selection back to that view model and switches the lock on or off.
 * The binding is nulled in onDestroyView, so most late callbacks reach views only through
 * null-safe calls.
 */
package de.cyverix.app.map.widget

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.BlurMaskFilter
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowInsets
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.children
import androidx.core.view.updatePadding
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import coil.ImageLoader
import coil.load
import coil.request.ImageRequest
import coil.target.Target
import com.google.android.material.bottomsheet.BottomSheetBehavior
import de.cyverix.app.R
import de.cyverix.app.common.AppUtils
import de.cyverix.app.common.MeetingBaseFragment
import de.cyverix.app.common.dom.I18N
import de.cyverix.app.common.dom.IAPContent
import de.cyverix.app.common.dom.ScreenAthleteDetail
import de.cyverix.app.common.dom.SplitResultData
import de.cyverix.app.common.dom.SponsorLink
import de.cyverix.app.common.widget.InitialsButton
import de.cyverix.app.databinding.FragmentAthleteDetailBinding
import de.cyverix.app.databinding.UnlockDialogBinding
import de.cyverix.app.map.MapViewModel
import de.cyverix.app.map.fragments.GoogleMapsFragment
import de.cyverix.app.map.fragments.PoiMenuFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * Selection state is kept in the activity-scoped MapViewModel, while the buttons, colors and image
 * loader belong to this instance and are rebuilt with it.
 */
class AthleteDetailFragment : MeetingBaseFragment() {

    companion object {
        /**
         * Argument key for the participant to select first. It wins over the login id and the
         * first button when subscribeUi chooses a selection, and it gets its own button when it is
         * neither a favorite nor the login id.
         */
        const val INTENT_KEY_PARTICIPANT_ID: String = "participantId"
        /**
         * Argument key whose non-blank value makes initTheme show the back button, which pops the
         * activity's back stack; only blankness is checked, never the value itself.
         */
        const val INTENT_KEY_PREVIOUS_DESTINATION: String = "from"
    }

    /**
     * Maps a participant id to its button in the favorites bar; the LinkedHashMap keeps insertion
     * order.
     */
    private val participantButtonMap: MutableMap<String, InitialsButton> = LinkedHashMap()
    /**
     * Activity-scoped, so the selection, premium status and participantIds outlive this fragment's
     * view and are shared with other fragments of the same activity.
     */
    val mapViewModel: MapViewModel by activityViewModels()

    /**
     * Built in onCreate from the fragment's context and used for images whose results are put into
     * views by hand rather than through load().
     */
    private lateinit var imageLoader: ImageLoader


    /**
     * Text color for names and labels, replaced from the screen style in initTheme before any row
     * is filled.
     */
    var colorPrimaryText = Color.BLACK
    private var colorSecondaryText = Color.DKGRAY
    lateinit var googleMapsFragment: GoogleMapsFragment

    private var colorEmptyTextValue: Int = Color.LTGRAY


    /**
     * Created only when a screen style exists; the overlay button then shows this single instance
     * on each tap.
     */
    private var poiModalMenu: PoiMenuFragment? = null

    /**
     * Non-null only between onCreateView and onDestroyView; code that may run later reads it with
     * ?. or returns early.
     */
    var binding: FragmentAthleteDetailBinding? = null

    private var sponsorImageJob: Job? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Clears any selection left in the activity-scoped view model by an earlier screen, so the
        // first selectParticipant has no stale button to unselect.
        mapViewModel.selectedParticipantId.value = null
        imageLoader = ImageLoader.Builder(requireContext()).build()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentAthleteDetailBinding.inflate(inflater, container, false)
        // A new map fragment is added on each view creation, through the child fragment manager so
        // it lives and dies with this fragment.
        googleMapsFragment = GoogleMapsFragment()
        childFragmentManager.beginTransaction()
            .add(R.id.googleMapsFragmentContainerView, googleMapsFragment)
            .commit()

        // Must be set before initPremiumPackage, which looks up its module style by this name.
        moduleName = "_map"

        // Runs before initTheme. initTheme then restyles the buy and FAQ buttons of both lock
        // dialogs from the athlete-detail style, so its colors win where both set one, while the
        // stroke, corner radius and placeholder texts set here stay.
        initPremiumPackage()

        initTheme()

        // The buttons and the first selection are built in a coroutine started from here, which
        // runs after this method has returned.
        subscribeUi()


        return binding!!.root
    }

    private fun initTheme() {
        val binding = binding!!

        // Lets content reach under the status bar; the back button margin and initPadding make
        // room for it instead.
        activity.binding.statusBarSpace.visibility = View.GONE

        // Everything below depends on the athlete-detail screen style. Without one, the colors
        // keep their defaults and no button listeners are set.
        val screenStyle = activity.meetingConfig?.global?.screenAthleteDetail
        if (screenStyle != null) {
            activity.setAppBarColors(Color.TRANSPARENT, screenStyle.lightStatusBar)

            colorPrimaryText = screenStyle.getColor(1, Color.BLACK)
            colorSecondaryText = screenStyle.getColor(2, Color.DKGRAY)
            colorEmptyTextValue = screenStyle.getColor(9, colorPrimaryText)

            poiModalMenu = PoiMenuFragment()


            // Shown only when a non-blank previous-destination argument came in; the if branch
            // loads the icon, wires the tap and places the button before yielding VISIBLE.
            binding.backButton.visibility =
                if (!arguments?.getString(INTENT_KEY_PREVIOUS_DESTINATION).isNullOrBlank()) {
                    binding.backButton.load(AppUtils.getImageUrl(screenStyle.getAssetUrl("imgIconBack")))
                    binding.backButton.setOnClickListener {
                        activity.supportFragmentManager.popBackStack()
                    }
                    // On API 30 and up the inset is read once from the decor view; below that, the
                    // listener sets the margin on every inset dispatch. Example: a 63 px status
                    // bar gives a top margin of 71 px. initPadding later overwrites these margins.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        val layoutParams = binding.backButton.layoutParams as ConstraintLayout.LayoutParams
                        val statusBarHeight = activity.window.decorView.rootWindowInsets
                            .getInsets(WindowInsets.Type.statusBars()).top
                        layoutParams.setMargins(20, statusBarHeight + 8, 0, 0)
                        binding.backButton.layoutParams = layoutParams
                    } else {
                        ViewCompat.setOnApplyWindowInsetsListener(activity.window.decorView) { _, insets ->
                            val layoutParams = binding.backButton.layoutParams as ConstraintLayout.LayoutParams
                            layoutParams.setMargins(
                                20,
                                insets.getInsets(WindowInsetsCompat.Type.statusBars()).top + 8,
                                0,
                                0
                            )
                            binding.backButton.layoutParams = layoutParams
                            insets
                        }
                    }
                    View.VISIBLE


                } else {
                    View.GONE
                }


            binding.trackOverviewZoomButton.load(
                AppUtils.getImageUrl(
                    screenStyle.getAssetUrl("imgMapButtonCenterAll")
                )
            )
            // Flips the trigger so observers see a change on every tap: null becomes false, false
            // becomes true and true becomes false.
            binding.trackOverviewZoomButton.setOnClickListener {
                mapViewModel.triggerMapOverviewZoom.value =
                    !(mapViewModel.triggerMapOverviewZoom.value ?: true)
            }
            binding.myLocationButton.load(
                AppUtils.getImageUrl(
                    screenStyle.getAssetUrl("imgMapButtonCenterMe")
                )
            )
            // Without fine location permission the tap only requests it; the user has to tap again
            // once it is granted.
            binding.myLocationButton.setOnClickListener {
                if (checkLocationPermissions()) {
                    mapViewModel.followParticipant = false
                    mapViewModel.myLocationEnabled.value = true
                }
            }

            binding.poiMenuButton.load(
                AppUtils.getImageUrl(
                    screenStyle.getAssetUrl("imgMapButtonOverlays")
                )
            )
            binding.poiMenuButton.setOnClickListener {
                // Showing the same dialog instance while it is still added throws
                // IllegalStateException; it is logged and the tap has no effect.
                try {
                    poiModalMenu?.show(activity.supportFragmentManager, "PoiMenuFragment")
                } catch (exc: IllegalStateException) {
                    Log.w(logTag, "Attempt to add multiple instances of PoiMenuFragment: $exc")
                }
            }

            // tint with the color's first six hex digits, dropping the alpha part
            binding.bottomSheet.favoritesBarAddButtonBg.background.setTint(
                AppUtils.convertCSSToAndroidColor(
                    "#${(screenStyle.colors[6] as String).substring(0, 6)}",
                    Color.WHITE
                )
            )

            binding.bottomSheet.favoritesBarScrollView.setBackgroundColor(
                screenStyle.getColor(6, Color.WHITE)
            )

            binding.bottomSheet.bottomSheetDetailsNameView.setBackgroundColor(
                screenStyle.getColor(0, Color.WHITE)
            )
            binding.bottomSheet.bottomSheetDetailsRaceTimeView.setBackgroundColor(
                screenStyle.getColor(0, Color.WHITE)
            )
            binding.bottomSheet.bottomSheetDetails.setBackgroundColor(
                screenStyle.getColor(0, Color.WHITE)
            )

            binding.bottomSheet.favoritesBarAddButton.setTextColor(screenStyle.getColor(5, Color.BLACK))

            // Loaded into a hand-written target so the add button becomes visible only once its
            // background image has arrived. On error the button stays as it was and only a log
            // line is written.
            imageLoader.enqueue(
                ImageRequest.Builder(requireContext())
                    .data(AppUtils.getImageUrl(screenStyle.getAssetUrl("imgMapButtonAddFavorite")))
                    .target(object : Target {
                        override fun onError(error: Drawable?) {
                            Log.e("AthleteDetailFragment", "onError")
                        }

                        override fun onSuccess(result: Drawable) {
                            binding.bottomSheet.favoritesBarAddButton.background = result
                            binding.bottomSheet.favoritesBarAddButton.visibility = View.VISIBLE
                        }
                    })
                    .build()
            )

            // Runs once at the first layout: it removes itself, then gives the add-button
            // container the scroll view's measured height.
            binding.bottomSheet.favoritesBarScrollView.viewTreeObserver.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        binding.bottomSheet.favoritesBarScrollView.viewTreeObserver.removeOnGlobalLayoutListener(
                            this
                        )
                        val layoutParams =
                            binding.bottomSheet.favoritesBarAddButtonContainer.layoutParams
                        layoutParams.height =
                            binding.bottomSheet.favoritesBarScrollView.measuredHeight
                        binding.bottomSheet.favoritesBarAddButtonContainer.layoutParams =
                            layoutParams

                        // With more than one child in the bar, the add button takes the first
                        // child's width and height.
                        if (binding.bottomSheet.favoritesBar.childCount > 1) {
                            val lp = binding.bottomSheet.favoritesBarAddButton.layoutParams
                            lp.height = binding.bottomSheet.favoritesBar.getChildAt(0).height
                            lp.width = binding.bottomSheet.favoritesBar.getChildAt(0).width
                            binding.bottomSheet.favoritesBarAddButton.layoutParams = lp
                        }
                    }
                }
            )
            binding.bottomSheet.favoritesBarScrollView.viewTreeObserver.addOnGlobalLayoutListener(
                FavoritesBarLayoutListener(binding)
            )
            // The add button opens the favorites module, and only when the config names a module
            // of that type.
            if (screenStyle.enableAddFavorites) {
                binding.bottomSheet.favoritesBarAddButton.setOnClickListener {
                    if (!activity.meetingConfig!!.getFirstModuleNameByType("favorites").isBlank()) {
                        activity.navigateTo("favorites")
                    }
                }
            } else {
                binding.bottomSheet.favoritesBarAddButton.visibility = View.GONE
            }

            binding.bottomSheet.bottomSheetDetailsRaceTimeViewLabel.setTextColor(colorPrimaryText)

            binding.bottomSheet.bottomSheetDetailsSplitViewHeader.setTextColor(colorPrimaryText)
            binding.bottomSheet.bottomSheetDetailsSplitViewHeader.leftText.text = viewModel.getI18nString(I18N.Key.SCREENATHLETEDETAIL_SPLIT)
            binding.bottomSheet.bottomSheetDetailsSplitViewHeader.middleText.text = viewModel.getI18nString(I18N.Key.SCREENATHLETEDETAIL_DIFF)
            binding.bottomSheet.bottomSheetDetailsSplitViewHeader.rightText.text = viewModel.getI18nString(I18N.Key.SCREENATHLETEDETAIL_TIME)

            // The same color is passed to both sheet callbacks, and the first one reapplies it as
            // the bar background on every state change.
            addBottomSheetCallback(screenStyle.getColor(6, Color.WHITE))


            //init premium lock layout
            binding.mapPremiumView.setBackgroundColor(screenStyle.getColor(16, Color.LTGRAY))
            // There are two lock dialogs, one over the map and one inside the bottom sheet, and
            // each gets the same styling.
            initPremiumLockDialog(binding.mapUnlock)
            binding.bottomSheet.mapPremiumView.setBackgroundColor(screenStyle.getColor(16, Color.LTGRAY))
            initPremiumLockDialog(binding.bottomSheet.bottomSheetUnlock)

            binding.favoriteVisibilityTextView.text = viewModel.getI18nString(I18N.Key.SCREENATHLETEDETAIL_MESSAGE_LOGGED_IN_ONLY_TRACK)
        }
    }

    /**
     * Styles and labels one lock dialog, but only when a screen style exists and the global config
     * lists at least one purchase item. That non-empty check guarantees that the element at index
     * 0, read below, exists.
     */
    private fun initPremiumLockDialog(unlockDialogBinding: UnlockDialogBinding) {
        val screenStyle = activity.meetingConfig?.global?.screenAthleteDetail
        if (screenStyle != null && !activity.globalConfig?.iapContent.isNullOrEmpty()) {
            //unlock dialog background color
            unlockDialogBinding.unlockViewInner.setBackgroundColor(screenStyle.getColor(17, Color.DKGRAY))
            //unlockdialog fg color
            unlockDialogBinding.unlockViewTitle.setTextColor(screenStyle.getColor(18, Color.WHITE))
            // The texts always come from the first purchase item, whichever items are tied to the
            // map.
            unlockDialogBinding.unlockViewTitle.text =
                viewModel.getI18nString(
                    activity.globalConfig!!.iapContent!![0].strings.lockscreenTitle
                )
            unlockDialogBinding.unlockViewPrice.setTextColor(screenStyle.getColor(23, Color.GRAY))
            unlockDialogBinding.unlockViewPackageName.setTextColor(screenStyle.getColor(19, Color.WHITE))
            unlockDialogBinding.unlockViewContent.setTextColor(screenStyle.getColor(19, Color.WHITE))
            unlockDialogBinding.unlockViewContent.text = AppUtils.formatString(
                viewModel.getI18nString(
                    activity.globalConfig!!.iapContent!![0].strings.lockscreenDescription
                )
            )
            unlockDialogBinding.unlockViewButtonFAQ.setTextColor(screenStyle.getColor(20, Color.YELLOW))
            unlockDialogBinding.unlockViewButtonFAQ.setBackgroundColor(screenStyle.getColor(17, Color.DKGRAY))
            unlockDialogBinding.unlockViewButtonFAQ.text =
                viewModel.getI18nString(I18N.Key.IAP_MAP_SPLITS_PUSH_BUTTON_FAQ_TITLE)
            unlockDialogBinding.unlockViewButtonBuy.setTextColor(screenStyle.getColor(21, Color.WHITE))
            unlockDialogBinding.unlockViewButtonBuy.setBackgroundColor(screenStyle.getColor(20, Color.YELLOW))
            unlockDialogBinding.unlockViewButtonBuy.text =
                viewModel.getI18nString(
                    activity.globalConfig!!.iapContent!![0].strings.lockscreenButtonBuyTitle
                )

            // Only the FAQ tap is wired here; the buy tap is wired per product in
            // initPremiumPackage.
            unlockDialogBinding.unlockViewButtonFAQ.setOnClickListener(this::onPremiumFaqClick)
        }
    }

    /**
     * Sets mapViewModel.premiumStatus and prepares both lock dialogs. The status becomes DISABLED
     * when purchases are off globally and UNPURCHASED when some purchase item covers the map. It
     * becomes PURCHASED once billing reports one of those items as owned.
     */
    private fun initPremiumPackage() {
        // A null config or a null flag counts as disabled, since only true passes.
        if (activity.globalConfig?.iapEnabled != true) {
            //IAP Feature disabled globally
            Log.d(logTag, "IAP DISABLED!!!")
            mapViewModel.premiumStatus.value = MapViewModel.Companion.PremiumStatus.DISABLED
            return
        }else {
            val binding = binding!!

            //iap disable for some events?
            activity.meetingConfig?.global?.events?.forEach { event ->
                if (event.value.iapEnabled != true) {
                    mapViewModel.listOfIapDisabledEvents.add(event.key)
                }
            }

            // Unlike initTheme, these colors come from the module found by moduleName.
            val screenStyle = activity.meetingConfig?.getModuleByName(moduleName)
            if (screenStyle != null) {
                listOf(binding.mapUnlock, binding.bottomSheet.bottomSheetUnlock).forEach {
                    val primaryColor = screenStyle.getColor(20, Color.DKGRAY)
                    val secondaryColor = screenStyle.getColor(21, Color.WHITE)
                    val tertiaryColor = screenStyle.getColor(17, Color.WHITE)

                    it.unlockViewButtonBuy.setBackgroundColor(primaryColor)
                    // Falls back to 1000 when the global config sets no corner radius, converted
                    // from dp to pixels.
                    it.unlockViewButtonBuy.cornerRadius = AppUtils.convertDpToPixel(
                        activity.meetingConfig?.global?.buttonCornerRadius ?: 1000
                    )
                    it.unlockViewButtonBuy.strokeColor = ColorStateList.valueOf(primaryColor)
                    it.unlockViewButtonBuy.setTextColor(secondaryColor)

                    it.unlockViewButtonFAQ.setBackgroundColor(tertiaryColor)
                    it.unlockViewButtonFAQ.cornerRadius =
                        AppUtils.convertDpToPixel(activity.meetingConfig?.global?.buttonCornerRadius ?: 1000)
                    it.unlockViewButtonFAQ.strokeColor = ColorStateList.valueOf(primaryColor)
                    it.unlockViewButtonFAQ.setTextColor(primaryColor)


                    // Placeholder texts that stay until the billing price and title arrive below.
                    it.unlockViewPrice.text =
                        viewModel.getI18nString(activity.globalConfig?.iapContent?.get(0)?.strings?.placeholderPrice)

                    it.unlockViewPackageName.text =
                        viewModel.getI18nString(activity.globalConfig?.iapContent?.get(0)?.strings?.placeholderPackageName)
                }
            }

            // Nothing below runs when the config has no purchase items, so the status stays as the
            // view model holds it.
            activity.globalConfig?.iapContent?.let { iapContent ->
                val globalIapContent =
                    iapContent.filter {
                        // Only items that list the map feature count for this screen.
                        it.features.contains(IAPContent.IAPFeatures.MAP)
                    }

                // The status is raised to UNPURCHASED before any ownership check; with no map
                // items it is left untouched.
                if (globalIapContent.isNotEmpty()) {
                    mapViewModel.premiumStatus.value = MapViewModel.Companion.PremiumStatus.UNPURCHASED
                }

                //init purchases
                if (mapViewModel.mikaApplication.billingDataSource != null) {
                    // Items whose product id the billing source does not know are dropped, so they
                    // get no buy handler and no price.
                    val availableIapSKUs =
                        globalIapContent.filter { content ->
                            mapViewModel.mikaApplication.billingDataSource!!.isValidSku(
                                content.productID
                            )
                        }

                    // Each remaining item overwrites the same texts and buy handlers, so with
                    // several items the last one in the list is what the dialogs show and buy.
                    availableIapSKUs.forEach { content ->

                        //check if purchased

                        viewLifecycleOwner.lifecycleScope.launch {
                            // This collects while the view lives and updates the status on every
                            // emission, not just the first.
                            mapViewModel.mikaApplication.billingDataSource!!.isPurchased(content.productID)
                                .collect { hasItem ->
                                    if (hasItem) {
                                        // Only ever raises the status to PURCHASED; a later false
                                        // emission is logged and leaves the status as it is.
                                        mapViewModel.premiumStatus.value =
                                            MapViewModel.Companion.PremiumStatus.PURCHASED
                                        Log.i(logTag, "Has Premium")
                                    }else {
                                        Log.d(logTag, "No Premium")
                                    }
                                }
                        }

                        // Placeholders, with literal fallbacks, that stand until the price
                        // collector below writes the store price.
                        binding.mapUnlock.unlockViewPrice.text =
                            viewModel.getI18nString(activity.globalConfig?.iapContent?.get(0)?.strings?.placeholderPrice, "*price*")
                        binding.bottomSheet.bottomSheetUnlock.unlockViewPrice.text =
                            viewModel.getI18nString(activity.globalConfig?.iapContent?.get(0)?.strings?.placeholderPrice, "*price*")

                        // Dispatchers.Main is not immediate, so this collection starts after the
                        // rest of this setup has run; the collected values are handed to
                        // PremiumPriceCollector.
                        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                            mapViewModel.mikaApplication.billingDataSource?.getSkuPrice(content.productID)
                                ?.collect(PremiumPriceCollector(binding))
                        }

                        binding.mapUnlock.unlockViewPackageName.text =
                            viewModel.getI18nString(activity.globalConfig?.iapContent?.get(0)?.strings?.placeholderPackageName, "*package name*")
                        binding.bottomSheet.bottomSheetUnlock.unlockViewPackageName.text =
                            viewModel.getI18nString(activity.globalConfig?.iapContent?.get(0)?.strings?.placeholderPackageName, "*package name*")

                        // An item's own lockscreen title wins as the package name; only without
                        // one is the store's product title collected instead.
                        if (content.strings.lockscreenTitle.isNotBlank()) {
                            binding.mapUnlock.unlockViewPackageName.text =
                                viewModel.getI18nString(
                                    content.strings.lockscreenTitle
                                )
                            binding.bottomSheet.bottomSheetUnlock.unlockViewPackageName.text =
                                viewModel.getI18nString(
                                    content.strings.lockscreenTitle
                                )
                        }else {
                            viewLifecycleOwner.lifecycleScope.launch {
                                mapViewModel.mikaApplication.billingDataSource?.getSkuTitle(content.productID)
                                    ?.collect(PremiumPackageNameCollector(binding))
                            }
                        }

                        binding.mapUnlock.unlockViewButtonBuy.setOnClickListener {
                            onBuyClick(content, it)
                        }

                        binding.bottomSheet.bottomSheetUnlock.unlockViewButtonBuy.setOnClickListener {
                            onBuyClick(content, it)
                        }
                    }
                    // Returning here skips the billing start-up below once a billing source
                    // exists.
                    return
                }

                // With no billing source yet, the application is asked to start the billing client
                // and the whole setup runs again, taking the branch above if the source now
                // exists.
                mapViewModel.mikaApplication.initBillingClient()
                initPremiumPackage()
            }
        }
    }

    /**
     * Starts the purchase of this item when billing is ready; otherwise it only starts the billing
     * client, and the user has to tap again.
     */
    private fun onBuyClick(content: IAPContent, view: View) {
        if (mapViewModel.mikaApplication.billingDataSource != null) {
            mapViewModel.mikaApplication.billingDataSource!!.launchBillingFlow(activity, content.productID)
        } else {
            mapViewModel.mikaApplication.initBillingClient()
        }
    }

    /**
     * Opens the localized FAQ link in a browser only when it starts with http, which also admits
     * https; any other value does nothing.
     */
    private fun onPremiumFaqClick(view: View) {
        val link = viewModel.getI18nString(I18N.Key.IAP_MAP_SPLITS_PUSH_BUTTON_FAQ_LINK)
        if (link.startsWith("http")) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        }
    }


    private fun subscribeUi() {
        val global = activity.meetingConfig?.global
        // Each track group's on/off state comes from the saved map preference stored under
        // _trackgroups plus the group key, such as _trackgroups3. It falls back to the group's
        // default when nothing is saved.
        global?.trackGroups?.forEach {
            mapViewModel.activationStatusMap["_trackgroups${it.key}"] =
                (viewModel.meetingPrefs?.mapPreferences?.get("_trackgroups${it.key}") as Boolean?)
                    ?: it.value.options.defaultActive
        }

        // Buttons are created in this order: the logged-in participant, then favorites, then the
        // argument participant if it is neither. participantIds keeps that order, and the scroll
        // offset in selectParticipant depends on it.
        lifecycleScope.launch(Dispatchers.Main) {
            // The activity-scoped list holds this view's buttons only, not those of an earlier one.
            mapViewModel.participantIds.clear()
            // A blank login id gets no button.
            if (!viewModel.loginId.isNullOrBlank()) {
                initParticipant(viewModel.loginId!!)
            }

            viewModel.favoriteIds.forEach { participantId ->
                initParticipant(participantId)
            }

            // The argument participant is skipped if it was already added as the login or as a
            // favorite.
            arguments?.getString(INTENT_KEY_PARTICIPANT_ID)?.let { participantId ->
                if (!viewModel.favoriteIds.contains(participantId) && participantId != viewModel.loginId) {
                    initParticipant(participantId)
                }
            }

            // Stops here if the view was destroyed before this coroutine ran, since the rest needs
            // the sheet behavior.
            val sheetBehavior = BottomSheetBehavior.from(binding?.bottomSheet?.root ?: return@launch)
            val screenStyle = activity.meetingConfig?.global?.screenAthleteDetail

            // Without a configured map visibility, none of the sheet state, the first selection or
            // the inset padding is set up.
            screenStyle?.mapVisibility?.let { mapVisibility: ScreenAthleteDetail.MapVisibilityState ->

                val participantId = arguments?.getString(INTENT_KEY_PARTICIPANT_ID)
                    ?: viewModel.loginId ?: mapViewModel.participantIds.firstOrNull()
                // The selection comes from the argument, then the login id, then the first button.
                // A login id that is an empty string is not null, so it stops the chain and leads
                // to this nothing-selected branch.
                if (participantId.isNullOrBlank()) {
                    // With a public map the sheet stays collapsed and locked so the map fills the
                    // screen; in any other mode the sheet is locked open over a hidden map.
                    if (mapVisibility == ScreenAthleteDetail.MapVisibilityState.PUBLIC) {
                        // set to collapsed state
                        sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                        sheetBehavior.isDraggable = false
                        binding?.bottomSheet?.bottomSheetDragHandle?.visibility = View.GONE


                    } else {
                        // nothing selected, show the bottom sheet expanded instead of the map
                        expandBottomSheet(sheetBehavior)
                    }
                } else {
                    //valid participant
                    if (mapVisibility == ScreenAthleteDetail.MapVisibilityState.PUBLIC
                        || (viewModel.isLoggedIn
                                && participantId == viewModel.loginId
                                && mapVisibility == ScreenAthleteDetail.MapVisibilityState.LOGGED_IN)
                    ) {
                        // Half expanded shows the map and the sheet together. It is chosen for a
                        // public map, or for the logged-in user looking at themselves in logged-in
                        // mode; anyone else gets the sheet locked open instead.
                        sheetBehavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
                    } else {
                        expandBottomSheet(sheetBehavior)
                    }
                    // Selecting also decides the premium lock and starts the scroll to this
                    // participant's button.
                    selectParticipant(participantId)
                }
                try {
                    // On API 30 and up the status bar inset is read directly and the expanded
                    // sheet may reach the top of the screen. Below that, padding follows each
                    // inset dispatch and the offset is set after the next layout.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        val statusBarHeight: Int =
                            activity.window.decorView.rootWindowInsets
                                .getInsets(WindowInsets.Type.statusBars()).top
                        initPadding(statusBarHeight)
                        sheetBehavior.expandedOffset = 0
                    } else {
                        ViewCompat.setOnApplyWindowInsetsListener(activity.window.decorView) { _, insets ->
                            val statusBarHeight: Int =
                                insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
                            initPadding(statusBarHeight)
                            insets
                        }

                        binding?.bottomSheet?.favoritesBarScrollView?.viewTreeObserver?.addOnGlobalLayoutListener(
                            object : ViewTreeObserver.OnGlobalLayoutListener {
                                override fun onGlobalLayout() {
                                    binding?.bottomSheet?.favoritesBarScrollView?.viewTreeObserver
                                        ?.removeOnGlobalLayoutListener(this)
                                    sheetBehavior.expandedOffset = 0
                                }
                            }
                        )
                    }

                } catch (exc: NullPointerException) {
                    // getRootWindowInsets returns null while the decor view is not attached; the
                    // NullPointerException that follows is logged with the fragment's tag instead
                    // of crashing.
                    Log.w(tag, exc.stackTraceToString())
                }
            }
        }

        // Observed with the view lifecycle, so updates stop when the view is destroyed and resume
        // with a new one.
        mapViewModel.splitResultsLiveData.observe(viewLifecycleOwner, this::onSplitResultsUpdated)
    }

    /**
     * Skips results that have no button in this view. For each other result it refreshes the
     * initials, progress and event colors, loads both circle images and may switch on track
     * groups.
     */
    private fun onSplitResultsUpdated(splitResults: List<SplitResultData>) {
        splitResults.forEach { splitResult ->
            val participantButton = participantButtonMap[splitResult.idParticipant]
            if (participantButton != null) {
                participantButton.initials = splitResult.displayNameShort
                participantButton.setParticipantId(splitResult.idParticipant)
                // Progress is the estimated distance covered so far against the track length, both
                // in km.
                participantButton.setProgress(
                    splitResult.calculateCurrentEstimatedKm(),
                    AppUtils.calculateTrackLengthKM(splitResult.toSplitResult())
                )

                activity.meetingConfig?.global?.let { global ->

                    val event = global.getEventOrDefault(splitResult.eventKey)

                    // Without an event for the result's key, the button keeps its colors and gets
                    // no images, so it stays hidden.
                    if (event != null) {
                        val textMapItemTrackColor =
                            event.getColor(15, Color.WHITE)
                        participantButton.setTextColor(textMapItemTrackColor)
                        participantButton.setProgressColor(textMapItemTrackColor)

                        // Coil's target takes onStart, onError and onSuccess, and only success
                        // does anything here. It stores the drawable and makes the button visible,
                        // so a button appears only once one of its two images has loaded.
                        imageLoader.enqueue(
                            ImageRequest.Builder(requireContext())
                                .data(AppUtils.getImageUrl(event.getAssetUrl("imgCircleMap")))
                                .target({}, {}, {
                                    participantButton.setBackgroundUnselected(it)
                                    participantButton.visibility = View.VISIBLE
                                })
                                .build()
                        )

                        imageLoader.enqueue(
                            ImageRequest.Builder(requireContext())
                                .data(AppUtils.getImageUrl(event.getAssetUrl("imgCircleMapActive")))
                                .target({}, {}, {
                                    participantButton.setBackgroundSelected(it)
                                    participantButton.visibility = View.VISIBLE
                                })
                                .build()
                        )

                    }
                }

                // A new result for the current selection redraws the sheet and keeps its button
                // marked.
                if (splitResult.idParticipant == mapViewModel.selectedParticipantId.value) {
                    participantButton.setToSelectedMode()
                    setBottomSheetDetails()
                }

                // For a participant with a button and a known track, every group containing that
                // track is switched on and redrawn, whatever the saved preference said.
                if (mapViewModel.participantIds.contains(splitResult.idParticipant) // only visible participants
                    && splitResult.idTrack != null
                ) {
                    activity.meetingConfig?.global?.trackGroups?.forEach { trackgroup ->
                        if (trackgroup.value.tracks?.contains(splitResult.idTrack) == true) {
                            // switch on activation status map
                            mapViewModel.activationStatusMap["_trackgroups${trackgroup.key}"] =
                                true
                            mapViewModel.updateTracksForGroup(trackgroup)

                        }
                    }
                }
            }
        }
    }

    fun selectParticipant(participantId: String) {
        // Unmarks the previous button, found through the id the view model still holds, before the
        // new id is stored.
        mapViewModel.selectedParticipantId.value?.let {
            participantButtonMap[it]?.setToUnSelectedMode()
        }
        mapViewModel.selectedParticipantId.value = participantId
        // Selecting always turns following back on.
        mapViewModel.followParticipant = true
        participantButtonMap[participantId]?.setToSelectedMode()
        // The logged-in user's own data is never locked here; anyone else is locked when the view
        // model says their latest result needs it.
        if (viewModel.loginId != participantId) {
            if (mapViewModel.needPremiumLock(viewModel.getLatestSplitResult(participantId))) {
                //check for premium
                enablePremiumLock()
            } else {
                disablePremiumLock()
            }
        } else {
            disablePremiumLock()
        }

        // make sure the newly selected participant is visible
        val index: Int = mapViewModel.participantIds.indexOf(participantId)
        // Needs both a position in participantIds and a button; otherwise only an error is logged
        // and the sheet is not refreshed.
        if (index >= 0 && participantButtonMap.containsKey(participantId)) {
            // The logged-in-only hint shows only in logged-in mode, for a logged-in user looking
            // at someone else.
            if (activity.meetingConfig?.global?.screenAthleteDetail?.mapVisibility == ScreenAthleteDetail.MapVisibilityState.LOGGED_IN) {
                if (!viewModel.loginId.isNullOrBlank() && participantId != viewModel.loginId) {
                    binding?.favoriteVisibilityTextView?.visibility = View.VISIBLE
                } else {
                    binding?.favoriteVisibilityTextView?.visibility = View.GONE
                }
            } else {
                binding?.favoriteVisibilityTextView?.visibility = View.GONE
            }
            // Scrolls after the next layout, posted to the bar so that sizes have settled. The
            // offset assumes equal button widths in participantIds order: index 3 with 120 px
            // buttons scrolls to x = 360.
            binding?.bottomSheet?.favoritesBarScrollView?.viewTreeObserver?.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        binding?.bottomSheet?.favoritesBarScrollView?.viewTreeObserver?.removeOnGlobalLayoutListener(
                            this
                        )
                        binding?.bottomSheet?.favoritesBar?.post {
                            binding?.bottomSheet?.favoritesBarScrollView?.smoothScrollTo(
                                index * (binding?.bottomSheet?.favoritesBar?.children?.firstOrNull()?.width ?: 0),
                                0
                            )
                        }
                    }
                }
            )

            if (activity.meetingConfig?.global?.screenAthleteDetail?.mapVisibility != null) {
                val mapVisibility =
                    activity.meetingConfig?.global?.screenAthleteDetail?.mapVisibility
                // In public mode, or in logged-in mode with a logged-in user, the sheet becomes
                // draggable again and its handle returns, lifting the drag lock set in
                // subscribeUi.
                if (mapVisibility == ScreenAthleteDetail.MapVisibilityState.PUBLIC
                    || viewModel.isLoggedIn && mapVisibility == ScreenAthleteDetail.MapVisibilityState.LOGGED_IN
                ) {
                    binding?.let {
                        BottomSheetBehavior.from(it.bottomSheet.root).isDraggable = true
                        it.bottomSheet.bottomSheetDragHandle.visibility = View.VISIBLE
                    }
                }
            }

            setBottomSheetDetails()
        }else {
            Log.e(
                logTag,
                "Error while selecting participant $participantId: index = $index\n" +
                        "participantButtonMap: $participantButtonMap"
            )
        }
    }

    /** Fills the sheet with the selected participant's name, race time, splits and info section. */
    private fun setBottomSheetDetails() {
        // Runs in lifecycleScope and reads the binding inside, so a call after the view is gone
        // does nothing.
        lifecycleScope.launch {
            val binding = binding ?: return@launch
            val participantId = mapViewModel.selectedParticipantId.value
            // No result for the selected id leaves the sheet as it was.
            val data = viewModel.getLatestSplitResult(participantId) ?: return@launch
            binding.bottomSheet.bottomSheetDetailsNameView.text = data.displayName
            binding.bottomSheet.bottomSheetDetailsNameView.setTextColor(colorPrimaryText)
            binding.bottomSheet.bottomSheetDetailsRaceTimeViewLabel.text = data.raceTime
            // Old rows are removed first so rows never pile up across participants or updates.
            binding.bottomSheet.bottomSheetDetailsSplitView.removeAllViews()
            data.splits?.forEach { split ->
                binding.bottomSheet.bottomSheetDetailsSplitView.addView(MapDetailsRow(requireContext()).apply {
                    setTextColor(colorSecondaryText)
                    leftText.text = split.name
                    middleText.text = split.diff
                    rightText.text = split.time
                })
            }
            // The new rows are blurred again while the participant is locked.
            if (viewModel.loginId != participantId && mapViewModel.needPremiumLock(data)) {
                enablePremiumLock()
            }
            BottomSheetDetailsBuilder(this@AthleteDetailFragment, data).build()
        }
    }

    /**
     * Dropping the binding turns later coroutine and listener work into no-ops wherever it uses
     * binding?., since the fragment itself may outlive its view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }


    /**
     * Returns true only when fine location is already granted. Otherwise it requests the
     * permission with request code 1 and returns false, so the result arrives through the activity
     * and the caller acts only on a later call.
     */
    private fun checkLocationPermissions(): Boolean {
        var success = true
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            success = false
            // Permission is not granted, request it
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                1
            )
        }
        return success
    }

    /**
     * Applies the status bar height once, after the next layout. The height becomes the sheet's
     * peek height and the top padding of the overlay container and the premium view, and the
     * height plus 32 px becomes the back button's top margin. Example: 63 px gives a 63 px peek
     * and a 95 px margin.
     */
    private fun initPadding(height: Int) {
        activity.window.decorView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                activity.window.decorView.viewTreeObserver
                    .removeOnGlobalLayoutListener(this)
                // Returns without changes if the view has been destroyed by then.
                val sheetBehavior = BottomSheetBehavior.from(binding?.bottomSheet?.root ?: return)
                sheetBehavior.peekHeight = height

                // if half expanded then the map is visible, so refresh its padding
                if (sheetBehavior.state == BottomSheetBehavior.STATE_HALF_EXPANDED) {
                    googleMapsFragment.refreshPadding(
                        binding?.bottomSheet?.root?.top ?: 0
                    )
                }

                // init other padding params

                val layoutParams = binding?.backButton?.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.setMargins(
                    32,
                    height + 32,
                    0,
                    0
                )
                binding?.backButton?.layoutParams = layoutParams

                binding?.overlayContainer?.updatePadding(top = height)

                binding?.mapPremiumView?.updatePadding(top = height)
            }

        })
    }


    /**
     * Undoes enablePremiumLock: it clears the blur on the diff and time columns, hides both
     * overlays and shows the three map buttons again. Running through lifecycleScope keeps the
     * view work on the main thread.
     */
    private fun disablePremiumLock() {
        lifecycleScope.launch {
            Log.d(logTag, "disabling Premium Lock")
            //disable motion effects
            if (binding?.bottomSheet?.bottomSheetDetailsSplitView != null) {
                binding?.bottomSheet?.bottomSheetDetailsSplitView?.children?.forEach {
                    // Every child of the split view is cast to MapDetailsRow, which holds because
                    // setBottomSheetDetails adds only those rows.
                    it as MapDetailsRow
                    it.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                    it.middleText.paint.maskFilter = null
                    it.rightText.paint.maskFilter = null
                }
            }
            binding?.mapPremiumView?.visibility = View.GONE
            binding?.bottomSheet?.mapPremiumView?.visibility = View.GONE

            binding?.trackOverviewZoomButton?.visibility = View.VISIBLE
            binding?.myLocationButton?.visibility = View.VISIBLE
            binding?.poiMenuButton?.visibility = View.VISIBLE
        }
    }

    /**
     * Locks the sheet fully open over a hidden map, with no drag, no handle and no back button.
     */
    private fun expandBottomSheet(sheetBehavior: BottomSheetBehavior<CoordinatorLayout>) {
        binding?.googleMapsFragmentContainerView?.visibility = View.GONE
        binding?.backButton?.visibility = View.GONE
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        sheetBehavior.isDraggable = false
        binding?.bottomSheet?.bottomSheetDragHandle?.visibility = View.GONE
    }

    /**
     * Registers the id in participantIds in call order and creates its button hidden; the button
     * appears only once onSplitResultsUpdated has loaded one of its images. Tapping the button
     * selects that participant.
     */
    private fun initParticipant(participantId: String) {
        mapViewModel.participantIds.add(participantId)
        val participantButton = InitialsButton(requireContext())
        participantButton.setParticipantId(participantId)

        participantButton.setOnClickListener {
            selectParticipant(participantId)
        }
        participantButton.visibility = View.GONE
        participantButtonMap[participantId] = participantButton

        lifecycleScope.launch {
            // The button joins the bar only while the binding exists.
            binding?.bottomSheet?.favoritesBar?.addView(participantButton)
        }
    }

    /**
     * The first callback gives the map padding up to the sheet's top edge whenever the sheet rests
     * half expanded or collapsed, and it resets the bar background on each state change. The
     * second callback receives the same color and this fragment.
     */
    private fun addBottomSheetCallback(bottomMenuBackgroundColor: Int) {
        val callback = object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HALF_EXPANDED
                    || newState == BottomSheetBehavior.STATE_COLLAPSED
                ) {
                    googleMapsFragment.refreshPadding(bottomSheet.top)
                }
                binding?.bottomSheet?.favoritesBarScrollView?.setBackgroundColor(bottomMenuBackgroundColor)
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        }
        BottomSheetBehavior.from(binding!!.bottomSheet.root).addBottomSheetCallback(callback)
        BottomSheetBehavior.from(binding!!.bottomSheet.root)
            .addBottomSheetCallback(BottomSheetSlideCallback(bottomMenuBackgroundColor, this))
    }

    private fun startSponsorImageTimer(
        intervalMillis: Long,
        imageUris: List<SponsorLink>,
        drawableIndex: Int
    ) {
        sponsorImageJob?.cancel()
        sponsorImageJob = lifecycleScope.launch(Dispatchers.Default) {
            delay(intervalMillis)
        }

    }


    /**
     * Blurs only the diff and time columns of rows already in the sheet, with a 15 px normal blur,
     * so split names stay readable; rows added later are blurred again by setBottomSheetDetails.
     * It also shows both lock overlays and hides the three map buttons.
     */
    private fun enablePremiumLock() {
        lifecycleScope.launch {
            Log.d(logTag, "enabling Premium lock")
            if (binding?.bottomSheet?.bottomSheetDetailsSplitView != null) {
                binding?.bottomSheet?.bottomSheetDetailsSplitView?.children?.forEach {
                    it as MapDetailsRow
                    val filter = BlurMaskFilter(
                        15f,
                        BlurMaskFilter.Blur.NORMAL
                    )
                    it.middleText.paint.maskFilter = filter
                    it.rightText.paint.maskFilter = filter
                }
            }

            binding?.mapPremiumView?.visibility = View.VISIBLE
            binding?.bottomSheet?.mapPremiumView?.visibility = View.VISIBLE
            binding?.trackOverviewZoomButton?.visibility = View.GONE
            binding?.myLocationButton?.visibility = View.GONE
            binding?.poiMenuButton?.visibility = View.GONE
        }
    }

}
