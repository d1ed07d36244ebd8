/*
 * Stores table rows as App Engine datastore entities: each logical table is a parent key of kind
 * SimpleTable named after the table, and rows are child entities whose kind is the base table
 * name. Writes and deletes run in a datastore transaction that is either standalone or kept in an
 * AETransactionData, so several calls share it until FinalTransactionCommit or
 * FinalTransactionRollback ends it. New row ids come from a per-table counter entity, and the set
 * of counter entities doubles as the list of known tables that SelectRowsGeneral reads across.
 * Each written row gets a millisecond timestamp property.
 */
package com.jalnonia.db.appengine;

import com.google.appengine.api.datastore.DatastoreService;
import com.google.appengine.api.datastore.DatastoreServiceFactory;
import com.google.appengine.api.datastore.Entity;
import com.google.appengine.api.datastore.EntityNotFoundException;
import com.google.appengine.api.datastore.FetchOptions;
import com.google.appengine.api.datastore.Key;
import com.google.appengine.api.datastore.KeyFactory;
import com.google.appengine.api.datastore.PreparedQuery;
import com.google.appengine.api.datastore.Query;
import com.google.appengine.api.datastore.Transaction;
import com.jalnonia.db.AEFilter;
import com.jalnonia.db.AERawItem;
import com.jalnonia.db.AESort;
import com.jalnonia.db.AETransactionData;
import com.jalnonia.db.AEVaadTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;

public class GAEVaadEngine extends AEVaadTable {

	private static final long serialVersionUID = -8863823906628914860L;

	/**
	 * Increments the counter entity of kind Table_Sequencer_Id named after the table: a stored 41
	 * becomes 42 and 42 is returned, while a missing counter is created at 1 and 1 is returned.
	 * Only ConcurrentModificationException is retried, up to 300 attempts; any other error ends
	 * the loop, and the last caught exception is thrown.
	 */
	private long GetSequentialId (String tblname) throws Exception {
	
		
		Exception res=null;
		DatastoreService datastore = DatastoreServiceFactory.getDatastoreService();
		
		// retry on concurrent modification, give up at once on any other error
		for (int i=0; i<300; i++) {
		
			Transaction txn=datastore.beginTransaction();
			try {
				long proxyId=1;
						
				Key key=KeyFactory.createKey("Table_Sequencer_Id", tblname);
				
				try {
					Entity theId = datastore.get(key);
					proxyId=(Long) theId.getProperty("id") + 1;
					theId.setProperty("id", proxyId);
					datastore.put(theId);
				} catch (EntityNotFoundException e) {
					Entity newId = new Entity("Table_Sequencer_Id",tblname);
					newId.setProperty("id", 1);
					datastore.put(newId);
				}
				
				txn.commit();
				return proxyId;
				
			} catch (ConcurrentModificationException e2) {
				res=e2;
				
			} catch (Exception e3) {
				res=e3;
				// Pushes the index past the 300-attempt limit so the loop exits and the error is
				// rethrown.
				i=2000;
			} finally {
				// Runs after every attempt, so a transaction left open by a failed attempt is
				// rolled back before the next attempt begins.
				if  (txn.isActive()){
				    txn.rollback();
				}
			}
		}
		
		if  (res!=null) throw res;
		
		throw new Exception("App Engine throwable error");
		
	}
	
