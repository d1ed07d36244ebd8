package com.jalnonia.db;

import com.vaadin.data.Container;

import java.util.HashSet;
import java.util.LinkedHashMap;

/**
 * A view over several table containers joined left to right; each view row holds every column of
 * every table side by side, followed by generated columns when present.
 */
public class AEViewContainer extends AETableContainer
{
private static final long serialVersionUID = 4106847914890977883L;
    public static final int VIEW_INNER_JOIN=0;
    public static final int VIEW_LEFT_OUTER_JOIN=1;

    public int containerNo;
    public int sourceNo;
    public int[] columnAmounts; // number of columns per table
    public int[] basePos; // position of the first column of each table in the combined column list
    public boolean hasGeneratedColumns;
    public AETableContainer[] tables;
    public int[] joinColumns; // Starting with the 2nd table: The column number of the field to be joined
    public int[] leftOuterJoin; // recorded for each join 1 = left join, 0 = inner join
    public int[] idColumnPos; // position of the id column of each table in the combined column list
    private LinkedHashMap<String,Integer> joinColumnsMap;
    private boolean[] readOnlyTables;
    private Object[] defaultObjectIds; // Ids to be picked up when nothing is passed as tableIds
    private boolean restrictRefreshInternal=false;

    private Container.ItemSetChangeListener containerListeners; // listen to modifications in subcontainers in order to refresh the view
	public AEViewContainer (AEViewDefinition definition) throws Exception
	{
		super (definition,false,null);
        containerNo=definition.containerNo;
        readOnlyTables=definition.readOnlyTables;
        sourceNo=definition.sourceNo;
        columnAmounts=definition.columnAmounts;
        hasGeneratedColumns=definition.hasGeneratedColumns;
        tables=definition.tables;
        joinColumns=definition.joinColumns;
        leftOuterJoin=definition.leftOuterJoin;
		generatedData=definition.generatedData;
        // Read-only tables default to id 0 in addItem, so no new row is created in them; writable
        // tables default to null, which means a new row is added.
        defaultObjectIds=new Object[containerNo];
        basePos=new int[containerNo];
        idColumnPos=new int[containerNo];
        int basis=0;
        for (int i=0; i<containerNo; i++) 
        {
            defaultObjectIds[i]=readOnlyTables[i]?new Integer(0):null;
            basePos[i]=basis;
            // Example: with tables of 3 and 4 columns whose id columns are 0 and 1, basePos is
            // {0,3} and idColumnPos is {0,4}.
            idColumnPos[i]=basis+tables[i].idColumn;
            basis+=columnAmounts[i];
        }
		addContainerFilter_NoRefresh(definition.whereFilters);
		if (definition.sortColumns!=null) sort_noRefresh(definition.sortColumns,definition.ascending);
        // Sized for two entries per join because both the left join column and the right table's
        // id column are stored.
        joinColumnsMap=new LinkedHashMap<String,Integer>(joinColumns.length*2);
        for (int i=0; i<joinColumns.length; i++) 
        {
            joinColumnsMap.put(columnNames[joinColumns[i]],new Integer(i)); // both the left join column and the right id column map to the same join
            joinColumnsMap.put(columnNames[tables[i+1].idColumn+basePos[i+1]],new Integer(i));
        }
        // Any item set change in a table triggers a rebuild of the view; the rebuild does nothing
        // while the view is modified or a refresh is in progress.
        containerListeners =new Container.ItemSetChangeListener()
        {
			private static final long serialVersionUID = 1L;
			public void containerItemSetChange (Container.ItemSetChangeEvent event)
            {
                try {subcontainersRefreshEvent();}
                catch (Exception e) {} // shall never happen
            }
        };
        // The same listener is registered on every table, so close must remove it from each of
        // them.
        for (int i=0; i<containerNo; i++) tables[i].addListener(containerListeners);
        refresh();
	}
	
    /**
     * Removing at a level deletes the matching rows from every table from 0 up to that level, so
     * all of those tables must be writable.
     */
    public boolean removeItem(Object itemId,int containerLevel) throws UnsupportedOperationException
	{
        for (int i=0; i<=containerLevel; i++) if (readOnlyTables[i]) return false;
		AERawItem item=(AERawItem)source.get(itemId); // source is the Collection of combined items
		if (item==null) return false;
        if (containerLevel>0)
        {
            int idcolno=idColumnPos[containerLevel];
            String idcolname=columnNames[idcolno];
            Object id=item.getColumnValue(idcolno);
            String baseidcolname=columnNames[idColumn];
            // Collects every view row sharing this level's id, because several left rows can join
            // to the same right row and all of them must go.
            HashSet<?> hset=getDistinctColumnValuesUnfiltered(baseidcolname,idcolname,id);
            for (Object iteId:hset)
            {
                AERawItem ite=(AERawItem)source.get(iteId);
                for (int i=0; i<=containerLevel; i++)
                {
                    Object subide=ite.getColumnValue(idColumnPos[i]);
                    // A null id can occur for a left outer join without a match; there is nothing
                    // to delete in that table.
                    if (subide!=null) tables[i].removeItemDirect(subide);
                }
                source.remove(ite);
                delsource.add(ite);
            }
        }
        else
        {
            // At level 0 only the view row is removed here; the row of the first table is deleted
            // in preCommitValidated.
            source.remove(item);
            delsource.add(item);
        }
        setModified(true);
		return true;
	}

