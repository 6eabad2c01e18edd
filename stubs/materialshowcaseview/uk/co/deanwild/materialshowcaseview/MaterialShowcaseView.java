/*
 * STAND-IN for the materialshowcaseview library, which no registry here serves: only the members
 * the app calls, written from its callers. It lays a dark overlay with the text over the activity,
 * rings the target, is dismissed by a touch, and remembers "shown once" ids in SharedPreferences
 * until resetAll.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends FrameLayout {
    private final Activity activity;
    private final TextView contentTextView;
    private View target;
    private boolean dismissOnTouch;
    private String singleUseId;
    /** Set by a sequence to show its next item. */
    Runnable onDismissed;

    public MaterialShowcaseView(Activity activity) {
        super(activity);
        this.activity = activity;
        setBackgroundColor(0xCC000000);
        contentTextView = new TextView(activity);
        contentTextView.setTextColor(Color.WHITE);
        contentTextView.setPadding(48, 48, 48, 48);
        addView(contentTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(v -> {
            if (dismissOnTouch) dismiss();
        });
    }

    public static class Builder {
        private final MaterialShowcaseView view;

        public Builder(Activity activity) {
            view = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            view.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder setContentText(CharSequence text) {
            view.contentTextView.setText(text);
            return this;
        }

        public Builder singleUse(String showcaseId) {
            view.singleUseId = showcaseId;
            return this;
        }

        public MaterialShowcaseView build() {
            return view;
        }

        public MaterialShowcaseView show() {
            view.show();
            return view;
        }
    }

    /**
     * Lays the overlay over the activity; false when its single-use id was already dismissed or
     * is on screen now.
     */
    public boolean show() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (singleUseId != null && (preferences(activity).getBoolean(singleUseId, false) || decor.findViewWithTag(singleUseId) != null))
            return false;
        setTag(singleUseId);
        decor.addView(this, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        return true;
    }

    public void dismiss() {
        ((ViewGroup) getParent()).removeView(this);
        if (singleUseId != null) preferences(activity).edit().putBoolean(singleUseId, true).apply();
        if (onDismissed != null) onDismissed.run();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (target == null) return;
        int[] targetAt = new int[2];
        int[] overlayAt = new int[2];
        target.getLocationInWindow(targetAt);
        getLocationInWindow(overlayAt);
        Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(8);
        ring.setColor(Color.WHITE);
        canvas.drawCircle(targetAt[0] - overlayAt[0] + target.getWidth() / 2f, targetAt[1] - overlayAt[1] + target.getHeight() / 2f,
                Math.max(target.getWidth(), target.getHeight()) / 2f + 16, ring);
    }

    /** Forgets every "shown once" record. */
    public static void resetAll(Context context) {
        preferences(context).edit().clear().apply();
    }

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("material_showcaseview_prefs", Context.MODE_PRIVATE);
    }
}
