/*
 * Checks that the rating prompt shows on the fifth start of VideoBrowserActivity for a signed-in
 * user with a provider. It also checks that answering the prompt opens the feedback page and logs
 * the answer in the backend's analytics. The first four starts are bare create/destroy cycles, and
 * only the fifth runs fully and must reach the channel list before the prompt is checked. The
 * buttons are found by position inside the prompt's second child, so the test depends on that
 * layout order.
 */
package com.milefen.android.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.firebase.auth.FirebaseAuth;
import com.milefen.android.R;
import com.milefen.android.TestEnv;
import com.milefen.stubs.backend.BackendStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rating prompt shows after some app starts; the user's answer is logged. */
@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {
    private final BackendStub backend = TestEnv.startBackend();

    @After
    public void tearDown() {
        TestEnv.closeActivities();
        // The user is signed out here because the test signs one in directly through FirebaseAuth.
        FirebaseAuth.getInstance().signOut();
        backend.stop();
    }

    @Test
    public void theFifthStartAsksAndTheAnswerIsLogged() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("rate.user@example.com", "secret1");
        backend.addProviderSession("rate.user@example.com", "acme-cable");
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Starts 1 to 4 are created and destroyed at once, so the launch below is the fifth.
        for (int start = 1; start < 5; start++) {
            Robolectric.buildActivity(VideoBrowserActivity.class, launch).create().destroy();
        }
        VideoBrowserActivity home = TestEnv.startActivity(VideoBrowserActivity.class, launch).get();
        TestEnv.idleUntil("the channel list", () -> home.screen == VideoBrowserActivity.Screen.CHANNELLIST);
        ViewGroup prompt = home.findViewById(R.id.rating_widget);
        assertEquals(View.VISIBLE, prompt.getVisibility());

        // "Not really", then "Send feedback"
        ViewGroup buttons = (ViewGroup) prompt.getChildAt(1);
        // The clicks go by child position within the button row, following the order given in the
        // comment above.
        buttons.getChildAt(0).performClick();
        buttons.getChildAt(1).performClick();
        // The second answer hides the whole prompt, not just its buttons.
        assertEquals(View.GONE, prompt.getVisibility());

        // Each check takes one started intent off the queue, until an ACTION_VIEW intent whose
        // data is the link_feedback string followed by an auth query parameter turns up.
        TestEnv.idleUntil("the feedback page", () -> {
            Intent next = shadowOf(home).getNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction())
                    && next.getDataString().startsWith(context.getString(R.string.link_feedback) + "?auth=");
        });
        // Only the first review_prompt_user_action event is examined: its body must record state
        // FEEDBACK with action accept, otherwise this check returns false and the wait goes on.
        TestEnv.idleUntil("the answer logged", () -> {
            for (JsonNode event : backend.analytics()) {
                if (event.path("event").asText().equals("review_prompt_user_action")) {
                    String body = event.path("body").asText();
                    return body.contains("\"state\":\"FEEDBACK\"") && body.contains("\"action\":\"accept\"");
                }
            }
            return false;
        });
    }
}
