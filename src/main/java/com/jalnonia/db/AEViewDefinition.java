/*
 * Builds the column layout for a view that joins several table containers. It checks the
 * dimensions of the arguments, counts the columns of each table plus an optional trailing block of
 * generated columns, and fills the combined name, default and type arrays in table order. With one
 * table the names are copied through their aliases; with several, each name is prefixed by its
 * table name, and each join field is resolved to its index among the columns of the earlier
 * tables. addGeneratedColumns grows the counts afterwards, and clone gives a copy its own arrays.
 */
package com.jalnonia.db;

import com.vaadin.data.Container;

import java.util.LinkedHashMap;

public class AEViewDefinition extends AETableDefinition
{
private static final long serialVersionUID = -5081351804064194776L;

    public int containerNo; // Number of involved basic containers
    public int sourceNo; // sourceNo can be higher than containerNo if generated columns are collected
    public int columnAmount; // Global column amount = Table container columns + generated columns
    public int[] columnAmounts; // Number of columns per table
    public boolean hasGeneratedColumns;
    public AETableContainer[] tables; // The table containers grouped
    /**
     * Entry i belongs to table i+1, so three tables give two entries, and a single table gives an
     * empty array.
     */
    public int[] joinColumns; // Starting with the 2nd table: The column number of the field to be joined in the global field name list
    public int[] leftOuterJoin; // Left outer join to pairwise left match the previous table (Index is 1 less than containerNo) 0 = inner join
    public Container.Filter[] whereFilters; // the filters to apply for viewing the source records
    public String[] sortColumns;
    public boolean[] ascending; // sort direction per sort column
    public boolean[] readOnlyTables;
    public AEGroupInfo[] groupBy;
    public AEViewDefinition (String viewName, AETableContainer[] tables, boolean[] readOnlyTables,String[] joinLeftTableFields,int[] leftOuterJoin, Container.Filter[] whereFilters,String[] sortColumns,boolean[] ascending,LinkedHashMap<String,String> ColumnNameAliases,AEGeneratedColumn[] generatedColumns,AEGroupInfo[] groupBy) throws Exception
    {
        if (tables==null || tables.length==0) throw new Exception("Tables cannot be null or emtpy in view container");
        // containerNo sizes every per-table array below; joinColumns and leftOuterJoin always hold
        // one entry fewer.
        containerNo=tables.length;
        if (readOnlyTables==null) // all tables read-only by default
        {
            readOnlyTables=new boolean[containerNo];
            for (int i=0; i<containerNo; i++) readOnlyTables[i]=true;
        }
        else if (readOnlyTables.length!=containerNo) throw new java.lang.Exception("AEViewContainer "+viewName+" readOnlyTables parameter must have the same dimension as in tables");
        this.readOnlyTables=readOnlyTables;
        // With a single table no join is needed, so joinLeftTableFields may then be null.
        if (containerNo>1 && (joinLeftTableFields==null || joinLeftTableFields.length!=containerNo-1)) 
            throw new Exception ("joinLeftTableFields parameter dimension must be the table number minus 1");
        if (leftOuterJoin==null)
        {
            // With one table this creates a zero-length array, which the later loops simply skip.
            leftOuterJoin=new int[containerNo-1];
            for (int i=0; i<containerNo-1; i++) leftOuterJoin[i]=0; // inner always
        }
        else if (leftOuterJoin.length!=containerNo-1) throw new Exception ("leftOuterJoin parameter must be either null (assuming inner join always) or with the dimension equal to the table number minus 1");
        // Any non-null groupBy is rejected, even an empty array.
        if (groupBy!=null) throw new Exception ("Sorry, groupBy is not supported yet! Wait for new releases");
        this.tables=tables;
        this.leftOuterJoin=leftOuterJoin;
        this.whereFilters=whereFilters;
        this.sortColumns=sortColumns;
        this.ascending=ascending;
        this.groupBy=groupBy;
        hasGeneratedColumns=generatedColumns!=null && generatedColumns.length>0;
        sourceNo=containerNo;
        if (hasGeneratedColumns) sourceNo++;
        // Example: tables of 3 and 4 columns plus 2 generated columns give columnAmounts {3,4,2}
        // and columnAmount 9.
        columnAmounts=new int[sourceNo];
        columnAmount=0;
        for (int i=0; i<containerNo; i++) 
        {
            int k=tables[i].columnAmount;
            columnAmounts[i]=k;
            columnAmount+=k;
        }
        if (hasGeneratedColumns) 
        {
            int k=generatedColumns.length;
            columnAmounts[sourceNo-1]=k;
            columnAmount+=k;
        }
        tableName=viewName;
        columnDefaults=new Object[columnAmount];
        columnNames=new String[columnAmount];
        columnTypes=new Class[columnAmount];
        // basis tracks how many combined columns are filled so far; each table's block starts
        // there.
        joinColumns=new int[containerNo-1];
        int basis=0;
        if (containerNo==1) // Copy columns directly
        {
            String[] colNames=tables[0].columnNames;
            Object[] objDefs=tables[0].columnDefaults;
            Class[] types=tables[0].columnTypes;
            // The key is the first table's id column name, replaced by its alias when one exists;
            // no table prefix is added in this branch.
            primaryKeyColumn=colNames[tables[0].idColumn];
            String str=(ColumnNameAliases==null)?null:ColumnNameAliases.get(primaryKeyColumn);
            if (str!=null) primaryKeyColumn=str;
            int n=columnAmounts[0];
            for (int i=0; i<n; i++) 
            {
                str=colNames[i];
                String snew=(ColumnNameAliases==null)?str:ColumnNameAliases.get(str); 
                columnNames[i]=(snew==null)?str:snew;
                columnDefaults[i]=objDefs[i];
                columnTypes[i]=types[i];
            }
            basis=n;
        }
        else // find the joins as specified
        {
            // With several tables every name is prefixed, for example "Orders.id"; an alias for
            // the key, as for any column, names the bare column.
            primaryKeyColumn=tables[0].columnNames[tables[0].idColumn];
            String str=(ColumnNameAliases==null)?null:ColumnNameAliases.get(primaryKeyColumn);
            if (str!=null) primaryKeyColumn=str;
            // Example: an id column "id" aliased to "key" in table "Orders" becomes "Orders.key".
            primaryKeyColumn=tables[0].tableName+"."+primaryKeyColumn; // the key of the first table, prefixed with its table name
            for (int m=0; m<containerNo; m++) 
            {
                if (m>0) // skip 1st table in comparison
                {
                    int dmm=m-1;
                    joinColumns[dmm]=-1;
                    String nm=joinLeftTableFields[dmm];
                    if (nm==null) throw new Exception ("joinLeftTableFields parameter for view container cannot be null");
                    // Only columns already placed are searched, so a join field may name a column
                    // of any earlier table but not of this one or a later one. The names are
                    // already prefixed, so nm must include the table name, and if a name occurs
                    // twice the last match wins.
                    for (int i=0; i<basis; i++) 
                    {
                        if (nm.equals(columnNames[i])) joinColumns[dmm]=i;
                    }
                    if (joinColumns[dmm]<0) throw new Exception ("joinLeftTableFields parameter \""+nm+"\" does not match any column in previous table(s) (it must be in the form of TableName.ColumnName))");
                }
                String[] colNames=tables[m].columnNames;
                Object[] objDefs=tables[m].columnDefaults;
                Class[] types=tables[m].columnTypes;
                int n=columnAmounts[m];
                String prefix=tables[m].tableName+".";
                for (int i=0; i<n; i++) 
                {
                    str=colNames[i];
                    String snew=(ColumnNameAliases==null)?str:ColumnNameAliases.get(str); 
                    // Aliases are looked up by the bare column name, so a single alias entry
                    // renames that column in every table that has it.
                    columnNames[basis+i]=prefix+((snew==null)?str:snew);
                    columnDefaults[basis+i]=objDefs[i];
                    columnTypes[basis+i]=types[i];
                }
                basis+=n;
            }
        }
        // Generated columns are placed after all table columns, starting at basis, and their names
        // get neither a prefix nor an alias.
        if (hasGeneratedColumns)
        {
            int n=columnAmounts[sourceNo-1];
            generatedData=new AEGeneratedData[n];
            for (int i=0; i<n; i++)
            {
                columnNames[basis+i]=generatedColumns[i].columnName;
                columnDefaults[basis+i]=generatedColumns[i].defaultValue;
                columnTypes[basis+i]=generatedColumns[i].type;
                generatedData[i]=generatedColumns[i].generator;
            }
        }
    }
	
