/*
 * Turns each CamereContiHotel entry into a list row that shows the values of getNumeroCamera,
 * getDescrIntestatario and getTavolo, and highlights one chosen row. The constructor fixes the
 * normal and selected colours, the base text size and whether the table column is shown. getView
 * inflates a row only when none is recycled and stores its child views in a ViewHolder tag. On
 * every call it restyles and refills that row. setSelectedPosition stores the highlighted index
 * and asks the list to redraw, so getView runs again and compares each position against it.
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

public class CamereContiAnteprimaTypeBaseAdapter extends ArrayAdapter<CamereContiHotel> {	

	private LayoutInflater mInflater;	
	private List<CamereContiHotel> camereContiAnteprimaHotel;
	private int mBackColorGroupItem;
	private int mForeColorGroupItem;
	private int mBackColorSelGroupItem;
	private int mForeColorSelGroupItem;
	private int mTextSize;
	/**
	 * When true, getView makes the table TextView visible on each row it inflates; when false, the
	 * layout's own visibility for that view is kept.
	 */
	private boolean mViewTableColumn = false;
	
	/**
	 * List positions start at 0, so -1 matches no row and nothing is highlighted until
	 * setSelectedPosition is called.
	 */
	private int selectedPos = -1;	

	public CamereContiAnteprimaTypeBaseAdapter(Activity _activity, List<CamereContiHotel> _camereContiAnteprimaHotel, int _backColorGroupItem
			, int _foreColorGroupItem, int _backColorSelGroupItem, int _foreColorSelGroupItem, int _textSize, boolean _viewTableColumn)
	{
		// getView is overridden and inflates its own layout, so it never uses the resource id
		// given to ArrayAdapter here.
		super(_activity, 0, _camereContiAnteprimaHotel);		
		mInflater = _activity.getLayoutInflater();
		// getView reads items from this list reference directly rather than through getItem.
		camereContiAnteprimaHotel = _camereContiAnteprimaHotel;
		mBackColorGroupItem = _backColorGroupItem;
		mForeColorGroupItem = _foreColorGroupItem;
		mBackColorSelGroupItem = _backColorSelGroupItem;
		mForeColorSelGroupItem = _foreColorSelGroupItem;
		mTextSize = _textSize;
		mViewTableColumn = _viewTableColumn;
	}
	
	/**
	 * Any int is accepted, and -1 clears the highlight; notifyDataSetChanged redraws the visible
	 * rows, which removes the old highlight and applies the new one.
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
		// Only a new row is inflated and searched for its child views; a recycled row already
		// carries its ViewHolder in the tag.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.bd_list_camereconti_anteprima_item, null);			
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.mainLayout = (ViewGroup) convertView.findViewById(R.id.bd_camereconti_anteprima_item_layout);
			viewHolder.txtCamera = (TextView) convertView.findViewById(R.id.bd_camereconti_anteprima_item_camera);
			viewHolder.txtTable = (TextView) convertView.findViewById(R.id.bd_camereconti_anteprima_item_tavolo);	
			
			// Visibility is set only when the row is inflated, because mViewTableColumn cannot
			// change after construction.
			if (mViewTableColumn)	
				viewHolder.txtTable.setVisibility(View.VISIBLE);
			
			viewHolder.txtDescIntestatario = (TextView) convertView.findViewById(R.id.bd_camereconti_anteprima_item_descintestatario);						
			
			convertView.setTag(viewHolder);
		}		
		
		CamereContiHotel selectedCamereContiHotel = camereContiAnteprimaHotel.get(position);
		// If the list holds null at this position, the row is returned without being restyled or
		// refilled.
		if (selectedCamereContiHotel != null) {			
			ViewHolder holder = (ViewHolder)convertView.getTag();
			
			// Both branches set colour, size and typeface on every view, because convertView may
			// be a recycled row last styled for the other state.
			if(this.selectedPos == position) {
				//.bd_camereconti_anteprima_item_layout
				holder.mainLayout.setBackgroundColor(mBackColorSelGroupItem);
				//.bd_camereconti_anteprima_item_camera
				holder.txtCamera.setTextColor(mForeColorSelGroupItem);
				// setTextSize(float) works in scaled pixels, so a selected row is 5 sp larger:
				// with mTextSize 14 its text is drawn at 19 sp.
				holder.txtCamera.setTextSize(mTextSize+(float)5);
				holder.txtCamera.setTypeface(null, Typeface.BOLD);
				//.bd_camereconti_anteprima_item_descintestatario
				holder.txtDescIntestatario.setTextColor(mForeColorSelGroupItem);
				holder.txtDescIntestatario.setTextSize(mTextSize+(float)5);
				holder.txtDescIntestatario.setTypeface(null, Typeface.BOLD);
				//.bd_camereconti_anteprima_item_tavolo 
				holder.txtTable.setTextColor(mForeColorSelGroupItem);
				holder.txtTable.setTextSize(mTextSize+(float)5);
				holder.txtTable.setTypeface(null, Typeface.BOLD);
			}
			else {
				//.bd_camereconti_anteprima_item_layout
				holder.mainLayout.setBackgroundColor(mBackColorGroupItem);
				//.bd_camereconti_anteprima_item_camera
				holder.txtCamera.setTextColor(mForeColorGroupItem);
				holder.txtCamera.setTextSize(mTextSize);
				holder.txtCamera.setTypeface(null, Typeface.NORMAL);
				//.bd_camereconti_anteprima_item_descintestatario
				holder.txtDescIntestatario.setTextColor(mForeColorGroupItem);
				holder.txtDescIntestatario.setTextSize(mTextSize);
				holder.txtDescIntestatario.setTypeface(null, Typeface.NORMAL);
				//.bd_camereconti_anteprima_item_tavolo 
				holder.txtTable.setTextColor(mForeColorGroupItem);
				holder.txtTable.setTextSize(mTextSize);
				holder.txtTable.setTypeface(null, Typeface.NORMAL);
			}
			
			//Camera
			holder.txtCamera.setText(selectedCamereContiHotel.getNumeroCamera());			
			//Intestatario
			holder.txtDescIntestatario.setText(selectedCamereContiHotel.getDescrIntestatario());
			
			// Tavolo
			holder.txtTable.setText(selectedCamereContiHotel.getTavolo());

		}				
		return convertView;
	}
	
	/**
	 * Holds the child views found once when a row is inflated; the row keeps it through setTag so
	 * that later getView calls can skip findViewById.
	 */
	static class ViewHolder {					
		private ViewGroup mainLayout;
		private TextView txtCamera;
		private TextView txtDescIntestatario;
		private TextView txtTable;
	}

}
