package com.veltedor.MyAppUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.veltedor.MyAppUI.Login.LoggedOutActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartScreenTest extends AppTest {

    private LoggedOutActivity start(Intent intent) {
        return Robolectric.buildActivity(LoggedOutActivity.class, intent).setup().get();
    }

    @Test
    public void launcherStartsTheThemedStartScreenWithTheSignUpOverlayOnce() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(LoggedOutActivity.class.getName(), launch.getComponent().getClassName());

        LoggedOutActivity activity = start(launch);
        assertNull(activity.getSupportActionBar());
        assertNotNull(((ImageView) activity.findViewById(R.id.logoImageView)).getDrawable());
        assertNotNull(((ImageView) activity.findViewById(R.id.imageViewLoginBackground)).getDrawable());
        waitFor(() -> ((ColorDrawable) activity.findViewById(R.id.frameLayoutLoginBackground).getBackground()).getColor() == Color.parseColor("#336699"));

        overlay(activity).performClick();
        assertNull(overlay(activity));
        assertNull(overlay(start(launch)));
    }
}