    /**
     * The superclass runs first. This method then changes only the counts: the first call creates
     * a new last slot in columnAmounts for the generated block, and later calls add to that slot.
     * A null or empty array leaves the counts unchanged.
     */
    public void addGeneratedColumns(AEGeneratedColumn[] generatedColumns)
    {
        super.addGeneratedColumns(generatedColumns);
        if (generatedColumns==null || generatedColumns.length==0) return;
        int addcolno=generatedColumns.length;
        if (!hasGeneratedColumns)
        {
            hasGeneratedColumns=true;
            sourceNo=containerNo+1;
    		int[] tmpColumnAmounts=new int[sourceNo];
    		for (int i=0; i<containerNo; i++) tmpColumnAmounts[i]=columnAmounts[i];
    		tmpColumnAmounts[containerNo]=addcolno;
    		columnAmounts=tmpColumnAmounts;
    		columnAmount+=addcolno;
        }
        else
        {
            columnAmount+=addcolno;
            columnAmounts[columnAmounts.length-1]+=addcolno;
        }
    }
    
    public Object clone()
    {
        // The array fields are cloned so the copy can be edited without touching this definition.
        // The tables array is a new array, but the containers in it are shared. columnAmounts is
        // cloned without a null check because the constructor always sets it.
        AEViewDefinition o=(AEViewDefinition)super.clone();
        o.columnAmounts=columnAmounts.clone();
        o.tables=tables.clone();
        if (joinColumns!=null) o.joinColumns=joinColumns.clone();
        if (leftOuterJoin!=null) o.leftOuterJoin=leftOuterJoin.clone();
        if (whereFilters!=null) o.whereFilters=whereFilters.clone();
        if (sortColumns!=null) o.sortColumns=sortColumns.clone();
        if (ascending!=null) o.ascending=ascending.clone();
        if (readOnlyTables!=null) o.readOnlyTables=readOnlyTables.clone();
        if (groupBy!=null) o.groupBy=groupBy.clone();
        return o;
    }
}
