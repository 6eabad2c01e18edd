/*
 * Reads the organization's DisableHelpOverlays feature, and builds showcase overlays that
 * highlight a target view with text and close on touch.
 */
package com.veltedor.MyAppUI.Utilities;

import android.app.Activity;
import android.view.View;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Organization;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class HelpOverlayUtilities {

    /**
     * True when the current organization's feature "DisableHelpOverlays" is "true".
     */
    public static boolean areHelpOverlaysDisabled() {
        // A one-element array lets the anonymous callback store the value that this method
        // returns.
        final String[] value = {null};
        // The value is read right after getOrganization returns. It is set only if the callback
        // has run by then; otherwise value[0] stays null and the result is false.
        OrganizationManager.getOrganization(false, new ApiServiceCallback<Organization>() {
            @Override
            public void result(Organization organization, ApiServiceErrorInfo error) {
                value[0] = organization == null ? null : organization.getFeatureValue("DisableHelpOverlays");
            }
        }, null);
        // Calling equalsIgnoreCase on the literal handles a null value. A missing organization or
        // feature gives false, and "TRUE" counts as true.
        return "true".equalsIgnoreCase(value[0]);
    }

    public static MaterialShowcaseView createCircleHelpOverlay(Activity activity, View target, String text) {
        return new MaterialShowcaseView.Builder(activity)
                .setTarget(target)
                .setDismissOnTouch(true)
                .setContentText(text)
                .build();
    }
}
