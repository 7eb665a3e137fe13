/*
 * Shows each FiscalDocument as a list row whose text comes from getDescription. getView inflates
 * bd_list_fiscal_document_item only when no recycled row is given, caches the TextView in a
 * ViewHolder tag, and sets the text on every call.
 */
package it.syriza.android.baccodroid.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.dbclass.FiscalDocument;

import java.util.List;

public class FiscalDocumentsBaseAdapter extends ArrayAdapter<FiscalDocument> {

	private LayoutInflater mInflater;
	private List<FiscalDocument> fiscalDocuments;

	public FiscalDocumentsBaseAdapter(Activity _activity, List<FiscalDocument> _fiscalDocuments)
	{
		// getView inflates its own layout, so the resource id 0 given to ArrayAdapter is not used
		// by it.
		super(_activity, 0, _fiscalDocuments);
		mInflater = _activity.getLayoutInflater();
		fiscalDocuments = _fiscalDocuments;		
	}
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		// A recycled row already holds its ViewHolder, so only new rows are inflated and searched.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.bd_list_fiscal_document_item, null);			
			ViewHolder viewHolder = new ViewHolder();			
			viewHolder.txtDescription = (TextView) convertView.findViewById(R.id.bd_fiscal_documente_item_text);			
			
			convertView.setTag(viewHolder);
		}
		
		FiscalDocument selectedFiscalDocument = fiscalDocuments.get(position);
		// If the list holds null at this position, the row is returned unchanged.
		if (selectedFiscalDocument != null) {			
			ViewHolder holder = (ViewHolder)convertView.getTag();							
			//Text
			holder.txtDescription.setText(selectedFiscalDocument.getDescription());	
		}		
				
		return convertView;
	}
	
	/**
	 * Keeps the row's views, attached through setTag, so that findViewById runs once per inflated
	 * row.
	 */
	static class ViewHolder {					
		private TextView txtDescription;
		private CheckBox chkBox;
	}

}