	public boolean removeItem(Object itemId) throws UnsupportedOperationException
	{
		return removeItem(itemId,0);
	}
	
	private final void subcontainersRefreshEvent () throws Exception
	{ // a subcontainer changed: rebuild the view
		refreshInternal();
	}
	
    public AEViewContainer (String viewName, AETableContainer[] tables, boolean[] readOnlyTables,String[] joinLeftTableFields, int[] leftOuterJoin, Container.Filter[] whereFilters,String[] sortColumns,boolean[] ascending,LinkedHashMap<String,String> ColumnNameAliases,AEGeneratedColumn[] generatedColumns,AEGroupInfo[] groupBy) throws Exception
	{
        this (new AEViewDefinition(viewName,tables,readOnlyTables,joinLeftTableFields, leftOuterJoin,whereFilters,sortColumns,ascending,ColumnNameAliases,generatedColumns,groupBy));
	}
    
	public Object addItem () throws UnsupportedOperationException
	{
		return addItem(null,null,null);
	}
	
	private boolean copyValuesOfSubcontainer (Object[] values,int container,Object id)
	{
        // Returns false when the id is not found, leaving values unchanged; callers use this to
        // decide whether to create the row.
        AERawItem item=(AERawItem)tables[container].getItem(id);
        if (item==null) return false;
        int basis=basePos[container];
        int colamnt=columnAmounts[container];
        for (int i=0; i<colamnt; i++)  values[basis+i]=item.getColumnValue(i);
        if (container>0)
        {
            if (id instanceof AERawItem) id=((AERawItem)id).getPrimaryColumnValue(); // pick up always primary key
            // This keeps the left join column consistent with the joined row, which
            // refreshInternal relies on to find it again.
            values[joinColumns[container-1]]=id; // Convention: the join column holds the ID of the right table
        }
        return true;
    }

	private boolean setValuesOfSubcontainer (Object itemId,int container,Object id)
	{
        AERawItem item=(AERawItem)tables[container].getItem(id);
        if (item==null) return false;
        AERawItem dstItem=(AERawItem)getItem(itemId);
        if (dstItem==null) return false;
        int basis=basePos[container];
        int colamnt=columnAmounts[container];
        // Writes through the item so that the change is recorded as a modification.
        for (int i=0; i<colamnt; i++) dstItem.setPropertyOfItem(basis+i, item.getColumnValue(i)); // setPropertyOfItem is to be called instead of directly setting value to notify the modified set
        if (container>0)
        {
            if (id instanceof AERawItem) id=((AERawItem)id).getPrimaryColumnValue(); // pick up always primary key
            dstItem.setPropertyOfItem(joinColumns[container-1], id); // Convention: the join column holds the ID of the right table
        }
        return true;
    }

