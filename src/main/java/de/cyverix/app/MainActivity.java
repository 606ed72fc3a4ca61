/*
 * Hosts the meeting's screens in one fragment container. On first creation it takes a module name
 * from the launching intent, or else the configuration's start module, and hands it to navigateTo.
 * navigateTo looks the module up and either starts a separate activity (news, login, video) or
 * swaps in the matching fragment, passing the module name as its argument. Both configurations
 * come from a MeetingViewModel scoped to this activity, which the fragments also get through
 * MeetingBaseFragment.
 */
package de.cyverix.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.core.view.WindowCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import de.cyverix.app.common.AppConstants;
import de.cyverix.app.common.AppUtils;
import de.cyverix.app.common.BaseActivity;
import de.cyverix.app.common.MenuFragment;
import de.cyverix.app.common.MeetingViewModel;
import de.cyverix.app.common.dom.GlobalConfig;
import de.cyverix.app.common.dom.MeetingConfig;
import de.cyverix.app.common.dom.Module;
import de.cyverix.app.databinding.ActivityMainBinding;
import de.cyverix.app.favorites.FavoritesFragment;
import de.cyverix.app.leaderboard.LeaderboardFragment;
import de.cyverix.app.map.VideoPlayerActivity;
import de.cyverix.app.map.widget.AthleteDetailFragment;
import de.cyverix.app.news.NewsActivity;
import de.cyverix.app.tracking.LoginActivity;

/**
 * The launcher and host of the meeting's screens: shows the configuration's start module (or the
 * module named in the intent) and opens every other module by its type.
 */
public class MainActivity extends BaseActivity {
    public ActivityMainBinding binding;
    /**
     * Obtained with this activity as owner, so fragments that ask the provider with the same
     * activity get this same instance.
     */
    protected MeetingViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        viewModel = new ViewModelProvider(this).get(MeetingViewModel.class);
        // Only on a fresh start: after recreation the fragment manager restores the fragment that
        // was shown, and navigating again would put a second one on top of it.
        if (savedInstanceState == null) {
            String moduleName = getIntent().getStringExtra(AppConstants.INTENT_KEY_MODULE_NAME);
            // The intent's module wins. Without it, for example on a launcher start, the
            // configured startModule is opened.
            navigateTo(moduleName != null ? moduleName : getMeetingConfig().startModule);
        }
    }

    @Override
    public String getScreenName() {
        return "Main";
    }

    public MeetingConfig getMeetingConfig() {
        return viewModel.getMeetingConfig();
    }

    public GlobalConfig getGlobalConfig() {
        return viewModel.getGlobalConfig();
    }

    public void setAppBarColors(int color, boolean lightStatusBar) {
        getWindow().setStatusBarColor(color);
        binding.statusBarSpace.setBackgroundColor(color);
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(lightStatusBar);
    }

    /** Opens the module of that name ("_about": the global about screen) by its type. */
    public void navigateTo(String moduleName) {
        // "_about" is looked up in the global configuration, not in the meeting's module list. A
        // null result ends here with a warning, and nothing is shown.
        Module module = "_about".equals(moduleName) ? getGlobalConfig().getScreenAbout() : getMeetingConfig().getModuleByName(moduleName);
        if (module == null) {
            Log.w(getTag(), "No module " + moduleName);
            return;
        }
        Bundle arguments = new Bundle();
        // The fragment reads its module name back from this argument; MenuFragment does so with
        // requireArguments.
        arguments.putString(AppConstants.INTENT_KEY_MODULE_NAME, moduleName);
        // module.type must not be null, because a switch on a null String throws
        // NullPointerException.
        switch (module.type) {
            case "news":
                showNews(moduleName);
                break;
            case "login":
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case "video":
                startActivity(new Intent(this, VideoPlayerActivity.class)
                        .putExtra(AppConstants.INTENT_KEY_VIDEO_STREAM_URL, AppUtils.getImageUrl(module.url)));
                break;
            case "map":
                showFragment(new AthleteDetailFragment(), arguments);
                break;
            case "leaderboard":
                showFragment(new LeaderboardFragment(), arguments);
                break;
            case "favorites":
                showFragment(new FavoritesFragment(), arguments);
                break;
            default:
                // Any type not listed, including the start module's own, gets the menu.
                showFragment(new MenuFragment(), arguments);
        }
    }

    public void showNews(String moduleName) {
        startActivity(new Intent(this, NewsActivity.class).putExtra(AppConstants.INTENT_KEY_MODULE_NAME, moduleName));
    }

    /** Shows the fragment; any fragment shown before it stays on the back stack. */
    public void showFragment(Fragment fragment, Bundle arguments) {
        // The arguments are attached before the commit, so the fragment can read them as soon as
        // it creates its view.
        fragment.setArguments(arguments);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment);
        // The first fragment goes in without a back stack entry, so Back from it finishes the
        // activity instead of leaving an empty container. Each later fragment is pushed, so Back
        // returns to the one before it.
        if (getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) != null) {
            transaction.addToBackStack(null);
        }
        // commit only schedules the transaction; the fragment appears on a later pass of the main
        // thread.
        transaction.commit();
    }

    /** Opens the URL of the module named key; null when there is no such module with a URL. */
    public View.OnClickListener getStaticUrlOnClickListener(String key) {
        Module module = getMeetingConfig().getModuleByName(key);
        // Returns null when the module is missing or has no URL, so callers must handle a null
        // listener.
        if (module == null || module.url == null) {
            return null;
        }
        // The URL is opened as it stands; unlike the video case, no base URL is applied.
        return view -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(module.url)));
    }
}
