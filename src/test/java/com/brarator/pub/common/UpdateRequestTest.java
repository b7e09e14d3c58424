/*
 * Checks how the app gets and keeps a tourist ID, using the server from ServerTestBase. The first
 * test builds MainActivity and waits until CiticApplication.user has a non-empty ID. It then
 * checks that the server recorded the ID, that the user type is 1 and that one User row is saved,
 * and reruns the application's onCreate to show the ID is read back. The second test stops the
 * server, calls UpdateRequest directly and records the exception its callback gets.
 */
package com.brarator.pub.common;

import android.app.Activity;

import com.brarator.pub.ServerTestBase;
import com.brarator.pub.view.main.MainActivity;
import com.brarator.pub.view.other.request.UpdateRequest;
import com.brarator.pub.view.user.model.User;
import com.pg.db.crud.DataSupport;
import com.pg.net.okhttp.HttpCallBackInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UpdateRequestTest extends ServerTestBase {

    @Test
    public void launchGetsATouristIdThatOutlivesARestart() {
        // The test needs to start with an empty ID, because the wait below ends only once the
        // launch fills it in.
        assertEquals("", CiticApplication.user.getUserID());
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !CiticApplication.user.getUserID().isEmpty();
            }
        });
        String id = CiticApplication.user.getUserID();
        assertTrue(server.state().touristIds.contains(id));
        assertEquals(1, CiticApplication.user.getType());
        assertEquals(1, DataSupport.count(User.class));

        // a restart loads the saved user again
        CiticApplication.user = null;
        // The static user is cleared first, so the checks below can pass only if onCreate rebuilds
        // it from the saved User row.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(id, CiticApplication.user.getUserID());
        assertEquals(1, CiticApplication.user.getType());
    }

    @Test
    public void aServerThatDoesNotAnswerReachesOnException() {
        server.stop();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous callback store the exception, since a captured
        // local must be effectively final.
        final Exception[] error = new Exception[1];
        new UpdateRequest(activity, false, new HttpCallBackInterface() {
            @Override
            public void onSuccess(Object pResult) {
            }

            @Override
            public void onException(Exception pException) {
                error[0] = pException;
            }

            @Override
            public void onFaild(Object pResult) {
            }
        });
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return error[0] != null;
            }
        });
        assertNotNull(error[0]);
        // A failed request must leave the user's ID empty.
        assertEquals("", CiticApplication.user.getUserID());
    }
}
