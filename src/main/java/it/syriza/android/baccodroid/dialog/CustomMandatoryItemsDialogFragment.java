/*
 * Shows a dialog with an on-screen digit keypad for entering a count, a free-text note and an
 * optional checkbox, then reports all three to the hosting activity. The values given to the
 * argument constructor (ID, title, min/max bounds, table text) live in plain fields.
 * onSaveInstanceState writes them to the bundle and onCreate reads them back, so they survive
 * recreation. onAttach binds the activity as the listener and onCreateView wires every keypad
 * button to one shared click handler. On OK the count is parsed and checked against the bounds;
 * only when it passes is the listener called and the dialog dismissed.
 */
package it.syriza.android.baccodroid.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialogFragment;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.shared.GlobalSupport;
import it.syriza.android.baccodroid.util.ViewUtilities;

@SuppressWarnings("ALL")
public class CustomMandatoryItemsDialogFragment extends AppCompatDialogFragment {
    /**
     * Opaque request identifier, passed back unchanged as the first callback argument so the host
     * can tell which request this answer belongs to.
     */
    private int ID;
    private TextView mCopertoText;
    private EditText mNrMandatoryItemText;
    private EditText mFreeNoteText;
    private CheckBox mchkCoperto;
    /**
     * Text shown in mCopertoText. Unlike the other state it is set directly rather than through a
     * setter.
     */
    String mTableNumber;
    private String Title;
    /**
     * A bound of zero or less is treated as absent by the OK check, so both at zero means any
     * parsed count is accepted.
     */
    private int MinMandatoryItemNumbers;
    private int MaxMandatoryItemNumbers;

    /**
     * Set in onAttach. The OK button does nothing while it is null.
     */
    private OnMandatoryItemsListener mCallback;

    public interface OnMandatoryItemsListener {
        /**
         * Receives the request ID, the parsed count (0 when the field is empty or unparsable), the
         * note text and whether the checkbox was counted.
         */
        public void onFinishMandatoryItemsDialog(int ID, int mandatoryItemNumber, String freeNote,boolean coperto);
    }

    /**
     * No-argument constructor used when the fragment is recreated. Its fields then start at
     * defaults until onCreate restores them from the saved bundle.
     */
    public CustomMandatoryItemsDialogFragment() {
    }

    // -------------------------------------------------------------------------------------------
    public CustomMandatoryItemsDialogFragment(int id, String title, int min_numbers, int max_numbers, String TableNumber) {
        setID(id);
        setTitle(title);
        setMinMandatoryItemNumbers(min_numbers);
        setMaxMandatoryItemNumbers(max_numbers);
        mTableNumber=TableNumber;
    }

