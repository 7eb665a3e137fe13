/*
 * Supplies DiningRoom entries to a Spinner, one text row per room filled from getName. Count,
 * items and ids come straight from the given list, and each item's id is its position.
 * BaseAdapter's default getDropDownView calls getView, so the drop-down uses the same row layout.
 */
package it.syriza.android.baccodroid.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.dbclass.DiningRoom;

import java.util.List;

public class DiningRoomsSpinnerAdapter extends BaseAdapter implements SpinnerAdapter{	
	
	private final List<DiningRoom> content;
	private final Activity activity;

	public DiningRoomsSpinnerAdapter(List<DiningRoom> content, Activity activity){
	  this.content = content;
	  this.activity = activity;
	}

	@Override
	public int getCount(){
		return content.size();
	}

	@Override
	public DiningRoom getItem(int position){
		return content.get(position);
	}

	@Override
	public long getItemId(int position){
		// Ids are plain positions, so an item's id changes when items before it are added or
		// removed.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		// The layout is inflated and its TextView cached only when the spinner passes no recycled
		// view.
		if(convertView == null){
			convertView = activity.getLayoutInflater().inflate(R.layout.bd_spinner_diningroom_item, null);			
			ViewHolder viewHolder = new ViewHolder();									
			viewHolder.txtDescription = (TextView) convertView.findViewById(R.id.bd_spinner_diningroom_item_textview);
			
			convertView.setTag(viewHolder);
		}
		
		DiningRoom selectedDiningRoom = content.get(position);
		// A null entry leaves the row returned with its previous text.
		if (selectedDiningRoom != null) {			
			ViewHolder holder = (ViewHolder)convertView.getTag();
								
			//Nome sala
			holder.txtDescription.setText(selectedDiningRoom.getName());			
		}		
				
		return convertView;
	}
	
	static class ViewHolder {					
		private TextView txtDescription;				
	}

}
