/*
 * STAND-IN for the materialshowcaseview library (see MaterialShowcaseView): shows its items one
 * after another, each when the one before is dismissed, and once all were dismissed never again
 * until MaterialShowcaseView.resetAll.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Each item's onDismissed calls show for the next; items that refuse to appear are skipped.
 */
public class MaterialShowcaseSequence {
    public interface OnSequenceItemDismissedListener {
        void onDismiss(MaterialShowcaseView itemView, int position);
    }

    private final Activity activity;
    private final String sequenceId;
    private final List<MaterialShowcaseView> items = new ArrayList<>();
    private OnSequenceItemDismissedListener listener;

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.sequenceId = sequenceId;
    }

    public MaterialShowcaseSequence addSequenceItem(MaterialShowcaseView item) {
        items.add(item);
        return this;
    }

    public void setOnItemDismissedListener(OnSequenceItemDismissedListener listener) {
        this.listener = listener;
    }

    public boolean hasFired() {
        return MaterialShowcaseView.preferences(activity).getBoolean(sequenceId, false);
    }

    public void start() {
        // Always starts at item 0; the library resumes a partly dismissed sequence.
        if (!hasFired()) show(0);
    }

    private void show(int position) {
        if (position == items.size()) {
            MaterialShowcaseView.preferences(activity).edit().putBoolean(sequenceId, true).apply();
            return;
        }
        MaterialShowcaseView item = items.get(position);
        item.onDismissed = () -> {
            if (listener != null) listener.onDismiss(item, position);
            show(position + 1);
        };
        if (!item.show()) show(position + 1);
    }
}
