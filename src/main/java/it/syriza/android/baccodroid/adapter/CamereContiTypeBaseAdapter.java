/*
 * Shows CamereContiHotel entries as list rows with two texts, filled from getDescrIntestatario and
 * getTrattamento, and draws one selected row with its own colours and larger bold text. The
 * colours and the base text size are fixed by the constructor. getView reuses recycled rows
 * through a ViewHolder tag, and restyles and refills every row on each call. setSelectedPosition
 * records the highlighted index and triggers a redraw so that getView applies it.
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
import it.syriza.android.baccodroid.dbclass.CamereContiHotel;

import java.util.List;

public class CamereContiTypeBaseAdapter extends ArrayAdapter<CamereContiHotel> {

	private LayoutInflater mInflater;	
	private List<CamereContiHotel> camereContiHotel;
	private int mBackColorGroupItem;
	private int mForeColorGroupItem;
	private int mBackColorSelGroupItem;
	private int mForeColorSelGroupItem;
	private int mTextSize;
	
	/**
	 * -1 matches no position, so no row is highlighted until a caller picks one.
	 */
	private int selectedPos = -1;
	

	public CamereContiTypeBaseAdapter(Activity _activity, List<CamereContiHotel> _camereContiHotel, int _backColorGroupItem
			, int _foreColorGroupItem, int _backColorSelGroupItem, int _foreColorSelGroupItem, int _textSize)
	{
		// The resource id 0 is never used, because getView below inflates bd_list_camereconti_item
		// itself.
		super(_activity, 0, _camereContiHotel);		
		mInflater = _activity.getLayoutInflater();
		camereContiHotel = _camereContiHotel;
		mBackColorGroupItem = _backColorGroupItem;
		mForeColorGroupItem = _foreColorGroupItem;
		mBackColorSelGroupItem = _backColorSelGroupItem;
		mForeColorSelGroupItem = _foreColorSelGroupItem;
		mTextSize = _textSize;
	}
	
	/**
	 * Storing the index alone would change nothing on screen; notifyDataSetChanged makes the list
	 * call getView again for the rows it shows. Passing -1 removes the highlight.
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
		// Child views are looked up only for a newly inflated row and cached in its tag.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.bd_list_camereconti_item, null);			
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.mainLayout = (ViewGroup) convertView.findViewById(R.id.bd_menu_bill_camereconti_item_layout);
			viewHolder.txtIntestatario = (TextView) convertView.findViewById(R.id.bd_camere_item_conto_intest);
			viewHolder.txtTrattamento = (TextView) convertView.findViewById(R.id.bd_camere_item_conto_trat);							
			
			convertView.setTag(viewHolder);
		}
		
		CamereContiHotel selectedCamereContiHotel = camereContiHotel.get(position);
		// For a null item, the row comes back with whatever text and style it already had.
		if (selectedCamereContiHotel != null) {			
			ViewHolder holder = (ViewHolder)convertView.getTag();
			
			// Each branch resets every styled property, since a recycled row may come from a
			// selected or an unselected position.
			if(this.selectedPos == position)
			{
				//.bd_menu_bill_camereconti_item_layout
				holder.mainLayout.setBackgroundColor(mBackColorSelGroupItem);
				//.bd_camere_item_conto_intest
				holder.txtIntestatario.setTextColor(mForeColorSelGroupItem);
				// Text size is in sp: a base of 16 gives 21 sp on the selected row.
				holder.txtIntestatario.setTextSize(mTextSize+(float)5);
				holder.txtIntestatario.setTypeface(null, Typeface.BOLD);
				//.bd_camere_item_conto_trat
				holder.txtTrattamento.setTextColor(mForeColorSelGroupItem);
				holder.txtTrattamento.setTextSize(mTextSize+(float)5);
				holder.txtTrattamento.setTypeface(null, Typeface.BOLD);				
			}
			else 
			{
				//.bd_menu_bill_camereconti_item_layout
				holder.mainLayout.setBackgroundColor(mBackColorGroupItem);
				//.bd_camere_item_conto_intest
				holder.txtIntestatario.setTextColor(mForeColorGroupItem);
				holder.txtIntestatario.setTextSize(mTextSize);
				holder.txtIntestatario.setTypeface(null, Typeface.NORMAL);
				//.bd_camere_item_conto_trat
				holder.txtTrattamento.setTextColor(mForeColorGroupItem);
				holder.txtTrattamento.setTextSize(mTextSize);
				holder.txtTrattamento.setTypeface(null, Typeface.NORMAL);
			}
			
			//Intestatario
			holder.txtIntestatario.setText(selectedCamereContiHotel.getDescrIntestatario());
			
			// Trattamento
			holder.txtTrattamento.setText(selectedCamereContiHotel.getTrattamento());

		}		
				
		return convertView;
	}
	
	/**
	 * Holds the views found at inflation so that recycled rows do not search the hierarchy again.
	 */
	static class ViewHolder {					
		private ViewGroup mainLayout;
		private TextView txtIntestatario;
		private TextView txtTrattamento;
		
	}

}
