package com.jalnonia.db.pojo;

import com.jalnonia.db.AEFilter;
import com.jalnonia.db.AERawItem;
import com.jalnonia.db.AESort;
import com.jalnonia.db.AETransactionData;
import com.jalnonia.db.AEVaadTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixes the capability flags for Pojo-backed tables: timestamps on, dummy ids for new items,
 * refresh after commit, no base-table separation and no AE filter or sort support.
 */
public abstract class PojoVaadTable extends AEVaadTable {
	// this class presents TableContainer for tables that are based on generic
	// Pojo type; subclasses must override DeleteRowById.

	private static final long serialVersionUID = 1L;
	
	@Override
	public void FinalTransactionCommit(AETransactionData transdata) throws Exception {
		//nothing to be added to default behavior
	}
	
	@Override
	public void FinalTransactionRollback(AETransactionData transdata) throws Exception {
		//nothing to be added to default behavior
	}

	/**
	 * Routes the general select straight to SelectRows with the same filter and sort lists.
	 */
	@Override
	public List<Object> SelectRowsGeneral(String tblname, String tblname_base,
			int startpos, int rowcount, ArrayList<AEFilter> filtered,
			ArrayList<AESort> orderby) throws Exception {
		return SelectRows(tblname, tblname_base, startpos, rowcount, filtered, orderby);
	}

	@Override
	public void allocateNewId(AERawItem rawItem, String tblname)
			throws Exception {
		//nothing to be added to default behavior
	}

	@Override
	public boolean vdIsTimeStampSupported() {
		return true;
	}

	@Override
	public boolean isNewItemHasDummyId() {
		return true;
	}

	@Override
	public boolean isCommitNeededRefresh() {
		return true;
	}

	/**
	 * The primaryKey column name is dropped; the row is deleted by the numeric keyId only.
	 */
	@Override
	public void vDeleteRowById(String tblname, String tblname_base, long keyId, 
			AETransactionData transdata, boolean finalCommit, String primaryKey) throws Exception {
		// delegates to the Pojo-specific DeleteRowById
        DeleteRowById(tblname, tblname_base, keyId, transdata, finalCommit);
	}

	@Override
	public boolean isBaseTableSeparationSupported() {
		return false;
	}

	@Override
	public boolean isAEFilterAndSorterSupported() {
		return false;
	}

	/**
	 * Column name and number are ignored; the id comes from the row object alone.
	 */
	@Override
	public long vvdGetPrimaryId(Object rowObject, String id_columnName, int id_columnNr) {
		return vdGetPrimaryId(rowObject);
	}

	/**
	 * Returns 0 unless a subclass reads the id from its Pojo.
	 */
	public long vdGetPrimaryId(Object rowObject) {
		return 0;
	}

	/**
	 * The default throws, so a delete on a subclass that does not override this always fails with
	 * an Exception.
	 */
	public void DeleteRowById(String tblname, String tblname_base, long keyId,
			AETransactionData transdata, boolean finalCommit) throws Exception {
		//must be overriden in proper Pojo VaadTable
		throw new Exception("DeleteRowById must be overriden in PojoVaadTable");
	}
	
}
