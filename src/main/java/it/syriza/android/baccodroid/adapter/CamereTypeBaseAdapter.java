/*
 * Shows each CamereHotel entry as a single-text list row filled from getNumeroCamera. The row at
 * the selected position gets the selected colours and larger bold text. getView inflates a row
 * only when none is recycled, keeps its views in a ViewHolder tag, and restyles and refills it on
 * every call. setSelectedPosition changes the highlighted index and redraws.
 */
package it.syriza.android.baccodroid.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.dbclass.CamereHotel;

import java.util.List;

public class CamereTypeBaseAdapter extends ArrayAdapter<CamereHotel> {

	private LayoutInflater mInflater;	
	private List<CamereHotel> camereHotel;
	private int mBackColorGroupItem;
	private int mForeColorGroupItem;
	private int mBackColorSelGroupItem;
	private int mForeColorSelGroupItem;
	private int mTextSize;
	
	/**
	 * No position equals -1, so initially no row is highlighted.
	 */
	private int selectedPos = -1;
	

	public CamereTypeBaseAdapter(Activity _activity, List<CamereHotel> _camereHotel, int _backColorGroupItem
			, int _foreColorGroupItem, int _backColorSelGroupItem, int _foreColorSelGroupItem, int _textSize)
	{
		// The resource id passed to ArrayAdapter is never used, because getView inflates
		// bd_list_camere_item itself.
		super(_activity, 0, _camereHotel);		
		mInflater = _activity.getLayoutInflater();
		camereHotel = _camereHotel;
		mBackColorGroupItem = _backColorGroupItem;
		mForeColorGroupItem = _foreColorGroupItem;
		mBackColorSelGroupItem = _backColorSelGroupItem;
		mForeColorSelGroupItem = _foreColorSelGroupItem;
		mTextSize = _textSize;
	}
	
	/**
	 * notifyDataSetChanged makes the list rebind its visible rows so that the new index takes
	 * effect; -1 clears the highlight.
	 */
	public void setSelectedPosition(int pos)
	{
	  selectedPos = pos;
	  // inform the view of this change
	  notifyDataSetChanged();
	}

	public int getSelectedPosition() {
	  return selectedPos;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		// A new row is inflated and its views cached only when the list has no recycled row to
		// offer.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.bd_list_camere_item, null);			
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.mainLayout = (ViewGroup) convertView.findViewById(R.id.bd_menu_bill_camere_item_layout);
			viewHolder.txtDescription = (TextView) convertView.findViewById(R.id.bd_camere_item);										
			
			convertView.setTag(viewHolder);
		}
		
		CamereHotel selectedCamereHotel = camereHotel.get(position);
		if (selectedCamereHotel != null) {			
			ViewHolder holder = (ViewHolder)convertView.getTag();
			
			// Both branches set background, colour, size and typeface, so a recycled row never
			// keeps the look of its previous position.
			if(this.selectedPos == position)
			{
				//.bd_menu_bill_camere_item_layout
				holder.mainLayout.setBackgroundColor(mBackColorSelGroupItem);
				//.bd_camere_item
				holder.txtDescription.setTextColor(mForeColorSelGroupItem);
				// The size is in sp, base plus 5: a base of 12 gives 17 sp.
				holder.txtDescription.setTextSize(mTextSize+(float)5);
				holder.txtDescription.setTypeface(null, Typeface.BOLD);
			}
			else 
			{
				//.bd_menu_bill_camere_item_layout
				holder.mainLayout.setBackgroundColor(mBackColorGroupItem);
				//.bd_camere_item
				holder.txtDescription.setTextColor(mForeColorGroupItem);
				holder.txtDescription.setTextSize(mTextSize);
				holder.txtDescription.setTypeface(null, Typeface.NORMAL);
			}
			
			//Camera
			holder.txtDescription.setText(selectedCamereHotel.getNumeroCamera());
		}		
				
		return convertView;
	}
	
	/**
	 * Caches the row's views, attached with setTag, so that getView can reuse them on recycled
	 * rows.
	 */
	static class ViewHolder {					
		private ViewGroup mainLayout;
		private TextView txtDescription;		
	}

}
