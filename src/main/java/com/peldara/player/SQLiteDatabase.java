/*
 * Builds SQL text from table, column and clause arguments and runs it as prepared statements on
 * one JDBC connection. query assembles a select statement and passes it to rawQuery, which binds
 * the arguments and wraps the result in a Cursor. insert and update build their column lists and
 * placeholders from the same ContentValues keys. delete passes its statement to the shared
 * executeUpdate helper. Statements are closed in finally blocks on every path.
 */
package com.peldara.player;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a JDBC Connection behind an Android-style API. SQLExceptions go to Trap.display and are
 * not thrown, so callers see null, 0 or -1 instead.
 */
public class SQLiteDatabase
{
	/**
	 * The only state; every method prepares its statements on this connection, and close ends it.
	 */
	private Connection conn;

	public SQLiteDatabase(Connection conn)
	{
		this.conn = conn;
	}

	public void close()
	{
		if (conn != null)
		{
			try
			{
				conn.close();
			} catch(SQLException e)
			{
				// The SQLException is not passed on here; only this fixed message is reported.
				Trap.display("Error closing SQLLite database connection.");
			}
		}
	}

	public void execSQL(String sql)
	{
		PreparedStatement ps = null;
		try
		{
			// No arguments are bound, so sql must be complete text with no placeholders.
			ps = conn.prepareStatement(sql);
			ps.execute();
		} catch(SQLException se)
		{
			Trap.display(se);
		} finally
		{
			if (ps != null)
			{
				try
				{
					ps.close();
				} catch(SQLException se)
				{
					Trap.display(se);
				}
			}
		}
	}

	public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit)
	{
		// With no columns no select list can be formed, so null is returned before any SQL runs.
		if (columns.length == 0)
			return null;

		// For example, columns {"_id", "name"}, table "book" and selection "name = ?" give "select
		// _id, name from book where name = ?".
		String q = "select " + columns[0];
		for (int i = 1; i < columns.length; i++)
			q += ", " + columns[i];
		q += " from " + table;
		if (selection != null)
			q += " where " + selection;
		if (orderBy != null)
			q += " order by " + orderBy;

		return rawQuery(q, selectionArgs);
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy)
	{
		return query(false, table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
	}

	public Cursor rawQuery(String sql, String[] selectionArgs)
	{
		PreparedStatement stm = null;
		ResultSet rs = null;
		Cursor cursor;
		try
		{
			stm = conn.prepareStatement(sql);
			if (selectionArgs != null && selectionArgs.length > 0)
				for (int i = 0; i < selectionArgs.length; i++)
				{
					// JDBC numbers placeholders from 1, so argument i binds to placeholder i + 1.
					stm.setObject(i + 1, selectionArgs[i]);
				}

			rs = stm.executeQuery();

			cursor = new Cursor(rs);
		} catch(SQLException se)
		{
			Trap.display(se);
			cursor = null;
		} finally
		{
			// The result set and statement are closed here right after the Cursor is built from
			// the result set, on success and on failure alike.
			if (rs != null)
			{
				try
				{
					rs.close();
				} catch(SQLException se)
				{
					Trap.display(se);
				}
			}

			if (stm != null)
			{
				try
				{
					stm.close();
				} catch(SQLException se)
				{
					Trap.display(se);
				}
			}
		}

		return cursor;
	}

	/**
	 * Columns and parameters come from the same keySet loop, so their order matches. For example,
	 * {name, size} gives "insert into t (name, size) values(?, ?)". Returns the generated key as
	 * an int, or -1 on error.
	 */
	public long insert(String table, String nullColumnHack, ContentValues values)
	{
		List<Object> params = new ArrayList<Object>();
		String q = "insert into " + table + " (";
		int s = values.keySet().size();
		int c = 0;
		for (String column : values.keySet())
		{
			q += column;
			// The separator goes after every column but the last, so keys {a, b, c} give "a, b,
			// c".
			if (c < s - 1)
				q += ", ";
			params.add(values.get(column));
			c++;
		}
		q += ") values(";
		s = params.size();
		for (int i = 0; i < s; i++)
		{
			q += "?";
			if (i < s - 1)
				q += ", ";
		}
		q += ")";

		PreparedStatement stm = null;
		try
		{
			stm = conn.prepareStatement(q);
			for (int i = 0; i < s; i++)
			{
				// A null value binds the nullColumnHack string in place of SQL NULL.
				if (params.get(i) == null)
					stm.setString(i + 1, nullColumnHack);
				else
					stm.setObject(i + 1, params.get(i));
			}
			stm.executeUpdate();

			ResultSet keys = stm.getGeneratedKeys();
			// Moves to the first generated-key row before reading; the int key is widened to long
			// on return.
			keys.next();
			try
			{
				return keys.getInt(1);
			} finally
			{
				keys.close();
			}
		} catch(SQLException se)
		{
			Trap.display(se);
		} finally
		{
			if (stm != null)
			{
				try
				{
					stm.close();
				} catch(SQLException se)
				{
					Trap.display(se);
				}
			}
		}

		return -1;
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs)
	{
		String q = "update " + table + " set ";
		int s = values.keySet().size();
		int c = 0;
		List<Object> valList = new ArrayList<Object>();
		for (String column : values.keySet())
		{
			valList.add(values.get(column));
			q += column + "= ?";
			if (c < s - 1)
				q += ", ";
			c++;
		}
		q += " where " + whereClause;

		PreparedStatement stm = null;
		try
		{
			stm = conn.prepareStatement(q);
			// c ends as the count of bound set values, so with two set values and one where
			// argument the bindings go to placeholders 1, 2 and 3.
			c = 0;
			for (int i = 0; i < valList.size(); i++)
			{
				stm.setObject(i + 1, valList.get(i));
				c = i + 1;
			}

			// The where arguments follow the parameters of the set values
			if (whereArgs != null)
			{
				for (int i = 0; i < whereArgs.length; i++)
				{
					stm.setObject(c + 1, whereArgs[i]);
					c++;
				}
			}

			// Returns the number of changed rows; the error path returns 0, which looks the same
			// as no matching row.
			return stm.executeUpdate();
		} catch(SQLException se)
		{
			Trap.display(se);
		} finally
		{
			if (stm != null)
			{
				try
				{
					stm.close();
				} catch(SQLException se)
				{
					Trap.display(se);
				}
			}
		}

		return 0;
	}

	public int delete(String table, String whereClause, String[] whereArgs)
	{
		// For example, whereClause "_id = ?" with arguments {"5"} binds "5" to that single
		// placeholder.
		String q = "delete from " + table + " where " + whereClause;

		return executeUpdate(q, whereArgs);
	}

	private int executeUpdate(String q, String[] whereArgs)
	{
		// Stays 0 if preparing or running fails, so a failure reads as no rows affected.
		int updated = 0;
		PreparedStatement stm = null;
		try
		{
			stm = conn.prepareStatement(q);
			if (whereArgs != null && whereArgs.length > 0)
				for (int i = 0; i < whereArgs.length; i++)
				{
					stm.setObject(i + 1, whereArgs[i]);
				}

			updated = stm.executeUpdate();
		} catch(SQLException se)
		{
			Trap.display(se);
		} finally
		{
			if (stm != null)
			{
				try
				{
					stm.close();
				} catch(SQLException se)
				{
					Trap.display(se);
				}
			}
		}

		return updated;
	}
}
