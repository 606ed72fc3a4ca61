package de.cyverix.app.audioexperience;

import androidx.lifecycle.Observer;

import de.cyverix.app.common.dom.SplitResultData;
import de.cyverix.app.tracking.TrackingGpsService;

/**
 * Dispatches by kind: 0 passes a Boolean to AudioExperienceDialogFragment.onEnabledChanged, and
 * any other value passes SplitResultData to TrackingGpsService.onSplitResultChanged. A mismatched
 * target or value type throws
 * ClassCastException.
 */
public final class ChangeObserver implements Observer
{
    public final int kind;
    public final Object target;
    
    public ChangeObserver(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }
    
    @Override
    public final void onChanged(final Object value) {
        switch (kind) {
            default: {
                TrackingGpsService.onSplitResultChanged((TrackingGpsService)target, (SplitResultData)value);
                return;
            }
            case 0: {
                AudioExperienceDialogFragment.onEnabledChanged((AudioExperienceDialogFragment)target, (Boolean)value);
                return;
            }
        }
    }
}
