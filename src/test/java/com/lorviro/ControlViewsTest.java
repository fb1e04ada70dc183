/*
 * Robolectric checks that build lgDialog and lgInputView in code, inside one plain activity. For
 * the dialog, they check card size and margins derived from a 1920x1080 parent, the event and id
 * passed to its callback, whether it hides after each button, and which input row shows. For the
 * input view, they check the clear button, password masking and the eye toggle, and that a
 * relayout keeps the text and the toggle state.
 */
package com.lorviro;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.lorviro.myview.lgDialog;
import com.lorviro.myview.lgInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** lgDialog and lgInputView, each built in code inside an activity's layout. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
public class ControlViewsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own freshly set-up activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Replaces the activity's content with a new FrameLayout on each call. The fixed pixel params
     * are set after adding, so the view lays out at exactly w x h.
     */
    private <T extends View> T place(T view, int w, int h) {
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        parent.addView(view);
        view.setLayoutParams(new FrameLayout.LayoutParams(w, h));
        return view;
    }

    @Test
    public void dialogLaysOutFromItsSizeAndCallsBackWithItsId() {
        lgDialog dialog = place(new lgDialog(activity), 1920, 1080);
        List<String> calls = new ArrayList<>();
        // Records each callback as "<even>:<id>", so the order of events can be checked at the
        // end.
        dialog.Interface = (d, even, id) -> calls.add(even + ":" + id);
        // A new dialog starts hidden until show is called.
        assertEquals(View.GONE, dialog.getVisibility());

        dialog.show(lgDialog.Type.Prompt, 7, "Title", "Delete?");
        FrameLayout.LayoutParams card = (FrameLayout.LayoutParams) dialog.findViewById(R.id.lgDialogCardView).getLayoutParams();
        assertEquals(768, card.width); // 0.4 of the width
        assertEquals(600, card.height); // four rows of 150
        // 576 = (1920 - 768) / 2 and 240 = (1080 - 600) / 2.
        assertEquals(576, card.leftMargin);
        assertEquals(240, card.topMargin); // centred
        // Cancel hides the dialog and leaves its id at -1; the callback still receives id 7, as
        // the recorded list shows.
        dialog.findViewById(R.id.lgDialogCancelBtn).performClick();
        assertEquals(View.GONE, dialog.getVisibility());
        assertEquals(-1, dialog.getmID());

        dialog.show(lgDialog.Type.Iput2, 8, "Wi-Fi", "name", "password");
        card = (FrameLayout.LayoutParams) dialog.findViewById(R.id.lgDialogCardView).getLayoutParams();
        assertEquals(60, card.topMargin); // centred on the upper third
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.lgDialogIputView1).getVisibility());
        // Iput2 shows one input row, lgDialogIputView1, and keeps lgDialogIputView2 hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.lgDialogIputView2).getVisibility());
        // The edit field of lgDialogIputView1 is the one that getIputText(1) reads back below.
        EditText second = dialog.findViewById(R.id.lgDialogIputView1).findViewById(R.id.lgInputViewEdit);
        second.setText("secret");
        dialog.findViewById(R.id.lgDialogCommitBtn).performClick();
        // Confirm reports its id but, unlike Cancel, leaves the dialog visible.
        assertEquals(View.VISIBLE, dialog.getVisibility());
        assertEquals("secret", dialog.getIputText(1));
        // An index with no input row gives an empty string.
        assertEquals("", dialog.getIputText(3));
        // One entry per button press, in order: Cancel with the first id, then Confirm with the
        // second.
        assertEquals("[Cancel:7, Confirm:8]", calls.toString());
    }

    @Test
    public void inputViewClearsTextAndShowsMaskedPassword() {
        lgInputView input = place(new lgInputView(activity), 691, 150);
        EditText edit = input.findViewById(R.id.lgInputViewEdit);
        View clear = input.findViewById(R.id.lgInputViewCroImg), eye = input.findViewById(R.id.lgInputViewPwdImg);

        input.setType(lgInputView.Type.TEXT, "abc", "name");
        // The TEXT type shows the clear button.
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", input.getText());

        input.setType(lgInputView.Type.PASW, "secret", "password");
        // Masking with TYPE_MASK_VARIATION keeps only the variation bits, so the text class bits
        // do not affect the comparisons.
        int variation = InputType.TYPE_MASK_VARIATION;
        assertEquals(View.VISIBLE, eye.getVisibility());
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, edit.getInputType() & variation);
        // The eye sets bShowPwd and switches to the visible-password variation, without touching
        // the text.
        eye.performClick();
        assertTrue(input.bShowPwd);
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, edit.getInputType() & variation);
        assertEquals("secret", input.getText());
        edit.setText("typed");
        input.setLayoutParams(new FrameLayout.LayoutParams(800, 150)); // a relayout keeps the text and the eye's state
        assertEquals("typed", input.getText());
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, edit.getInputType() & variation);
    }
}
