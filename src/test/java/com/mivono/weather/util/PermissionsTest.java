/*
 * Drives the Permissions activity through Robolectric, passing the permissions to ask for in the
 * "APP_PERMISSIONS" extra. The tests expect it to request only the ones not yet granted, with
 * request code 0, and to finish with RESULT_OK once all are granted. Any denied entry or an empty
 * result array must finish it with RESULT_CANCELED. With no list at all it shows a toast and
 * finishes.
 */
package com.mivono.weather.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {
    private static final String[] ASKED = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Permissions start(Intent intent) {
        return Robolectric.buildActivity(Permissions.class, intent).setup().get();
    }

    private Intent asking(String... permissions) {
        return new Intent(RuntimeEnvironment.getApplication(), Permissions.class).putExtra("APP_PERMISSIONS", permissions);
    }

    @Test
    public void requestsTheUngrantedOnesAndAnswersOkWhenGranted() {
        // Granting storage first leaves location as the only permission that should be asked for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Permissions activity = start(asking(ASKED));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        assertEquals(1, request.requestedPermissions.length);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);

        activity.onRequestPermissionsResult(0, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void anyRefusalOrAnEmptyAnswerIsCanceled() {
        Permissions activity = start(asking(ASKED));
        // A single PERMISSION_DENIED among the results is enough to cancel, even if the others are
        // granted.
        activity.onRequestPermissionsResult(0, ASKED, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        activity = start(asking(ASKED));
        // An empty result array counts as a refusal, not as a grant.
        activity.onRequestPermissionsResult(0, ASKED, new int[0]);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void allAlreadyGrantedAnswersOkWithoutAsking() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ASKED);
        Permissions activity = start(asking(ASKED));
        // When every permission is already granted, no request is made and the activity answers at
        // once.
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void withoutTheListItSaysSoAndFinishes() {
        // The intent carries no "APP_PERMISSIONS" extra.
        Permissions activity = start(new Intent(RuntimeEnvironment.getApplication(), Permissions.class));
        assertEquals("没有申请任何权限", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