    // -------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is non-null only on recreation. The saved values then replace the defaults
        // left by the no-argument constructor.
        if (savedInstanceState != null) {
            setID(savedInstanceState.getInt("ID"));
            setTitle(savedInstanceState.getString("Title"));
            setMinMandatoryItemNumbers(savedInstanceState.getInt("MinMandatoryItemNumbers"));
            setMaxMandatoryItemNumbers(savedInstanceState.getInt("MaxMandatoryItemNumbers"));
            mTableNumber = savedInstanceState.getString("TableNumber");
        }
    }

    // -------------------------------------------------------------------------------------------
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in onCreate exactly, or the restored fields silently
        // fall back to 0 or null.
        super.onSaveInstanceState(outState);
        outState.putInt("ID", getID());
        outState.putString("Title", getTitle());
        outState.putInt("MinMandatoryItemNumbers", getMinMandatoryItemNumbers());
        outState.putInt("MaxMandatoryItemNumbers", getMaxMandatoryItemNumbers());
        outState.putString("TableNumber", mTableNumber);
    }

    // -------------------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.bd_dialog_mandatory_items, container);

        // The title goes on the dialog window, so this relies on the fragment being shown as a
        // dialog and getDialog() being non-null.
        getDialog().setTitle(getTitle());

        mNrMandatoryItemText = root.findViewById(R.id.bd_dialog_mandatory_items_number_text);
        mFreeNoteText = root.findViewById(R.id.bd_dialog_mandatory_items_free_note_edit);
        mCopertoText = root.findViewById(R.id.bd_dialog_mandatory_items_Coperto_text);

        mCopertoText.setText(mTableNumber);

        Button okButton = root.findViewById(R.id.bd_dialog_mandatory_items_button_ok);
        // All buttons share OnClickHandler, which tells them apart by view ID, so a new button
        // needs both a listener here and a case there.
        okButton.setOnClickListener(OnClickHandler);

        Button bnButton;
        // --------------------------------------------------------------------------------------------------------
        bnButton = root.findViewById(R.id.bd_dialog_mandatory_items_bn0);
        bnButton.setOnClickListener(OnClickHandler);
        bnButton = root.findViewById(R.id.bd_dialog_mandatory_items_bn1);
        bnButton.setOnClickListener(OnClickHandler);
        bnButton = root.findViewById(R.id.bd_dialog_mandatory_items_bn2);
        bnButton.setOnClickListener(OnClickHandler);
        bnButton = root.findViewById(R.id.bd_dialog_mandatory_items_bn3);
        bnButton.setOnClickListener(OnClickHandler);
        bnButton = root.findViewById(R.id.bd_dialog_mandatory_items_bn4);
        bnButton.setOnClickListener(OnClickHandler);
        bnButton = root.findViewById(R.id.bd_dialog_mandatory_items_bn5);
        bnButton.setOnClickListener(OnClickHandler);
        bnButton = root.findViewById(R.id.bd_dialog_mandatory_items_bn6);
        bnButton.setOnClickListener(OnClickHandler);
        bnButton = root.findViewById(R.id.bd_dialog_mandatory_items_bn7);
        bnButton.setOnClickListener(OnClickHandler);
        bnButton = root.findViewById(R.id.bd_dialog_mandatory_items_bn8);
        bnButton.setOnClickListener(OnClickHandler);
        bnButton = root.findViewById(R.id.bd_dialog_mandatory_items_bn9);
        bnButton.setOnClickListener(OnClickHandler);
        bnButton = root.findViewById(R.id.bd_dialog_mandatory_items_bnC);
        bnButton.setOnClickListener(OnClickHandler);

        mchkCoperto  = (CheckBox) root.findViewById(R.id.bd_dialog_mandatory_sottoconto_coperto);

        // The checkbox appears only when the first setting is on, and then its initial state
        // follows the second setting. When hidden, the OK handler ignores it because it re-checks
        // the same first setting.
        if (GlobalSupport.gDeviceProfileSettings.isEnableMostraUnCopertoPerOgniSottoConto() == true)
        {
            mchkCoperto.setChecked(false);
            if (GlobalSupport.gDeviceProfileSettings.isEnableUnCopertoPerOgniSottoConto() == true)
                 mchkCoperto.setChecked(true);
        }
        else
            mchkCoperto.setVisibility(View.GONE);


        // ---------------------------------------------------------------------------
        ViewUtilities.AdjustViewFullVerticalVisibility(root);

        return root;
    }

    // -------------------------------------------------------------------------------------------
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The cast fails when the activity does not implement the listener. It is rethrown
            // with a message naming the activity, so attaching to such an activity stops here.
            mCallback = (OnMandatoryItemsListener) activity;
        } catch (ClassCastException e) {
            // activity does not implement the listener
            String value = "The activity " + activity.toString() + " must implement OnMandatoryItemsListener interface";
            throw new ClassCastException(value);
        }
    }

    // -------------------------------------------------------------------------------------------
    // BUTTON CLICK LISTENER
    // -------------------------------------------------------------------------------------------
    View.OnClickListener OnClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bd_dialog_mandatory_items_button_ok:
                    if (mCallback != null) {
                        // Starts at 0 so that an empty or invalid entry is reported as 0 unless a
                        // bound rejects it.
                        int mandatoryintnumber=0;
                        String mandatorynumber;

                        Editable value = mNrMandatoryItemText.getText();
                        if (value != null) {
                            try {
                                mandatorynumber=mNrMandatoryItemText.getText().toString();
                                // parseInt throws on an empty string or on values beyond int
                                // range, such as eleven nines, and the catch turns both into 0.
                                mandatoryintnumber=Integer.parseInt(mandatorynumber);
                            } catch (Exception e) {
                                mandatoryintnumber =0;
                            }
                        }

                        // With both bounds positive the count must lie in the closed range: min 2
                        // and max 5 accepts 2 through 5 and rejects 7. The break leaves the switch
                        // before the callback, so the dialog stays open for correction.
                        if ((MinMandatoryItemNumbers>0) && (MaxMandatoryItemNumbers>0)) {
                            if ((mandatoryintnumber < MinMandatoryItemNumbers) || (mandatoryintnumber > MaxMandatoryItemNumbers)) {
                                Context appContext = getActivity().getApplicationContext();
                                Toast.makeText(appContext,appContext.getString(R.string.msg_alert_min_max_mandatory_item_number) +" "+ MinMandatoryItemNumbers +" e "+ MaxMandatoryItemNumbers, Toast.LENGTH_SHORT).show();
                                break;
                            }
                        }
                        else if (MinMandatoryItemNumbers>0) {
                            // Only the lower bound applies here. The toast still appends the max
                            // value, which is 0 or negative in this branch.
                            if (mandatoryintnumber < MinMandatoryItemNumbers) {
                                Context appContext = getActivity().getApplicationContext();
                                Toast.makeText(appContext,appContext.getString(R.string.msg_alert_min_max_mandatory_item_number) +" "+ MinMandatoryItemNumbers +" e "+ MaxMandatoryItemNumbers, Toast.LENGTH_SHORT).show();
                                break;
                            }
                        }
                        else if (MaxMandatoryItemNumbers>0) {
                            // Only the upper bound applies: with max 3 an empty field parses to 0
                            // and is accepted.
                            if (mandatoryintnumber > MaxMandatoryItemNumbers) {
                                Context appContext = getActivity().getApplicationContext();
                                Toast.makeText(appContext,appContext.getString(R.string.msg_alert_min_max_mandatory_item_number) +" "+ MinMandatoryItemNumbers +" e "+ MaxMandatoryItemNumbers, Toast.LENGTH_SHORT).show();
                                break;
                            }
                        }

                        boolean UnCoperto=false;
                        // The checkbox counts only if the setting that makes it visible is on, so
                        // a hidden checkbox always yields false regardless of its checked state.
                        if ((GlobalSupport.gDeviceProfileSettings.isEnableMostraUnCopertoPerOgniSottoConto() == true) &&
                            (mchkCoperto.isChecked() == true)
                            )     UnCoperto=true;

                        // The listener is notified before dismiss(), using the note text as typed;
                        // an empty note is passed as an empty string.
                        mCallback.onFinishMandatoryItemsDialog(getID(),mandatoryintnumber,mFreeNoteText.getText().toString(),UnCoperto);
                        dismiss();
                    }
                    break;

                // Each digit key first clears a lone "0" so no leading zero builds up: "0" then 5
                // gives "5", while "10" then 5 gives "105". The digit is appended to the field's
                // Editable, which is then set back as the text.
                case R.id.bd_dialog_mandatory_items_bn0:
                    if (mNrMandatoryItemText.getText().toString().compareTo("0")==0) mNrMandatoryItemText.setText("");
                    mNrMandatoryItemText.setText(mNrMandatoryItemText.getText().append("0"));
                    break;
                case R.id.bd_dialog_mandatory_items_bn1:
                    if (mNrMandatoryItemText.getText().toString().compareTo("0")==0) mNrMandatoryItemText.setText("");
                    mNrMandatoryItemText.setText(mNrMandatoryItemText.getText().append("1"));
                    break;
                case R.id.bd_dialog_mandatory_items_bn2:
                    if (mNrMandatoryItemText.getText().toString().compareTo("0")==0) mNrMandatoryItemText.setText("");
                    mNrMandatoryItemText.setText(mNrMandatoryItemText.getText().append("2"));
                    break;
                case R.id.bd_dialog_mandatory_items_bn3:
                    if (mNrMandatoryItemText.getText().toString().compareTo("0")==0) mNrMandatoryItemText.setText("");
                    mNrMandatoryItemText.setText(mNrMandatoryItemText.getText().append("3"));
                    break;
                case R.id.bd_dialog_mandatory_items_bn4:
                    if (mNrMandatoryItemText.getText().toString().compareTo("0")==0) mNrMandatoryItemText.setText("");
                    mNrMandatoryItemText.setText(mNrMandatoryItemText.getText().append("4"));
                    break;
                case R.id.bd_dialog_mandatory_items_bn5:
                    if (mNrMandatoryItemText.getText().toString().compareTo("0")==0) mNrMandatoryItemText.setText("");
                    mNrMandatoryItemText.setText(mNrMandatoryItemText.getText().append("5"));
                    break;
                case R.id.bd_dialog_mandatory_items_bn6:
                    if (mNrMandatoryItemText.getText().toString().compareTo("0")==0) mNrMandatoryItemText.setText("");
                    mNrMandatoryItemText.setText(mNrMandatoryItemText.getText().append("6"));
                    break;
                case R.id.bd_dialog_mandatory_items_bn7:
                    if (mNrMandatoryItemText.getText().toString().compareTo("0")==0) mNrMandatoryItemText.setText("");
                    mNrMandatoryItemText.setText(mNrMandatoryItemText.getText().append("7"));
                    break;
                case R.id.bd_dialog_mandatory_items_bn8:
                    if (mNrMandatoryItemText.getText().toString().compareTo("0")==0) mNrMandatoryItemText.setText("");
                    mNrMandatoryItemText.setText(mNrMandatoryItemText.getText().append("8"));
                    break;
                case R.id.bd_dialog_mandatory_items_bn9:
                    if (mNrMandatoryItemText.getText().toString().compareTo("0")==0) mNrMandatoryItemText.setText("");
                    mNrMandatoryItemText.setText(mNrMandatoryItemText.getText().append("9"));
                    break;
                // C wipes the whole entry, with no single-digit backspace; pressing OK afterwards
                // sends 0 unless a bound rejects it.
                case R.id.bd_dialog_mandatory_items_bnC:
                    mNrMandatoryItemText.setText("");
                    break;
            }
        }
    };


    // -------------------------------------------------------------------------------------------
    // GETTER & SETTER SECTION
    // -------------------------------------------------------------------------------------------
    public int getID() {
        // Returned as the first callback argument and saved under the "ID" key.
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public int getMinMandatoryItemNumbers() {
        return MinMandatoryItemNumbers;
    }

    /**
     * Lower bound read by the OK check. Zero or negative disables it.
     */
    public void setMinMandatoryItemNumbers(int minMandatoryItemNumbers) {
        MinMandatoryItemNumbers = minMandatoryItemNumbers;
    }

    public int getMaxMandatoryItemNumbers() {
        return MaxMandatoryItemNumbers;
    }

    /**
     * Upper bound read by the OK check. Zero or negative disables it, though its value still
     * appears in the warning text.
     */
    public void setMaxMandatoryItemNumbers(int maxMandatoryItemNumbers) {
        MaxMandatoryItemNumbers = maxMandatoryItemNumbers;
    }
}