	@Override
	public void vDeleteRowById(String tblname, String tblname_base, long keyId, AETransactionData transdata, boolean finalCommit, String primaryKey) throws Exception {
		
		Transaction txn;
		DatastoreService datastore;
		
		Exception err=null;
		
		// Reuses the shared transaction only when both its datastore and txn are set; otherwise a
		// new one is started and stored in transdata so later calls join it.
		if (transdata!=null) {
			if (transdata.datastore!=null && transdata.txn !=null) {
				datastore = transdata.datastore;
				txn=transdata.txn; 	//reuse existing transaction
			}else{ //get new data 
			    datastore = DatastoreServiceFactory.getDatastoreService();
			    txn=datastore.beginTransaction();
			    transdata.datastore=datastore;
			    transdata.txn=txn; //set new
			}
		}else{
			datastore = DatastoreServiceFactory.getDatastoreService();
			txn=datastore.beginTransaction();
		}
		
		// The row key is the numeric id under the table's SimpleTable parent key, the same parent
		// that InsertUpdateRow writes under and SelectRows queries.
		Key key=KeyFactory.createKey("SimpleTable", tblname);
		
		try {
			Key itemkey = KeyFactory.createKey(key, tblname_base, keyId);
			datastore.delete(txn,itemkey);
			
			// With finalCommit false the deletion stays pending in the open transaction until
			// FinalTransactionCommit or FinalTransactionRollback.
			if (finalCommit) {
				txn.commit();
				if (transdata!=null && transdata.txn !=null) {
					transdata.txn=null; //transaction finished
				}
			}
		
		} catch (Exception e2) {
			err=e2;
			// Forces the finally block to roll back, so a failed call ends the shared transaction
			// even when it was meant to stay open.
			finalCommit=true;
		} finally {
			try {
				if (finalCommit) {
					if 	(txn.isActive()) {
						txn.rollback();
						if (transdata!=null && transdata.txn !=null) {
							transdata.txn=null; 	//transaction finished
						}
					}
				} 
			} catch (Exception E3) {
					// A rollback failure is reported only when no earlier error exists, so the
					// original cause is the one thrown.
					if (err==null) err=E3;
			}
		}
		if (err!=null) throw err;
	}
	
	
	@Override
	public void InsertUpdateRow(String tblname,String tblname_base, AERawItem item, AETransactionData transdata, boolean finalCommit) throws Exception {

		Transaction txn;
		DatastoreService datastore;
		
		if (transdata!=null) {
			if (transdata.datastore!=null && transdata.txn !=null) {
				datastore = transdata.datastore;
				txn=transdata.txn; 	//reuse existing transaction
			}else{ //get new data 
			    datastore = DatastoreServiceFactory.getDatastoreService();
			    txn=datastore.beginTransaction();
			    transdata.datastore=datastore;
			    transdata.txn=txn; //set new
			}
		}else{
			datastore = DatastoreServiceFactory.getDatastoreService();
			txn=datastore.beginTransaction();
		}
		
		Exception err=null;
		
		Key key=KeyFactory.createKey("SimpleTable", tblname);
		
		try {
			// Building the entity with the same key as an existing row replaces that row on put,
			// so insert and update are one operation.
			Entity ite=new Entity(tblname_base, item.getIdKey(), key);
			item.copyPropertiesToEntity(ite, this);
			// The same time is written to the entity and passed to item.commit, so the item's
			// stamp matches the stored Time_Stamp.
			long commitTime=System.currentTimeMillis();
			ite.setProperty(GAEVaadEngine.TimeStampField, commitTime);
			datastore.put(ite);	
				
			if (finalCommit) {
				txn.commit();
				if (transdata!=null && transdata.txn !=null) {
					transdata.txn=null; //transaction finished
				}
			}
			
			// If item.commit throws after the datastore commit, the transaction is no longer
			// active, so nothing is rolled back but the exception still propagates.
			item.commit(commitTime);
		
		} catch (Exception e2) {
			err=e2;
			finalCommit=true;
		} finally {
			try {
				if (finalCommit) {
					if 	(txn.isActive()) {
						txn.rollback();
						if (transdata!=null && transdata.txn !=null) {
							transdata.txn=null; 	//transaction finished
						}
					}
				} 
			} catch (Exception E3) {
					if (err==null) err=E3;
			}
		}
		if (err!=null) throw err;
	}

