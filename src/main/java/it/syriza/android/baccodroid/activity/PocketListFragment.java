/*
 * Shows the pocket bars stored in the database as a drag-sort list and, when a row is clicked,
 * loads that pocket bar's menu groups into the MenuListFragment of the host MenuBillActivity.
 * loadListPocketBar fills the list and chooses a starting row: the current ID, else the last used
 * pocket bar, else the profile default. It then fires a click on that row, so the menu fragment is
 * filled at once. currentPocketBarID and GlobalSupport.gLastPocketBarUtilizzato hold the choice,
 * and loadListPocketBar reads them back whenever the view is rebuilt.
 */
package it.syriza.android.baccodroid.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.adapter.BaccoDBAdapter;
import it.syriza.android.baccodroid.adapter.PocketBarBaseAdapter;
import it.syriza.android.baccodroid.dbclass.Group;
import it.syriza.android.baccodroid.dbclass.PocketBarList;
import it.syriza.android.baccodroid.post.OrderItem;
import it.syriza.android.baccodroid.shared.DevicePreferencies;
import it.syriza.android.baccodroid.shared.GlobalSupport;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class PocketListFragment extends Fragment
	{

		private DragSortListView mOrderListView;
		
		
		private List<PocketBarList> groupsPocketBarList;
		
		/**
		 * Zero means no pocket bar chosen yet; both the click handler and loadListPocketBar branch
		 * on that value.
		 */
		int currentPocketBarID =  0;
		int currentPocketBarListPosition = 0;
		
		
		PocketBarBaseAdapter mPocketBarBaseAdapter;	
		
		//factory
		static PocketListFragment newInstance(int param)
		{
			Log.w("BaccoDroid", "BillListFragment newInstance()");
			PocketListFragment listFragment = new PocketListFragment();
			
			// Supply index input as an argument
			Bundle args = new Bundle();
			args.putInt("param", param);
			listFragment.setArguments(args);
			
			return listFragment;
		}

		@Override
		public void onAttach(Activity BillListFragmentactivity)
		{
			super.onAttach(BillListFragmentactivity);
		}

		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			Log.w("BaccoDroid", "PocketListFragment onCreate()");
			super.onCreate(savedInstanceState);
		}
		
		@Override
		public boolean onContextItemSelected(MenuItem item)
		{
            return super.onContextItemSelected(item);            	
		}
	    
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
			{
				Log.w("BaccoDroid", "PocketListFragment onCreateView()");
				View v = inflater.inflate(R.layout.bd_fragment_pocket_list, container, false);
				
				mOrderListView = (DragSortListView) v.findViewById(R.id.bd_fragment_bill_list_bill);
				
				// Empty placeholder until loadListPocketBar swaps in the database list; the click
				// handler indexes this list by row position.
				groupsPocketBarList = new ArrayList<PocketBarList>();

				mOrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{
						public void onItemClick(AdapterView<?> av, View v, int position, long id)
							{
							
								// While no pocket bar is chosen the row is not highlighted here;
								// for the first automatic click, loadListPocketBar highlights it
								// afterwards through setPocketBarSelectionPosition.
								if (currentPocketBarID != 0)
									{
										mPocketBarBaseAdapter.setSelectedPosition(position);										
										mOrderListView.setSelection(position);
									}

								// The host must be a MenuBillActivity, or these casts throw
								// ClassCastException; the menu fragment is found by the tag that
								// activity supplies.
								MenuListFragment mMenuListFragment = (MenuListFragment) ((MenuBillActivity) PocketListFragment.this.getActivity())
							            .getSupportFragmentManager().findFragmentByTag(((MenuBillActivity)PocketListFragment.this.getActivity()).getTagFragmentMenu());
								
								// The row position is used straight as an index, so the adapter
								// rows must stay in the same order as groupsPocketBarList.
								PocketBarList app_PocketBarList = groupsPocketBarList.get(position);								
								
								// A fresh database adapter is opened for each click and closed
								// before the groups are handed on.
								BaccoDBAdapter bdAdapter = new BaccoDBAdapter(PocketListFragment.this.getActivity().getApplicationContext(), DevicePreferencies.DemoMode);
							    bdAdapter.openForWrite();
						    
								List<Group> groups;
								
								// the first entry shows all groups
								if (position != 0)
									groups = bdAdapter.getGroupByPocketBar(app_PocketBarList.getID());
								else
									groups = bdAdapter.queryAllGroups();
								
								bdAdapter.close();

								// Row 0 still stores its own ID even though it loads all groups;
								// loadListPocketBar later maps this ID back to a row.
								currentPocketBarID = app_PocketBarList.getID();
								GlobalSupport.gLastPocketBarUtilizzato = currentPocketBarID;

								// The fragment is null until the host has added it under that tag;
								// the loaded groups are then dropped.
								if (mMenuListFragment != null)
									{
										mMenuListFragment.loadListGroupDataFromPocket(groups);
										mMenuListFragment.setListGroupDataFromPocket(groups);
									}
								
							}
					});
				
				mOrderListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
					{
						public void onItemSelected(AdapterView<?> av, View v, int position, long id) 
							{
							}
						
						
						public void onNothingSelected(AdapterView<?> arg0) 
							{
							}
					});				
				
				
				mOrderListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
					{
						@Override
					    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
					      {
					    }
					});
				
				loadListPocketBar();

				return v;
			}

		  
		/**
		 * The colours and font size come from the global device profile, so
		 * GlobalSupport.gDeviceProfileSettings must be set before the view is created.
		 */
		private void loadListPocketBar()
			{
				BaccoDBAdapter bdAdapter = new BaccoDBAdapter(this.getActivity().getApplicationContext(), DevicePreferencies.DemoMode);
			    bdAdapter.openForWrite();
				groupsPocketBarList = bdAdapter.queryAllPocketBar(true);
				bdAdapter.close();
				
				mPocketBarBaseAdapter = new PocketBarBaseAdapter(groupsPocketBarList,
						PocketListFragment.this.getActivity(), 
						DevicePreferencies.IsMultiLineItemListMenu, 
						GlobalSupport.gDeviceProfileSettings.getBackColorGroupItemList(), 
						GlobalSupport.gDeviceProfileSettings.getForeColorGroupItemList(), 
						GlobalSupport.gDeviceProfileSettings.getBackColorSelGroupItemList(), 
						GlobalSupport.gDeviceProfileSettings.getForeColorSelGroupItemList(), 
						GlobalSupport.gDeviceProfileSettings.getFontSizeGroupItemList(),
						GlobalSupport.gDeviceProfileSettings.getColoreSfondoPagineQuadriPocket(),
						GlobalSupport.gDeviceProfileSettings.getColoreTestoPagineQuadriPocket());

				
				mOrderListView.setAdapter(mPocketBarBaseAdapter);


				// tmpPos stays 0 (the first row) when there is no current ID, no last used pocket
				// bar (-1) and a profile default of 0. Example: current 0, last used -1 and
				// default 5 stored at index 3 give tmpPos 3, and last used becomes 5.
				int tmpPos = 0;
				
				// scelto di default
				if (groupsPocketBarList != null && groupsPocketBarList.size() > 0)
					{
						if (currentPocketBarID == 0)
							{
								if (GlobalSupport.gLastPocketBarUtilizzato == -1)
									{
										if (GlobalSupport.gDeviceProfileSettings.getPocketBarDefault() != 0)
											{
												tmpPos = getPositionPocketBarDaSel(GlobalSupport.gDeviceProfileSettings.getPocketBarDefault());
												GlobalSupport.gLastPocketBarUtilizzato = GlobalSupport.gDeviceProfileSettings.getPocketBarDefault();
											}
									}
								else
									{
										tmpPos = getPositionPocketBarDaSel(GlobalSupport.gLastPocketBarUtilizzato);
									}
							}
						else
							{
								tmpPos = getPositionPocketBarDaSel(currentPocketBarID);
							}
						
						// Runs the click listener above for tmpPos, which loads the groups and
						// records the ID. getView with null arguments builds a throwaway row just
						// to pass as the clicked view.
						mOrderListView.performItemClick(mOrderListView.getAdapter().getView(tmpPos, null, null), tmpPos, tmpPos);
						currentPocketBarID = groupsPocketBarList.get(tmpPos).getID();
						// The highlight is set here because the click above skipped it while
						// currentPocketBarID was still 0.
						setPocketBarSelectionPosition(tmpPos);
					}
					
				
			}
		
		
		/**
		 * Linear search by ID; an ID that is not found gives 0, so selection falls back to the
		 * first row.
		 */
		private int getPositionPocketBarDaSel(final int posObject) 
			{
				int selectedPosition = 0;
				
				for (int i = 0; i <= groupsPocketBarList.size()-1; i++)
					{
						if (groupsPocketBarList.get(i).getID() == posObject)
							{
								return i;
							}
					}
				return selectedPosition;
			}

		
		/**
		 * Does nothing before the adapter exists, so neither the stored position nor the highlight
		 * changes.
		 */
		private void setPocketBarSelectionPosition(int intPos)
			{
				if (mPocketBarBaseAdapter != null)
					{
						currentPocketBarListPosition = intPos;
						mPocketBarBaseAdapter.setSelectedPosition(intPos);
					}
			}


		
		/**
		 * Plain holder that pairs an OrderItem with its list position, both fixed at construction.
		 */
		class SelectedOrderItem
		{
			private OrderItem orderItem;
			private int position;
			
			SelectedOrderItem(OrderItem orderItem, int position)
				{
					this.orderItem = orderItem;
					this.position = position;
				}
			
			public OrderItem getOrderItem()
				{
					return orderItem;
				}
			
			public int getPosition() 
				{
					return position;
				}
		}	
		  
	}
