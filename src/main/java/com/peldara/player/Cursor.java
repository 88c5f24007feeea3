/*
 * In-memory cursor that copies every row of a JDBC ResultSet into a list of column-name maps when
 * it is built. Callers then move an index over those rows and read values by column name or by
 * position. The index starts at -1, so a move such as moveToFirst is needed before any getter.
 * Position getters map through the columns array to the same name keys. Only moveToPosition checks
 * its bounds; isAfterLast and isBeforeFirst report when the index has left the rows.
 */
package com.peldara.player;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cursor implementation
 */
public class Cursor {
	
	/** current record index */
	private int curIndex = -1;

	/** columns' names */
	private String[] columns = null;

	/** records */
	private List<Map<String, Object>> data = null;

	/**
	 * Reads the ResultSet to its end. An SQLException is passed to Trap.display and leaves columns
	 * and data only as far as they were filled.
	 */
	public Cursor(ResultSet rs) {

		try {

			// get columns' number and fill names
			int columnsCount = rs.getMetaData().getColumnCount();
			columns = new String[columnsCount];
			for (int i = 0; i < columns.length; i++) {
				columns[i] = rs.getMetaData().getColumnName(i + 1);
			}

			data = new ArrayList<Map<String, Object>>();

			// all data
			while (rs.next()) {
				Map<String, Object> row = new HashMap<String, Object>();
				// columns data
				for (int i = 0; i < columns.length; i++) {
					row.put(columns[i], rs.getObject(i + 1));
				}
				data.add(row);
			}

		} catch (SQLException e) {
			Trap.display(e);
		}

	}

	public void moveToFirst() {
		curIndex = 0;
	}

	public int getCount() {
		return data.size();
	}

	public boolean isAfterLast() {
		if (curIndex >= data.size()) {
			return true;
		}
		return false;
	}

	public boolean isBeforeFirst() {
		if (curIndex < 0) {
			return true;
		}
		return false;
	}
	
	public boolean isFirst() {
		if (curIndex == 0) {
			return true;
		}
		return false;
	}
	
	public boolean isLast() {
		if (curIndex == data.size() - 1) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the 0-based position in the columns array, which is the index the int-taking getters
	 * expect.
	 */
	public int getColumnIndexOrThrow(String colName) {
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].equals(colName)) {
				return i;
			}
		}
		throw new IllegalArgumentException("column '" + colName + "' does not exist");
	}

	/**
	 * SQL NULL reads as 0. An Integer is widened; any other value is cast to Long.
	 */
	public long getLong(int col) {
		Object value = data.get(curIndex).get(columns[col]);
		if(value == null) {
			return 0;
		}
		if(value instanceof Integer) {
			return ((Integer) value).longValue();
		} else {
			return (Long)value;
		}
	}

	public long getLong(String colName) {
		Object value = data.get(curIndex).get(colName);
		if(value == null) {
			return 0;
		}
		if(value instanceof Integer) {
			return ((Integer) value).longValue();
		} else {
			return (Long) value;
		}
	}

	public int getInt(int col) {
		return (Integer) data.get(curIndex).get(columns[col]);
	}

	public int getInt(String colName) {
		return (Integer) data.get(curIndex).get(colName);
	}
	
	/**
	 * Returns true only when the stored value is an Integer equal to 1. Null, other numbers and
	 * other types give false.
	 */
	public boolean getBoolean(String colName) {
		Object obj = data.get(curIndex).get(colName);
		if(obj instanceof Integer) {
			Integer val = (Integer) obj;
			if(val != null && val == 1) {
				return true;
			}
		}
		return false;
	}

	public String getString(int col) {
		return (String) data.get(curIndex).get(columns[col]);
	}

	public String getString(String colName) {			
		return (String) data.get(curIndex).get(colName);
	}

	public void close() {
		data = null;
	}

	/**
	 * With no rows the index becomes 0, equal to the count, so isAfterLast is true;
	 * getLastChapterDuration relies on this.
	 */
	public void moveToLast() {
		if (data.size() == 0) {
			curIndex = 0;
		} else {
			curIndex = data.size() - 1;
		}
	}

	public void moveToNext() {
		curIndex += 1;
	}

	/**
	 * Returns false and keeps the current index when the target lies outside 0 to count-1.
	 */
	public boolean moveToPosition(int curIndex) {
		if (curIndex >= data.size() || curIndex < 0) {
			return false;
		}
		this.curIndex = curIndex;
		return true;
	}

	public void moveToPrevious() {
		curIndex -= 1;
	}
}