	@Override
	public void FinalTransactionRollback(AETransactionData transaction) throws Exception {
		Exception err=null;
		
		// Does nothing when there is no open transaction; otherwise txn is cleared even if
		// rollback fails, so the next write starts a fresh transaction.
		if (transaction!=null && transaction.txn!=null) {
			try {
				
				if (transaction.txn.isActive()) {
					transaction.txn.rollback();
				}
			} catch (Exception e3) {
			    err=e3;
			} finally {
				
				transaction.txn=null;
			}
			
			if (err!=null) throw err;
			
		}
		
	}

	
	@Override
	public void FinalTransactionCommit(AETransactionData transdata) throws Exception {
		Exception err=null;
							
		if (transdata!=null && transdata.txn !=null) {
			try {
				transdata.txn.commit();
			
			} catch (Exception E2) {
				err=E2;
			} finally {
				try {
					// A transaction still active here means commit did not finish; it is rolled
					// back, and if commit threw nothing an error is raised and caught below so the
					// caller still gets an exception.
					if (transdata.txn.isActive()) {
						transdata.txn.rollback();
						if (err==null) throw new Exception("AppEngine Transaction error");
					}
				} catch (Exception E3) {
						if (err==null) err=E3;
				} finally {
					// Always cleared, so later writes with this transdata begin a new transaction
					// whatever the outcome.
					transdata.txn=null; 	//to mark that transaction is already finished
				}
			}		
	
			if (err!=null) throw err;
		
		}
	}

	
	@Override
	public List<Object> SelectRows(
			String tblname, 
			String tblname_base, 
			int AppEngineRowLimit, 
			int AppEngineRowOffset, 
			ArrayList<AEFilter> aeFilter, 
			ArrayList<AESort> aeSort) throws Exception {
		
		DatastoreService datastore = DatastoreServiceFactory.getDatastoreService();
		
		Key key=KeyFactory.createKey("SimpleTable", tblname);
		// Ancestor query: only rows stored under this table's parent key are returned.
		Query q = new Query(tblname_base, key);
		
		int n=aeFilter==null?0:aeFilter.size();
		for(int i=0; i<n; i++) {
			AEFilter filter = aeFilter.get(i);
			// Operators without a matching case keep EQUAL.
			Query.FilterOperator operator = Query.FilterOperator.EQUAL;
			switch(filter.getFilterOperator())
			{
			case EQUAL:
				operator=Query.FilterOperator.EQUAL;
				break;
			case GREATER_THAN:
				operator=Query.FilterOperator.GREATER_THAN;
				break;
			case GREATER_THAN_OR_EQUAL:
				operator=Query.FilterOperator.GREATER_THAN_OR_EQUAL;
				break;
			case IN:
				operator=Query.FilterOperator.IN;
				break;
			case LESS_THAN:
				operator=Query.FilterOperator.LESS_THAN;
				break;
			case LESS_THAN_OR_EQUAL:
				operator=Query.FilterOperator.LESS_THAN_OR_EQUAL;
				break;
			case NOT_EQUAL:
				operator=Query.FilterOperator.NOT_EQUAL;
				break;
			default:
				break;
			}
			
			q.addFilter(filter.getColumnName(), operator, filter.getValue());
		}
		
		n = aeSort==null?0:aeSort.size();
		for (int i=0; i<n; i++) {
			AESort sorter = aeSort.get(i);
			Query.SortDirection direction = Query.SortDirection.ASCENDING;
			
			// Any direction other than DESCENDING sorts ascending.
			if (sorter.getSortDirection()==AESort.SortDirection.DESCENDING) {
				direction=Query.SortDirection.DESCENDING;
			}
			
			q.addSort(sorter.getColumnName(), direction);
		}
		
		PreparedQuery pq = datastore.prepare(q);
		// The datastore applies limit and offset to this one table's results.
		return (List) pq.asList(FetchOptions.Builder.withLimit(AppEngineRowLimit).offset(AppEngineRowOffset));
	}
	
