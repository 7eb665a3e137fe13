package it.syriza.android.baccodroid.view.dragndroplistview;

/**
 * Told when a list row is removed.
 */
public interface RemoveListener {
	void onRemove(int which);
}
