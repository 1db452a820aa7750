/*
 * Sorts rooms by ascending order index. Integer.compare avoids the overflow that a subtraction
 * would hit, for example when comparing Integer.MIN_VALUE with 1.
 */
package com.telvovel.qutigerlink.utils;

import com.telvovel.qutigerlink.entity.PlaceEntity;

import java.util.Comparator;

/**
 * Orders rooms by their order index, ascending.
 */
public class PlaceComparator implements Comparator<PlaceEntity> {

    @Override
    public int compare(PlaceEntity o1, PlaceEntity o2) {
        return Integer.compare(o1.getOrder_index(), o2.getOrder_index());
    }
}
