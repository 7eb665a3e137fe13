/*
 * Shows a dialog that edits the quantity of one OrderItem and reports the change to the host
 * activity as a difference, not as the new value. The item must be given through setOrderItem
 * before the view is built. On confirm, the text is parsed, and only a positive number triggers
 * the callback, hides the keyboard and closes the dialog. Cancel hides the keyboard and closes
 * without any callback.
 */
package it.syriza.android.baccodroid.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.post.OrderItem;

public class CustomChangeQuantityDialogFragment extends DialogFragment {

    private TextView textViewQty;
    private OnChangeQuantityListener mCallback;
    Activity mActivity;

    public interface OnChangeQuantityListener {
        /**
         * qtyDiff is the new quantity minus the old one: with old 3, typing 5 gives 2 and typing 1
         * gives -2.
         */
        void onFinishChangeQuantityDialog(OrderItem orderItem, int qtyDiff);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement the interface makes the cast fail, and the exception
            // is thrown again with a message that names the activity.
            mCallback = (OnChangeQuantityListener) activity;
            mActivity = activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("The activity " + activity.toString()
                    + " must implement OnChangeQuantityListener interface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bd_dialog_change_quantity, container);

        // With no item set, the title and starting text are left untouched, and confirm does
        // nothing.
        if (orderItem != null)
            getDialog().setTitle(orderItem.getDescription());

        textViewQty = view.findViewById(R.id.bd_dialog_change_qty_text);
        if (orderItem != null)
            textViewQty.setText(String.format("%d", orderItem.getQty()));
        // Selecting all text on focus lets a typed number replace the current one at once, and the
        // soft keyboard is asked to open visible.
        textViewQty.setSelectAllOnFocus(true);
        textViewQty.requestFocus();
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        Button btnConfirm = view.findViewById(R.id.bd_dialog_change_qty_btn_ok);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null && orderItem != null) {
                    int newQty = 0;
                    // Empty or non-numeric text, or a number beyond int range, makes parseInt
                    // throw, which leaves newQty at 0, and the check below treats 0 as no
                    // confirmation.
                    try { newQty = Integer.parseInt(textViewQty.getText().toString()); } catch (Exception e) {}

                    // Zero or a negative number keeps the dialog open and sends no callback;
                    // typing 0, for example, does nothing.
                    if (newQty > 0) { // Only a positive quantity confirms and closes the dialog
                        int diff = newQty - orderItem.getQty();
                        mCallback.onFinishChangeQuantityDialog(orderItem, diff);
                        // The keyboard is hidden through the text view's window token before
                        // dismissing, on both confirm and cancel.
                        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(textViewQty.getWindowToken(), 0);
                        dismiss();
                    }
                }
            }
        });

        Button btnCancel = view.findViewById(R.id.bd_dialog_change_qty_btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(textViewQty.getWindowToken(), 0);
                dismiss();
            }
        });

        return view;
    }

    /**
     * Set by the caller before showing. It is not kept in the arguments bundle, so a fragment the
     * system recreates has null here and the null checks above apply.
     */
    private OrderItem orderItem;

    public OrderItem getOrderItem() {
        return orderItem;
    }

    public void setOrderItem(OrderItem orderItem) {
        this.orderItem = orderItem;
    }
}