	/**
	 * Lists table names from the counter entities, so only tables that have had an id allocated
	 * appear. Reads at most 10000 names and keeps those starting with the prefix, or all of them
	 * when the prefix is null or empty.
	 */
	public List<String> SelectTables(String tblname_start){
		DatastoreService datastore = DatastoreServiceFactory.getDatastoreService();
		
		Query q = new Query("Table_Sequencer_Id");
		PreparedQuery pq = datastore.prepare(q);
		List<Entity> data = pq.asList(FetchOptions.Builder.withLimit(10000));
				
		int n=data.size();
		ArrayList<String> dataNew = new ArrayList<String>(n);
		
		boolean fr = tblname_start==null || tblname_start.length()==0;
		
		for (int i=0; i<n; i++) {
			String s = data.get(i).getKey().getName();
			if (fr) {
				dataNew.add(s);
			}else{
				if (s.startsWith(tblname_start)) {
					dataNew.add(s);
				}
			}
		}
		
		return dataNew;
	}
	

	@Override
	public List<Object> SelectRowsGeneral(
			String tblname, 
			String tblname_base, 
			int AppEngineRowLimit, 
			int AppEngineRowOffset, 
			ArrayList<AEFilter> aeFilter, 
			ArrayList<AESort> aeSort) throws Exception {

		List<Object> generalEntity = new ArrayList<Object>();
		List<String> tableList = SelectTables(tblname); //select tables begin with tblName 
		// For prefix Orders, the tables Orders_1 and Orders_2 are both matched and queried in name
		// order.
		Collections.sort(tableList); //order by table name
		
		int n =  tableList.size();
		for (int i=0; i<n ; i++) {
			String realTblName = tableList.get(i);
			// Limit and offset apply per table, so a limit of 10 over three matching tables can
			// return up to 30 rows, and an offset of 5 skips five rows in each table.
			List<Object> tmpList = SelectRows(realTblName, tblname_base, AppEngineRowLimit, AppEngineRowOffset, aeFilter, aeSort);
			int k = tmpList.size();
			for (int j=0; j<k; j++) {
				generalEntity.add(tmpList.get(j));
			}
		}
		
		return generalEntity;
	}

	@Override
	public boolean vdIsTimeStampSupported() {
		return true;
	}

	@Override
	public Object vdGetTimeStamp(Object entity_context) {
		Entity entity = (Entity) entity_context;
		return entity.getProperty(GAEVaadEngine.TimeStampField);
	}

	@Override
	public Object vdGetFieldValue(Object entity_context,
			String AEColumnName, int column_nr) {
		Entity entity = (Entity) entity_context;
		// The column number is ignored; lookup is by property name only.
		return entity.getProperty(AEColumnName); 
	}

	@Override
	public void vdSetFieldValue(Object entity_context,
			String AEColumnName, int column_nr, Object val) throws Exception {
		Entity entity = (Entity) entity_context;
	    entity.setProperty(AEColumnName,val);
	}

	@Override
	public long vvdGetPrimaryId(Object entity_context, String realTableName,
			int NoField) {
		Entity entity = (Entity) entity_context;
		// Returns the key's numeric id; an entity keyed by name gives 0.
		return entity.getKey().getId();
	}

	@Override
	public void allocateNewId(AERawItem item, String realTableName) throws Exception {
		// Each real table name has its own counter, so the same id can appear in different tables.
		long id=GetSequentialId(realTableName);
		item.setPrimaryKey(id);
	}

	@Override
	public boolean isNewItemHasDummyId() {
		// allocateNewId already assigns a committed counter value, so no placeholder id is needed.
		return false; //always set real id
	}

	@Override
	public boolean isCommitNeededRefresh() {
		return false; //not needed
	}
	
	@Override
	public boolean isBaseTableSeparationSupported() {
		return true;
	}

	@Override
	public boolean isAEFilterAndSorterSupported() {
		return true;
	}
	
	/**
	 * Property name written by InsertUpdateRow and read by vdGetTimeStamp.
	 */
	public static final String TimeStampField = "Time_Stamp";


}
