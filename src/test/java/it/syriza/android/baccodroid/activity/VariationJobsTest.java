/*
 * Drives the order screen's menu and bill views to check how variations, free notes and
 * preparation notes attach to a bill line. Each test opens demo table 2 and adds products by
 * tapping list rows with OrderScreen's static helpers. It then reads the result both from the
 * on-screen widgets and from the OrderItem lines that line() returns. The plus, minus and notes
 * buttons all reload one shared variations list, so a tap on that list lands in whichever category
 * was chosen last.
 */
package it.syriza.android.baccodroid.activity;

import static it.syriza.android.baccodroid.activity.OrderScreen.*;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import it.syriza.android.baccodroid.AppTest;
import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.TestSupport;
import it.syriza.android.baccodroid.dbclass.PreparationNote;
import it.syriza.android.baccodroid.post.OrderItem;

/** Variations (+, -, notes), the free note, and the preparation note in the action bar and on a bill line. */
@RunWith(RobolectricTestRunner.class)
public class VariationJobsTest extends AppTest {

    /**
     * Flattens a line's modifiers to their descriptions in stored order, so an assertion can check
     * the order in which variations were tapped; a line with no modifiers gives an empty list.
     */
    private static List<String> modifiers(OrderItem line) {
        List<String> l = new ArrayList<>();
        for (OrderItem m : line.getModifiers()) l.add(m.getDescription());
        return l;
    }

    /**
     * Opens demo table 2 and adds one spaghetti line by tapping its group and then its product;
     * the variation and free-note tests act on that line without selecting it again.
     */
    private static MenuBillActivity spaghettiOnTheBill() {
        MenuBillActivity bill = demoTable("2");
        tap(bill.findViewById(R.id.bd_fragment_menu_listview_groups), "Primi");
        tap(bill.findViewById(R.id.bd_fragment_menu_listview_products), "Spaghetti al pomodoro");
        return bill;
    }

    @Test
    public void variationsFromThePlusMinusAndNotesListsGoOnTheLine() {
        MenuBillActivity bill = spaghettiOnTheBill();
        ListView variations = bill.findViewById(R.id.bd_fragment_menu_listview_variations);
        // Each of the three buttons reloads the same list with one category, so every tap below
        // must follow its own button.
        bill.findViewById(R.id.bd_fragment_menu_btn_var_plus).performClick();
        assertEquals(Arrays.asList("+ Ghiaccio", "+ Parmigiano"), rows(variations));
        tap(variations, "+ Parmigiano");
        bill.findViewById(R.id.bd_fragment_menu_btn_var_minus).performClick();
        assertEquals(Arrays.asList("- Cipolla"), rows(variations));
        tap(variations, "- Cipolla");
        bill.findViewById(R.id.bd_fragment_menu_btn_var_notes).performClick();
        assertEquals(Arrays.asList("Ben cotta", "Senza sale"), rows(variations));
        tap(variations, "Senza sale");
        // Modifiers keep tap order across categories: plus, then minus, then the note.
        assertEquals(Arrays.asList("+ Parmigiano", "- Cipolla", "Senza sale"), modifiers(line("Spaghetti al pomodoro")));
        // The label shows only the latest variation, not all three.
        assertEquals("Senza sale", text(bill, R.id.bd_fragment_menu_txt_last_variation));
        // The bill pane's formatted total is checked as well, so the line and the displayed total
        // are both covered after the variations.
        assertEquals("€ 8,50", text(bill, R.id.bd_fragment_bill_txt_value_total));
    }

    @Test
    public void theFreeNoteGoesOnTheSelectedLine() {
        MenuBillActivity bill = spaghettiOnTheBill();
        // The free-note button opens a dialog fragment found by its tag; the text reaches the line
        // only once OK is pressed.
        bill.findViewById(R.id.bd_fragment_menu_btn_free_note).performClick();
        DialogFragment dialog = TestSupport.fragment(bill, "fragment_edit_name");
        ((EditText) dialog.getDialog().findViewById(R.id.bd_dialog_edit_text)).setText("poco sale");
        dialog.getDialog().findViewById(R.id.bd_dialog_edit_text_button_ok).performClick();
        assertEquals("poco sale", line("Spaghetti al pomodoro").getNote());
        assertEquals("poco sale", text(bill, R.id.bd_fragment_menu_txt_last_variation));
    }

    @Test
    public void theActionBarPreparationNoteGroupsTheNewLinesUnderIt() {
        MenuBillActivity bill = demoTable("2");
        // Selecting index 2 gives new lines preparation note code 2, as checked below; idle lets
        // the selection callbacks run before the product tap.
        bill.getSupportActionBar().setSelectedNavigationItem(2);
        TestSupport.idle();
        tap(bill.findViewById(R.id.bd_fragment_menu_listview_products), "Bruschetta");
        // bill() lists note headers followed by their lines, so the new line appears under its
        // note's header.
        assertEquals(Arrays.asList("Segue", "1 x Bruschetta"), bill());
        assertEquals(2, line("Bruschetta").getPreparationNoteCode());
        Spinner lineNote = inTab(bill, BillListFragment.class, R.id.bd_fragment_bill_spinner_prep_notes_bill);
        assertEquals("Segue", ((PreparationNote) lineNote.getSelectedItem()).getDescription1());  // the new line's note
    }

    @Test
    public void theBillLineSpinnerMovesTheLineUnderTheChosenNote() {
        MenuBillActivity bill = spaghettiOnTheBill();
        Spinner notes = bill.findViewById(R.id.bd_fragment_bill_spinner_prep_notes_bill);
        // Position 3 gives note code 3, checked below; idle runs the spinner's listener, which
        // moves the line.
        notes.setSelection(3);
        TestSupport.idle();
        // The default header stays first and the line now sits under the chosen note's header.
        assertEquals(Arrays.asList("Senza attesa", "Alla fine", "1 x Spaghetti al pomodoro"), bill());
        assertEquals(3, line("Spaghetti al pomodoro").getPreparationNoteCode());
    }
}
