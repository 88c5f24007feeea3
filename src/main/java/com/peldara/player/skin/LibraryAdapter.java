/*
 * List model of library entries that can be sorted in place with a comparator.
 */
package com.peldara.player.skin;

import com.peldara.player.LibraryItem;
import com.peldara.player.LibraryItemComparator;

import java.util.Arrays;

import javax.swing.DefaultListModel;

public class LibraryAdapter extends DefaultListModel
{
    /**
     * Copies the elements into a typed array, sorts it, and writes each back with set, which
     * notifies listeners per index; every element must be a LibraryItem or the cast throws
     * ClassCastException.
     */
    public void sort(LibraryItemComparator libraryItemComparator)
    {
        Object[] data = toArray();

        LibraryItem[] arrayToSort = new LibraryItem[data.length];
        for (int i = 0; i < data.length; i++)
        {
            arrayToSort[i] = (LibraryItem) data[i];
        }

        Arrays.sort(arrayToSort, libraryItemComparator);

        for (int i = 0; i < arrayToSort.length; i++)
        {
            set(i, arrayToSort[i]);
        }
    }

    public void add(LibraryItem libraryItem)
    {
        addElement(libraryItem);
    }

}
