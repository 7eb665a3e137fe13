package it.syriza.android.baccodroid.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialogFragment;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.adapter.OrderMenuSubArticoliItemsBaseAdapter;
import it.syriza.android.baccodroid.dbclass.MenuSubArticoli;
import it.syriza.android.baccodroid.dbclass.Variation;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi-choice list over allVariations. It preselects the variations already on the sub-article at
 * the view holder position and writes the chosen list back on OK.
 */
public class ChoiceVariationsDialogFragment extends AppCompatDialogFragment {

    /**
     * The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks.
     * Each method passes the DialogFragment in case the host needs to query it.
     */
    public interface ChoiceVariationsDialogListener {
        void onChoiceVariationsDialogClick(AppCompatDialogFragment dialog);
    }

    /**
     * Set in onAttach from the host context.
     */
    ChoiceVariationsDialogListener listener;
    /**
     * Codes chosen so far. onCreateDialog fills it with the preselected codes, and the click
     * listener adds or removes codes. Clicks never push it past 8.
     */
    List<Integer> selVariationsCodes = new ArrayList<>();
    List<Variation> allVariations;
    private OrderMenuSubArticoliItemsBaseAdapter subArtItemsBaseAdapter;
    private OrderMenuSubArticoliItemsBaseAdapter.ViewHolder subArtItemViewHolder;

    public ChoiceVariationsDialogFragment(OrderMenuSubArticoliItemsBaseAdapter subArticoliItemsAdapter,
                                          OrderMenuSubArticoliItemsBaseAdapter.ViewHolder subArticoliItemViewHolder,
                                          List<Variation> allVariations) {
        subArtItemsBaseAdapter = subArticoliItemsAdapter;
        subArtItemViewHolder = subArticoliItemViewHolder;
        this.allVariations = allVariations;
    }

    /**
     * Used by the system when it recreates the fragment. The list row it edits is not kept, so the
     * recreated dialog closes at once and the variations button opens it again.
     */
    public ChoiceVariationsDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (allVariations == null) {
            // Not shown as a dialog, so onCreateDialog, which needs the list, does not run.
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    public OrderMenuSubArticoliItemsBaseAdapter getSubArtItemsBaseAdapter() {
        return subArtItemsBaseAdapter;
    }

    public OrderMenuSubArticoliItemsBaseAdapter.ViewHolder getSubArtItemViewHolder() {
        return subArtItemViewHolder;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Both arrays use the same index as allVariations, so the callback's which maps straight
        // to allVariations.get(which).
        final String[] variationDescriptions = new String[allVariations.size()];
        final boolean[] alSelVariations = new boolean[allVariations.size()];

        int index = 0;
        for (Variation var: allVariations) {

            variationDescriptions[index] = var.getDescription1();

            alSelVariations[index] = false;
            // The item's current variations are read again for each entry. A code found twice is
            // added twice to selVariationsCodes.
            for (Variation selectedVariation:
                    subArtItemsBaseAdapter
                            .getItem(subArtItemViewHolder.getPosition()).getVariations()) {
                if (var.getCode() == selectedVariation.getCode()) {
                    alSelVariations[index] = true;
                    selVariationsCodes.add(selectedVariation.getCode());
                }
            }
            index++;
        }

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.title_dialog_ChoiceVariationsDialog)
                .setMultiChoiceItems(variationDescriptions, alSelVariations,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which,
                                                boolean isChecked) {
                                // Integer rather than int, so remove(varCode) below removes by
                                // value, not by index.
                                Integer varCode = allVariations.get(which).getCode();

                                if (isChecked) {
                                    // The limit is checked before contains. With 8 codes already
                                    // selected, checking a ninth shows the message and the list
                                    // stays at 8.
                                    if (selVariationsCodes.size() >= 8) { // Max number variations for a menu item
                                        alSelVariations[which] = false;
                                        ((AlertDialog) dialog).getListView().setItemChecked(which, false);
                                        Toast.makeText(getContext(),
                                                R.string.msg_max_variations_reached,
                                                Toast.LENGTH_SHORT).show();
                                            return;
                                    }
                                    // If the user checked the item, add it to the selected items
                                    if (!selVariationsCodes.contains(varCode))
                                        selVariationsCodes.add(varCode);

                                } else if (selVariationsCodes.contains(varCode)) {
                                    // Else, if the item is already in the array, remove it
                                    selVariationsCodes.remove(varCode);
                                }
                            }
                        })
                // Set the action buttons
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // User clicked OK: store the selected variations on the item
                        // and notify the listener
                        List<Variation> selectedVariations = new ArrayList<>();
                        // populate the selected variations list using the selected codes
                        for (Integer selectedCode: selVariationsCodes) {
                            // Result order follows selVariationsCodes: preselected codes first,
                            // then codes in click order. A code missing from allVariations is
                            // dropped.
                            for (Variation v: allVariations) {
                                // selectedCode is unboxed here, so this compares values, not
                                // references.
                                if (v.getCode() == selectedCode) {
                                    selectedVariations.add(v);
                                    break;
                                }
                            }
                        }

                        // The item is looked up again by position at click time. The position must
                        // still point to the same sub-article.
                        MenuSubArticoli mSubArt = subArtItemsBaseAdapter
                                .getItem(subArtItemViewHolder.getPosition());
                        mSubArt.setVariations(selectedVariations);

                        // The host gets this fragment and can reach the adapter and view holder
                        // through the getters.
                        if (listener != null)
                            listener.onChoiceVariationsDialogClick(ChoiceVariationsDialogFragment.this);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog -> its default behaviour (close) can be used
                    }
                });

        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        // Throws if the host does not implement the listener, so the dialog cannot run without a
        // receiver for the result.
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the ChoiceVariationsDialogListener so we can send events to the host
            listener = (ChoiceVariationsDialogListener) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException("Activity " + context.toString()
                    + " must implement ChoiceVariationsDialogListener");
        }
    }

}
