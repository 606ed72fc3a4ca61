/*
 * Gives each meeting fragment its host activity and the shared view model once it is attached.
 * Both are set in onAttach, so they are null before then.
 */
package de.cyverix.app.common;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import de.cyverix.app.MainActivity;

/** Base of the fragments that the host activity shows for the meeting's modules. */
public class MeetingBaseFragment extends BaseFragment {
    public MainActivity activity;
    public MeetingViewModel viewModel;
    protected String moduleName;
    protected final String logTag = getClass().getSimpleName();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast fails with a ClassCastException under any host other than MainActivity. The
        // view model comes from the activity's scope, so it is the same instance the activity
        // uses.
        activity = (MainActivity) context;
        viewModel = new ViewModelProvider(activity).get(MeetingViewModel.class);
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }
}
