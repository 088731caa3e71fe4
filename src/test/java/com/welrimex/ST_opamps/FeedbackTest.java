/*
 * Sends one feedback message from the cross reference search screen and a second one from the
 * result screen reached by tapping the first competitor row. It then reads back today's feedback
 * node from the Firebase database and checks both messages. The send helper drives the popup and
 * waits for the "sent" toast. The storedFeedback helper collects the stored entries with a
 * single-value listener. The order matters: the result screen is opened from the search screen
 * after the first message is sent.
 */
package com.welrimex.ST_opamps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.welrimex.ST_opamps.model.STFeedback;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Feedback from both cross reference screens: the popup with the crossed product filled in, and
 * each message stored under feedback/&lt;day&gt;/ with its own key.
 */
public class FeedbackTest extends AppTestCase {

    @Test
    public void feedbackFromSearchAndResultIsStoredUnderTheDay() {
        Activity cross = CrossReferenceTest.openCrossReference();
        CrossReferenceTest.type(cross, "aa10");
        // The search is typed as "aa10", but the popup is expected to be filled in with "AA10".
        send(cross, "feedback_search", "AA10", "No part for my board", "me@example.com");

        ((RecyclerView) cross.findViewById(R.id.competitor_product_recyclerview)).getChildAt(0).performClick();
        Activity result = AppHost.next(cross);
        AppHost.idle(100);
        // The mail field is left empty here, and the "sent" toast must still appear.
        send(result, "feedback_result", "AA1001", "Thanks", "");

        List<STFeedback> stored = storedFeedback();
        // The entries are read in the order getChildren gives them, which is key order. The
        // asserts therefore rely on the second message's key sorting after the first's.
        assertEquals(2, stored.size());
        assertEquals("AA10", stored.get(0).getCrossedProduct());
        assertEquals("No part for my board", stored.get(0).getContent());
        assertEquals("me@example.com", stored.get(0).getMail());
        assertEquals("AA1001", stored.get(1).getCrossedProduct());
        assertEquals("Thanks", stored.get(1).getContent());
    }

    /** Opens the feedback popup, checks the crossed product, fills it in and sends it. */
    private static void send(Activity screen, String name, String crossed, String comment, String mail) {
        shadowOf(screen).clickMenuItem(R.id.action_feedback);
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(crossed, ((EditText) popup.findViewById(R.id.feedback_crossed_product_field)).getText().toString());
        ((EditText) popup.findViewById(R.id.feedback_comment_field)).setText(comment);
        ((EditText) popup.findViewById(R.id.feedback_mail_field)).setText(mail);
        // The screenshot is taken with the fields filled in, before the send button is pressed.
        AppHost.show(screen, name);
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
        assertEquals(screen.getString(R.string.feedback_sent), ShadowToast.getTextOfLatestToast());
    }

    private static List<STFeedback> storedFeedback() {
        // The node name is the current day in dd-MM-yyyy form and the default locale. It is
        // computed when the feedback is read, not when it is sent.
        String day = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
        final List<STFeedback> stored = new ArrayList<>();
        // The list is final so that the anonymous listener can add to it. onCancelled adds
        // nothing, so a failed read ends as a size mismatch in the caller.
        FirebaseDatabase.getInstance().getReference("feedback/" + day).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    stored.add(child.getValue(STFeedback.class));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // The listener fires later on the main looper, so AppHost.idle has to run before the list
        // is returned.
        AppHost.idle(50);
        return stored;
    }
}
