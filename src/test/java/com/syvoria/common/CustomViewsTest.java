/*
 * Exercises the app's custom views under Robolectric in an Activity given a Material Components
 * theme: the tab strip's drawing colours, and the edit fields that open a dialog on click and
 * check the typed text by type, range, length and masking. Fields are built from attribute sets,
 * and the helpers reach the latest AlertDialog, fill its EditText and press OK. The last test
 * calls the static validator directly with field specs.
 */
package com.syvoria.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.syvoria.proto.PanelConfig;
import com.syvoria.unica.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.AttributeSetBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {
    private Activity activity;
    private String value;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.Theme_MaterialComponents_Light);
    }

    /**
     * Title, type and masked are always set; each index attribute is added only when it is not
     * null, so a test can leave either one out.
     */
    private AttributeSet attrs(String type, String index, String index2, boolean masked) {
        AttributeSetBuilder b = Robolectric.buildAttributeSet().addAttribute(R.attr.titleText, "Field")
                .addAttribute(R.attr.type, type).addAttribute(R.attr.masked, String.valueOf(masked));
        if (index != null) b.addAttribute(R.attr.fieldIndex, index);
        if (index2 != null) b.addAttribute(R.attr.fieldIndex2, index2);
        return b.build();
    }

    private EditText input() {
        // The cast expects the dialog's view to be a FrameLayout whose first child is the text
        // field.
        return (EditText) ((FrameLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0);
    }

    /** Types into the latest dialog's field and presses OK; true when the dialog closed. */
    private boolean enter(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        input().setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the click posted before the dialog's state is read.
        shadowOf(Looper.getMainLooper()).idle();
        return !dialog.isShowing();
    }

    @Test
    public void customTabColoursPaintTheIndicatorAndTheSeparators() {
        SlidingTabStrip strip = new SlidingTabStrip(activity);
        // Two children of 100 px fill the 200 px strip that is measured and laid out below, so the
        // tab layout is complete before drawing.
        strip.addView(new View(activity), 100, 48);
        strip.addView(new View(activity), 100, 48);
        strip.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 200, 48);
        strip.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            public int getIndicatorColor(int position) { return 0xFF0000FF; }
            public int getDividerColor(int position) { return 0xFF00FF00; }
        });
        List<Integer> rects = new ArrayList<>(), lines = new ArrayList<>();
        // A Canvas subclass records the paint colour of each rectangle and line instead of drawing
        // anything.
        strip.draw(new Canvas() {
            public void drawRect(float l, float t, float r, float b, Paint paint) { rects.add(paint.getColor()); }
            public void drawLine(float x0, float y0, float x1, float y1, Paint paint) { lines.add(paint.getColor()); }
        });
        // Only the first rectangle is checked, so any rectangles drawn after it may have any
        // colour.
        assertEquals(0xFF0000FF, (int) rects.get(0)); // the indicator, before the border
        // Exactly one line must be drawn, and it must be in the divider colour.
        assertEquals(List.of(0xFF00FF00), lines);
    }

    @Test
    public void intFieldAcceptsOnlyItsRange() {
        // fieldIndex is the maximum, fieldIndex2 the minimum.
        EditTextCustomView view = new EditTextCustomView(activity, attrs("int", "10", "1", false));
        view.setOnTextChangedListener(v -> value = v);
        view.performClick();
        // 11 is one above the maximum 10, so the dialog stays open and the toast shows the range
        // as min - max.
        assertFalse(enter("11"));
        assertEquals(activity.getString(R.string.out_of_range) + " 1 - 10", ShadowToast.getTextOfLatestToast());
        // 0 is one below the minimum 1 and is refused too; no value has reached the listener yet.
        assertFalse(enter("0"));
        assertNull(value);
        // 10, the maximum itself, is accepted, so the bounds are inclusive.
        assertTrue(enter("10"));
        assertEquals("10", value);
    }

    @Test
    public void ipFieldRefusesOctetsOver255() {
        EditTextCustomView view = new EditTextCustomView(activity, attrs("ip", null, null, false));
        view.performClick();
        EditText input = input();
        // The field filters each edit: appending 6 would make the last octet 256 and is dropped,
        // and a dot after four octets would open a fifth and is dropped as well.
        input.setText("192.168.1.25");
        input.append("6");
        assertEquals("192.168.1.25", input.getText().toString());
        input.append(".");
        assertEquals("192.168.1.25", input.getText().toString());
    }

    @Test
    public void maskedPasswordNeedsItsLengthAndAMatchingConfirmation() {
        // num_pwd with fieldIndex 4 and masked set; the steps below show that 4 is the length the
        // field requires.
        EditPasswordCustomView view = new EditPasswordCustomView(activity, attrs("num_pwd", "4", null, true));
        view.setOnTextChangedListener(v -> value = v);
        view.performClick();
        assertTrue(input().getTransformationMethod() instanceof PasswordTransformationMethod); // digits masked
        // Three digits are refused, while four close the first dialog and open the confirmation.
        assertFalse(enter("123"));
        assertTrue(enter("1234"));
        assertTrue(input().getTransformationMethod() instanceof PasswordTransformationMethod); // the confirmation too
        // A confirmation that differs still closes the dialog, but no value reaches the listener.
        assertTrue(enter("1235"));
        assertNull(value);
        // A second try with matching entries delivers the value, and the subtitle shows one star
        // for each digit.
        view.performClick();
        enter("1234");
        enter("1234");
        assertEquals("1234", value);
        assertEquals("****", ((TextViewToEditPw) view.findViewById(R.id.customview_textview_subtitle)).getText().toString());
    }

    @Test
    public void textAndPasswordLengthRules() {
        // A text spec of 3 takes 3 characters and refuses 4; a pwd spec of 3 refuses both empty
        // input and 4 characters; an int spec from 0 to 99999 takes its maximum and refuses
        // non-digits.
        assertTrue(TextViewToEdit.validateInput(activity, new PanelConfig.CmdFieldSpec("text", 3), "abc"));
        assertFalse(TextViewToEdit.validateInput(activity, new PanelConfig.CmdFieldSpec("text", 3), "abcd"));
        assertFalse(TextViewToEdit.validateInput(activity, new PanelConfig.CmdFieldSpec("pwd", 3), ""));
        assertFalse(TextViewToEdit.validateInput(activity, new PanelConfig.CmdFieldSpec("pwd", 3), "abcd"));
        assertTrue(TextViewToEdit.validateInput(activity, new PanelConfig.CmdFieldSpec("int", 0, 99999), "99999"));
        assertFalse(TextViewToEdit.validateInput(activity, new PanelConfig.CmdFieldSpec("int", 0, 99999), "x"));
    }
}
