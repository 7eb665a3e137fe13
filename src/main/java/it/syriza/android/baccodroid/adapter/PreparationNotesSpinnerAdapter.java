package it.syriza.android.baccodroid.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.dbclass.PreparationNote;

import java.util.List;

/**
 * Spinner adapter for preparation notes, built directly on BaseAdapter over the given list.
 */
public class PreparationNotesSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

	private final Activity activity;
    private final List<PreparationNote> content;

    /**
     * The list is kept by reference, so changes to it appear only after the spinner is refreshed.
     */
    public PreparationNotesSpinnerAdapter(List<PreparationNote> content, Activity activity) {
        this.content = content;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return content.size();
    }

    @Override
    public PreparationNote getItem(int position) {
        return content.get(position);
    }

    /**
     * Item ids are the positions, so an item's id changes when the list order changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
		View view = convertView;
        
        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        if (view == null) {
        	// Inflates a new row only when no view is offered for reuse. BaseAdapter also uses
        	// this view for the dropdown.
        	view = activity.getLayoutInflater().inflate(R.layout.bd_spinner_preparation_note_item, null);

            // Creates a ViewHolder and store a reference to the child view
            // we want to bind data to.
            holder = new ViewHolder();
            holder.txtDescription = (TextView) view.findViewById(R.id.bd_spinner_preparation_note_item_textview);

            view.setTag(holder);
        }
        
        // Bind the data efficiently with the holder.
        PreparationNote currentNote = content.get(position);

        // A null item leaves a recycled row showing its previous text.
        if (currentNote != null) {
        	holder = (ViewHolder) view.getTag();
        	
            holder.txtDescription.setText(currentNote.getDescription1());
        }
        
        return view;
    }

    static class ViewHolder {
        private TextView txtDescription;
    }
}
