/*
 * Builds a scrollable column of buttons in code: one for each module of the meeting configuration
 * except the module this menu stands for, then one for the global about screen. Each button's
 * label is looked up as a text key, and its click goes back to the host's navigateTo with that
 * button's module name.
 */
package de.cyverix.app.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import de.cyverix.app.common.dom.Module;

/** The start module: a button for every other module of the meeting and for "_about". */
public class MenuFragment extends MeetingBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The name arrives through the arguments that showFragment sets; requireArguments throws
        // if there are none.
        setModuleName(requireArguments().getString(AppConstants.INTENT_KEY_MODULE_NAME));
        LinearLayout menu = new LinearLayout(requireContext());
        menu.setOrientation(LinearLayout.VERTICAL);
        for (Module module : activity.getMeetingConfig().modules) {
            // Skipping the menu's own module keeps it from linking to itself; module.name must not
            // be null.
            if (!module.name.equals(moduleName)) {
                addButton(menu, module.name, module.getCaptionTile());
            }
        }
        addButton(menu, "_about", activity.getGlobalConfig().getScreenAbout().getCaptionTile());
        ScrollView scrollView = new ScrollView(requireContext());
        scrollView.addView(menu);
        return scrollView;
    }

    private void addButton(LinearLayout menu, String name, String captionTile) {
        Button button = new Button(requireContext());
        // A caption with no stored text shows the caption key itself.
        button.setText(viewModel.getI18nString(captionTile));
        button.setOnClickListener(view -> activity.navigateTo(name));
        menu.addView(button);
    }
}
