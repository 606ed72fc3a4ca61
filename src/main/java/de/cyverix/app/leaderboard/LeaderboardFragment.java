/*
 * Chains three background loads and shows the result as a list: onCreateView starts the age-group
 * load, the final age-group callback starts the split load for the first group, and the split
 * callback asks for the first page of leaders at that group's last split. Each step runs only when
 * the previous callback fires, so ageGroups must be filled before the later callbacks read it. The
 * leaders list and the adapter's rows grow together in the same order, which lets a row's position
 * index its Leader.
 */
package de.cyverix.app.leaderboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.cyverix.app.common.MeetingBaseFragment;
import de.cyverix.app.common.dom.AgeGroup;
import de.cyverix.app.leaderboard.dom.EventSplitConfig;
import de.cyverix.app.leaderboard.dom.Leaders;
import de.cyverix.app.leaderboard.task.api.AgeGroupAsyncTask;
import de.cyverix.app.leaderboard.task.api.EventSplitsAsyncTask;
import de.cyverix.app.leaderboard.task.api.LeaderAsyncTask;
import de.cyverix.app.map.widget.AthleteDetailFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The leaderboard module: loads the age groups of the meeting's events, then the splits of the
 * first age group, then a page of its leaders at the last split, and lists them. A row opens the
 * participant's athlete detail.
 */
public class LeaderboardFragment extends MeetingBaseFragment implements AgeGroupAsyncTask.AgeGroupsPartialLoader,
        AgeGroupAsyncTask.AgeGroupsFinalLoader, EventSplitsAsyncTask.EventSplitsLoader, LeaderAsyncTask.LeaderLoader {
    /**
     * Sent as the page size of the single request; no further page is requested.
     */
    public static final int PAGE_SIZE = 20;

    /**
     * Filled in arrival order by the partial callbacks; index 0 is the group the later loads use.
     */
    final List<AgeGroup> ageGroups = new ArrayList<>();
    /**
     * Kept parallel to rows: the item at position n of the list is leaders.get(n).
     */
    private final List<Leaders.Leader> leaders = new ArrayList<>();
    /**
     * Null until onCreateView runs, which is why onLeaderLoaded checks it.
     */
    private ArrayAdapter<String> rows;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rows = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
        ListView listView = new ListView(requireContext());
        listView.setAdapter(rows);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Bundle arguments = new Bundle();
            // Valid only because onLeaderLoaded appends to leaders and rows in the same order.
            arguments.putString(AthleteDetailFragment.INTENT_KEY_PARTICIPANT_ID, leaders.get(position).idParticipant);
            arguments.putString(AthleteDetailFragment.INTENT_KEY_PREVIOUS_DESTINATION, "leaderboard");
            activity.showFragment(new AthleteDetailFragment(), arguments);
        });
        List<String> eventKeys = new ArrayList<>(activity.getMeetingConfig().global.events.keySet());
        // The "_default" entry of the events map is not a real event, so its key is not sent to
        // the age-group load.
        eventKeys.remove("_default");
        // This fragment is passed twice because it serves as both the partial and the final
        // age-group listener.
        new AgeGroupAsyncTask(activity, viewModel.getMeetingId(), eventKeys, this, this).execute();
        return listView;
    }

    @Override
    public void onAgeGroupsPartiallyLoaded(AgeGroup... partialAgeGroups) {
        ageGroups.addAll(Arrays.asList(partialAgeGroups));
    }

    @Override
    public void onAgeGroupsLoadFinished(boolean success) {
        // On failure or with no groups the chain stops here and the list stays empty.
        if (success && !ageGroups.isEmpty()) {
            AgeGroup ageGroup = ageGroups.get(0);
            new EventSplitsAsyncTask(activity, this).execute(viewModel.getMeetingId(), ageGroup.eventKey, ageGroup.sex, ageGroup.key);
        }
    }

    @Override
    public void onEventSplitsLoaded(List<EventSplitConfig> eventSplitConfigs) {
        AgeGroup ageGroup = ageGroups.get(0);
        // The last configured split is used; for splits with keys A, B and C the request uses C,
        // and with no splits it sends a null split key.
        String splitKey = eventSplitConfigs.isEmpty() ? null : eventSplitConfigs.get(eventSplitConfigs.size() - 1).key;
        // Requests the page starting at "0" with "20" entries, both as strings.
        new LeaderAsyncTask(activity, this).execute(viewModel.getMeetingId(), ageGroup.eventKey, splitKey, ageGroup.sex,
                ageGroup.key, "0", String.valueOf(PAGE_SIZE));
    }

    @Override
    public void onLeaderLoaded(Leaders page) {
        // A missing page or leaders list, or a view not yet created, adds nothing.
        if (page == null || page.leaders == null || rows == null) {
            return;
        }
        leaders.addAll(page.leaders);
        for (Leaders.Leader leader : page.leaders) {
            // For rank 3, name X and time 1:02:03 the row reads "3. X  1:02:03".
            rows.add(leader.rank + ". " + leader.displayName + "  " + leader.time);
        }
    }
}