	public Object addItem (Object[] tableIds,String[] columns,Object[] values)
	{
		// tableIds: one id per table (null = add a new item to a writable table); columns/values: values to set in the new view item
		int n=columns==null?0:columns.length;
		int k=values==null?0:values.length;
		if (k!=n) throw new RuntimeException("AEViewContainer.addItem parameter values must be of the same dimension as columns");
		// The array is copied because zero ids are replaced below, and the caller's array or the
		// defaults must not change.
		if (tableIds==null) tableIds=defaultObjectIds.clone(); else tableIds=tableIds.clone(); // work on a copy
		if (tableIds.length!=containerNo) throw new RuntimeException("AEViewContainer.addItem parameter tableIds must have the dimension equal to the number of tables");
        Object data[]=new Object[columnAmount];
        int basis=0;
        // Take over the table defaults and replace zero ids by values from equal filters
        for (int i=0; i<containerNo; i++)
        {
            int nn=columnAmounts[i];
            for (int j=0; j<nn; j++) columnDefaults[basis+j]=tables[i].columnDefaults[j];
            // An id of 0 in a writable table asks for an id taken from an equality filter, first
            // on the join column, then on that table's primary key.
            if (i>0 && !readOnlyTables[i] && tableIds[i]!=null && (tableIds[i].equals(new Integer(0)) || tableIds[i].equals(new Long(0))))
            {
                // zero values can be replaced
                long code=(long)joinColumns[i-1];
                Object val=multiEqualMap.getValueByKey(code);
                if (val!=null) tableIds[i]=val;
                else
                {
                    code=(long)(basis+tables[i].getPrimaryColumnNo());
                    val=multiEqualMap.getValueByKey(code);
                    if (val!=null) tableIds[i]=val;
                }
            }
            basis+=nn;
        }
        // Defaults go in first, table values overwrite them, and explicit column values overwrite
        // both.
        for (int i=0; i<columnAmount; i++) data[i]=columnDefaults[i]; // Fills in the defaults
        // Copy values from the tables
        for (int i=0; i<containerNo; i++) 
        {
            if (tableIds[i]==null)
            {
                if (!readOnlyTables[i])
                {
                	// Any failure while creating a table row rolls back every writable table, so
                	// rows added earlier in this call are discarded too.
                	Object id=tables[i].addItem();
                	if (id==null)
                	{
                		try {rollback();}
                		catch (Exception e) {} // should not occur but who knows?
                		return null;
                	}
                	copyValuesOfSubcontainer(data,i,id);
                }
            }
            else
            {
                Object id=tableIds[i];
                // An unknown id in a writable table creates a row with that id, but only for
                // positive Integer or Long ids; other ids leave the defaults in place.
                if (!copyValuesOfSubcontainer(data,i,id) && !readOnlyTables[i])
                {
                    long idcode=0;
                    if (id instanceof Integer) idcode=((Integer)id).longValue();
                    else if (id instanceof Long) idcode=((Long)id).longValue();
                    if (idcode>0)
                    {
	                	Object Objectid=tables[i].addItem(id);
	                	if (Objectid==null)
	                	{
	                		try {rollback();}
	                		catch (Exception e) {} // should not occur but who knows?
	                		return null;
	                	}
                        copyValuesOfSubcontainer(data,i,id);
                    }
                }
            }
        }
		// Now fill in values overwriting if necessary (also defaults)
		for (int i=0; i<n; i++)
		{
			int colno=getColumnIndex(columns[i]);
			if (colno<0) throw new RuntimeException("AEViewContainer.addItem column "+columns[i]+" is not present in the container");
			Object v=values[i];
			// Joined items are stored by their primary key value, the same as in
			// copyValuesOfSubcontainer.
			if (v instanceof AERawItem) v=((AERawItem)v).getPrimaryColumnValue();
			data[colno]=v;
		}
		// Equality filter values are applied last so that the new row passes the view's own
		// filter.
		fillDataWithEqualContainerFilterValues(data);
		AERawItem item=new AERawItem(this,columnNames,data,columnTypes,true,primaryKey,generatedData);
		source.add(item);
		registerItemProperties(item);
		setModified(true);
		return item.getPrimaryColumnValue();
	}
    
    public void rollback () throws Exception
    {
        // Read-only tables are never rolled back; the flags are cleared before the rebuild so that
        // it is not skipped.
        for (int i=0; i<containerNo; i++) if (!readOnlyTables[i]) tables[i].rollback();
		delsource.clear();
		restrictRefreshInternal=false;
		modified=false;
        refreshInternal();
    }

    private boolean refreshInternal()
    {
        // A pending edit or a running refresh blocks the rebuild, so unsaved view rows are not
        // discarded.
        if (restrictRefreshInternal || modified) return false;
        source.clear();
        // Each row of the first table starts one candidate view row; the following tables are
        // looked up one after another through the join keys.
        int n=tables[0].size(); // view refresh: take all items of the left table and join the following tables to each of them
        Object[] data=new Object[columnAmount];
        for (int i=0; i<n; i++)
        {
            AERawItem main=(AERawItem)tables[0].getIdByIndex(i);
            int m=0,basis=0;
            boolean filter=true;
            while (m<containerNo)
            {
                int p=columnAmounts[m];
                if (main!=null) for (int j=0; j<p; j++) data[basis+j]=main.getColumnValue(j);
                else for (int j=0; j<p; j++) data[basis+j]=columnDefaults[basis+j];
                basis+=p;
                int mm=m++;
                if (m>=containerNo) continue;
                // Join the next table with the row of the previous table
                boolean isLeftOuter=leftOuterJoin[mm]==VIEW_LEFT_OUTER_JOIN;
                Object nxtKey=data[joinColumns[mm]];
                if (nxtKey==null) main=null;
                else main=(AERawItem)tables[m].getItem(nxtKey);
                // An inner join without a match drops the whole view row.
                if (main==null && !isLeftOuter)
                {
                    filter=false;
                    break;
                }
            }
            if (filter)
            {
                if (hasGeneratedColumns)
                {
                    // columnAmounts holds the generated-column count after the last table, at
                    // index containerNo.
                    int u=columnAmounts[containerNo];
                    for (int j=0; j<u; j++) data[basis+j]=columnDefaults[basis+j];
                }
                AERawItem item=new AERawItem(this,columnNames,data,columnTypes,false,primaryKey,generatedData);
                source.add(item);
                registerItemProperties(item);
            }
        }
        resortFilterCheck();
        fireContentsChange();
        return true;
    }
    
