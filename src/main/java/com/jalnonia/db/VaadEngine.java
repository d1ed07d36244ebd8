/*
 * Defines the storage contract a table container relies on. It covers reading and writing fields
 * of opaque backend entity objects, and inserting, updating and deleting rows inside a transaction
 * carried in AETransactionData that the final commit and rollback calls end. It also covers paged
 * selection with filters and sorts, id allocation, and flags saying what the backend supports.
 */
package com.jalnonia.db;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public interface VaadEngine extends Serializable {
	boolean vdIsTimeStampSupported();
	Object vdGetTimeStamp(Object entity);
	Object vdGetFieldValue(Object entity, String fieldName, int fieldNo);
	void vdSetFieldValue(Object entity, String fieldName, int fieldNo, Object value) throws Exception;
	
	long vvdGetPrimaryId(Object Entity, String RealTableName, int formNr);

	void FinalTransactionCommit(AETransactionData transdata) throws Exception ;
	void FinalTransactionRollback(AETransactionData transaction) throws Exception ;
	
	void InsertUpdateRow(String tblname,String tblname_base, AERawItem item, AETransactionData dat, boolean finalCommit) throws Exception;
	void vDeleteRowById(String tblname, String tblname_base, long keyId, AETransactionData transdata, boolean finalCommit, String primaryKey) throws Exception;
	
	List<Object> SelectRowsGeneral(String tblname,String tblname_base, int AppEngineRowLimit, int AppEngineRowOffset, ArrayList<AEFilter> aeFilter, ArrayList<AESort> aeSort) throws Exception;
	List<Object> SelectRows(String tblname,String tblname_base, int AppEngineRowLimit, int AppEngineRowOffset, ArrayList<AEFilter> aeFilter, ArrayList<AESort> aeSort) throws Exception;
	void allocateNewId(AERawItem item, String realTableName) throws Exception;
	
	boolean isNewItemHasDummyId(); //flag telling whether new items get a dummy id
	boolean isCommitNeededRefresh(); //flag telling whether the container needs a refresh after commit
	boolean isBaseTableSeparationSupported();
	boolean isAEFilterAndSorterSupported();
}
