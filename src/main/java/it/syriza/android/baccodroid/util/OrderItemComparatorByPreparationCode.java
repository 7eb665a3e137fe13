/*
 * Orders OrderItem objects by preparation note code, ascending. Items with equal codes are then
 * ordered by dispatching preparation note time from epoch, also ascending.
 */
package it.syriza.android.baccodroid.util;

import it.syriza.android.baccodroid.post.OrderItem;

import java.util.Comparator;

public class OrderItemComparatorByPreparationCode implements Comparator<OrderItem> {

    @Override
    public int compare(OrderItem orderItem1, OrderItem orderItem2) {
        return compareByPreparationCode(orderItem1, orderItem2);
    }

    private int compareByPreparationCode(OrderItem orderItem1, OrderItem orderItem2) {
        // A null item on either side compares as equal rather than throwing.
        if (orderItem1 == null)
            return 0;

        if (orderItem2 == null)
            return 0;

        if (orderItem1.getPreparationNoteCode() == orderItem2.getPreparationNoteCode()) {
            // Equal codes go to the time key, so two items with code 3 dispatched at times 100 and
            // 250 give -1.
            return compareByDispatchingPreparationNoteTime(orderItem1, orderItem2);
        }
        else {
            if (orderItem1.getPreparationNoteCode() < orderItem2.getPreparationNoteCode()) {
                return -1;
            }
            else {
                return 1;
            }
        }
    }

    private int compareByDispatchingPreparationNoteTime(OrderItem orderItem1, OrderItem orderItem2) {
        if (orderItem1 == null)
            return 0;

        if (orderItem2 == null)
            return 0;

        if (orderItem1.getDispatchingPreparationNoteTimeFromEpoch() == orderItem2.getDispatchingPreparationNoteTimeFromEpoch()) {
            // Items with equal code and equal time return 0, so a stable sort keeps their input
            // order.
            return 0;
        }
        else {
            if (orderItem1.getDispatchingPreparationNoteTimeFromEpoch() < orderItem2.getDispatchingPreparationNoteTimeFromEpoch()) {
                return -1;
            }
            else {
                return 1;
            }
        }
    }
}