    public Object getIdAtLevel (Object itemId,int containerLevel)
    {
        if (containerLevel<0 || containerLevel>=containerNo) return null;
        // The returned id comes from the view row, so it reflects edits that have not been
        // committed.
        int colno=basePos[containerLevel]+tables[containerLevel].idColumn;
        AERawItem item=(AERawItem)source.get(itemId);
        return item.getColumnValue(colno);
    }

	public boolean refresh() throws Exception
	{
        if (modified) return false; // A modified view cannot be refreshed, otherwise data may be lost
        // Each table refresh fires the listener; the flag suppresses those rebuilds so the view is
        // rebuilt only once, below.
        restrictRefreshInternal=true;
        try {for (int i=0; i<containerNo; i++) tables[i].refresh();}
        finally {restrictRefreshInternal=false;}
        return refreshInternal();
	}

    public void validate() throws Exception
    {
        for (int i=0; i<containerNo; i++) tables[i].validate();
    }

	protected void preCommitValidated () throws Exception
	{
		super.validate();
		int n=delsource.size();
		if (n>0)
		{
			// Deleted view rows are removed from the first table only; deletes in deeper tables
			// already happened in removeItem.
			for (int i=0; i<n; i++) tables[0].removeItem(delsource.get(i));
			delsource.clear();
		}

        n=source.size();
		for (int i=0; i<n; i++)
		{
			AERawItem item=(AERawItem)source.get(i);
			if (item.isModified())
			{ // copy the modified values back to the writable tables
				if (!isValidItem(item)) throw new AEInvalidItemException ("Invalid item: "+item);
			    for (int j=0; j<containerNo; j++)
			    {
		              if (!readOnlyTables[j])
                      {
                           int idcolno=tables[j].idColumn;
                           int basis=basePos[j];
                           Object id=item.getColumnValue(idcolno+basis);
                           AERawItem dstId=(AERawItem)tables[j].getItem(id);
                           if (dstId==null) continue; // a left outer join without a match has no row to copy back to
                           int amnt=columnAmounts[j];
                           for (int k=0; k<amnt; k++)
                           {
                               // The id column is skipped so that the view cannot move a row to
                               // another key.
                               if (k==idcolno) continue; // the id column is never copied
                               Object val=item.getColumnValue(basis+k);
                               dstId.setPropertyOfItem(k, val);
                           }
                      }					
				}
			}
		}
	}
	
	public void commitTransaction (AETransactionData transdata) throws Exception
	{
		int cont=containerNo;
	    while (cont-- > 0) if (!readOnlyTables[cont]) tables[cont].commitTransaction(transdata);
		modified=false;
	    restrictRefreshInternal=false;
        refreshInternal();
        fireContentsChange();
	}

	public boolean setPropertiesOfItem(Object itemId,String columnName,Object value)
	{
		if (!super.setPropertiesOfItem(itemId, columnName, value)) return false;
        Integer joinno=joinColumnsMap.get(columnName);
        if (joinno!=null)
        {
            int joinnr=joinno.intValue();
            // Changing a join column or a right id reloads that right table's columns into the
            // view row; the left table is left unchanged.
            setValuesOfSubcontainer(itemId,joinnr+1,value); // do not change left one!!!
        }
        return true;
	}
	
	public void close ()
	{
		super.close();
        if (containerListeners!=null)
        {
            for (int i=0; i<containerNo; i++) tables[i].removeListener(containerListeners);
            containerListeners=null;
        }
	}
	
	public void showSourceDetailedInfo (int options)
	{
		super.showSourceDetailedInfo(options);
		// SHOW_INFO_SUBTABLES also prints each table container.
		if ((options & SHOW_INFO_SUBTABLES) !=0) for (int i=0; i<containerNo; i++)
		{
			System.out.println("Basic container "+i);
			tables[i].showSourceDetailedInfo(options);
		}
	}
}
