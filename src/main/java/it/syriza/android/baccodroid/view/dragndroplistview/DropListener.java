package it.syriza.android.baccodroid.view.dragndroplistview;

/**
 * Told when a list row is dragged from one position and dropped at another.
 */
public interface DropListener {
	void onDrop(int from, int to);
}
