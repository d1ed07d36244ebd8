/*
 * Holds the rows of one stored table in memory as AERawItem objects and serves them through
 * Vaadin's Container interfaces for indexed, ordered, filtered and sorted access. refresh reads
 * rows through the VaadEngine, merges them into source by primary key and drops rows the store no
 * longer returns. Additions, edits and removals set modified until commit writes the removed rows
 * in delsource and the changed rows back in a transaction, or rollback restores them. In-memory
 * filters and sort columns only change the sorted-filtered view of source, which refilter_resorter
 * recomputes before it fires an item set change event. An optional parent column ties the table to
 * one parent value through tableName_Alias and the store filter.
 */
package com.jalnonia.db;

import com.vaadin.data.Container;
import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.data.util.filter.UnsupportedFilterException;
import com.beltetro.core.LongElement;
import com.beltetro.core.UniVector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class AETableContainer implements Container,
Container.Indexed, Container.ItemSetChangeNotifier, 
Container.Ordered, Container.Filterable, Container.Sortable {

	private static final long serialVersionUID = -132324432590L;
	/**
	 * Checked by the constructor to contain only ASCII letters and digits and not to start with a
	 * digit; it is the base of tableName_Alias and appears in every error message.
	 */
	public String tableName;
	public String tableName_Alias; //If there is no concrete column (only AppEngine) - tableName; else tableName_00 where 00 - parent's id . Used for AppEngine
	/**
	 * Grows when generated columns are added; sortedColumns is resized to match, because each
	 * column can appear at most once as a sort key.
	 */
	public int columnAmount;
	/**
	 * Index of the primary key column, found by name in the constructor; it is never negative once
	 * construction succeeds.
	 */
	public int idColumn;
	/**
	 * A value of -1 means the table has no parent column, and the parent logic in refresh and
	 * addItem is skipped.
	 */
	public int parentColumn = -1;
	public String[] columnNames;
	/**
	 * Working copy of the defaults: the idColumn slot is overwritten with the id of each row being
	 * built, and the parentColumn slot holds the current parent value.
	 */
	public Object[] columnDefaults;
	public Class<?>[] columnTypes;
	
	/**
	 * close sets this to false, after which refresh returns true at once without reading the
	 * store.
	 */
	public boolean opened = true;
	
	/**
	 * Returned as it is by getContainerPropertyIds, so columns added later appear there too.
	 */
	protected ArrayList<String> columnNameCollection;
	protected ArrayList<String> sortedColumnNameCollection;
	/**
	 * Vaadin filters applied in memory; a row is in the filtered view only when every filter
	 * passes it.
	 */
	protected UniVector filters = new UniVector();
	protected LinkedList<ItemSetChangeListener> itemSetChangeListeners;
	/**
	 * While true, refresh reads nothing, so unsaved edits are not overwritten by store data;
	 * commit, rollback and refresh clear it.
	 */
	protected boolean modified = false;
	/**
	 * Set during the merge loop of refresh so that setModified fires no event per row; refresh
	 * fires a single event at its end instead.
	 */
	protected boolean restrictEventFire = false;
	protected String primaryKey;
	
	/**
	 * All loaded and added rows, including ones hidden by filters; it also maintains the
	 * sorted-filtered view that the Container methods read.
	 */
	protected UniVector source = new UniVector();
	/**
	 * Rows removed since the last commit; commit deletes them from the store and rollback puts
	 * them back into source.
	 */
	protected UniVector delsource = new UniVector(); //deleted elements
	/**
	 * Each entry is checked against every removed row by validateDeleteConstraints before a commit
	 * writes anything.
	 */
	protected UniVector deleteConstraints = new UniVector();
	/**
	 * Maps a column name to its index; getType reads it, and the generated-column methods use it
	 * to refuse names that already exist.
	 */
	protected LinkedHashMap<String,Integer> colNameMap = new LinkedHashMap<String,Integer>();

	/**
	 * Offset and limit passed to the engine on every read in refresh.
	 */
	protected int AppEngineRowOffset = 0;
	protected int AppEngineRowLimit = 10000;
	/**
	 * Each pool is cleared and refilled from all rows on every validation, so it holds no state
	 * between commits.
	 */
	protected ArrayList<AEUniqueIndexPool> uniqueIndexes = new ArrayList<AEUniqueIndexPool>();
	protected VaadEngine engine;
	/**
	 * The array is sized to the column count at construction. Each entry is a column index. An
	 * ascending column is stored as itself and a descending one as -1-index. Example: column 0
	 * descending is -1 and column 3 descending is -4, so index 0 keeps a distinct negative form.
	 */
	public int[] sortedColumns;
	/**
	 * Number of leading entries of sortedColumns in use; zero means the view is not sorted.
	 */
	public int sortedColumnAmount = 0;
	
	/**
	 * Conditions passed to the engine with each read; when the engine cannot apply them, refresh
	 * loads rows unfiltered and applies them in memory through generalFilterOut.
	 */
	protected ArrayList<AEFilter> aeFilter = new ArrayList<AEFilter>();
	protected ArrayList<AESort>   aeSort   = new ArrayList<AESort>();
	protected ArrayList<AEValidator> validators = new ArrayList<AEValidator>();
	/**
	 * A second container validated together with this one and committed inside commitTransaction;
	 * it is dropped after a successful commit and by rollback.
	 */
	protected AETableContainer commitDependant = null;
	protected boolean isPrimaryKeyLong = false; //if true primary key is long else it is int
//Base table building functions
	public AETableContainer(String tableName, String[] columnNames, Object[] oColumnDefaults, Class<?>[] columnTypes, boolean refreshImmediately, String primaryKeyColumn, String parentColumnName, VaadEngine engine) throws Exception {
		// Every check below throws a plain Exception before the container can be used, so a
		// constructed container always has matching column arrays and an Integer or Long key
		// column.
		this.engine = engine;
		this.tableName = tableName;
		if((tableName == null) || (tableName.length() == 0))
			throw new Exception("Empty table name");
		{
			// Example: "Orders2" passes, "2Orders" fails at position 0 as starting with a digit,
			// and "my_table" fails at position 2 because the underscore is neither a letter nor a
			// digit.
			int i, n = tableName.length(); //Check table name correctness
			char c;
			for(i = 0; i < n; i++) {
				c = tableName.charAt(i);
				if(((c < 'a') || (c > 'z')) && ((c < 'A') || (c > 'Z'))) {
					if((c >= '0') && (c <= '9')) {
						if(i == 0)
							throw new Exception("Table name cannot start with a digit: " + tableName);
					} else
						throw new Exception("Bad characters in table name \"" + tableName + "\" at position " + i);
				}
			}
		}
		// The alias starts as the plain table name; setTableParentNewValue later appends "_" and
		// the parent value.
		this.tableName_Alias = tableName;
		this.primaryKey = primaryKeyColumn;
		this.columnNames = columnNames;
		if(columnNames == null)
			throw new Exception("Column name array is null in table " + tableName);
		columnAmount = columnNames.length;
		if(columnAmount == 0)
			throw new Exception("Column name array in table " + tableName + " is of zero length");
		sortedColumns = new int[columnAmount];
		if(oColumnDefaults == null)
			throw new Exception("Column default array is null in table " + tableName);
		// Cloned because the container writes id and parent values into its own copy of the
		// defaults.
		columnDefaults = oColumnDefaults.clone();
		if(columnDefaults.length != columnAmount)
			throw new Exception("Column default array in table " + tableName + " has the length of " + columnDefaults.length + " but this length must be " + columnAmount);
		this.columnTypes = columnTypes;
		if(columnTypes == null)
			throw new Exception("Column type array is null in table " + tableName);
		if(columnTypes.length != columnAmount)
			throw new Exception("Column type array in table " + tableName + " has the length of " + columnTypes.length + " but this length must be " + columnAmount);
		int i;
		idColumn = -1;
		parentColumn = -1;
		if(primaryKey == null)
			throw new Exception("Primary key column name is null in table " + tableName);
		columnNameCollection = new ArrayList<String>();
		for(i = 0; i < columnAmount; i++) {
			if(columnTypes[i] == null)
				throw new Exception("Type of column " + i + " in table " + tableName + " is null");
			// If a name repeats, the last matching index sets idColumn and parentColumn and also
			// ends up in colNameMap, while getColumnIndex returns the first.
			if(columnNames[i].equals(primaryKey))
				idColumn = i;
			if((parentColumnName != null) && columnNames[i].equals(parentColumnName))
				parentColumn = i;
			columnNameCollection.add(columnNames[i]);
			colNameMap.put(columnNames[i], new Integer(i));
		}
		if(idColumn < 0)
			throw new Exception("Invalid primary key column name: " + primaryKey + " in table " + tableName);
		// Only Integer or Long keys are accepted; Long sets isPrimaryKeyLong, which makes addItem,
		// refresh and addCustomItem build ids as Long instead of Integer.
		Class<?> idtype = columnTypes[idColumn];
		if(idtype == Long.class)
			isPrimaryKeyLong = true;
		else if(idtype == Integer.class)
			;
		else
			throw new Exception("Type " + idtype.getCanonicalName() + " is not allowed for primary key (only Integer or Long is allowed): table " + tableName);
		// A table with a parent column but no parent value starts in general parent view with the
		// alias "name_". This call uses engine, so engine must not be null here.
		if(parentColumn >= 0)
			setTableParentNewValue(null, false);
		// Every column starts as sortable; the copy lets markColumnAsUnsortable shrink this list
		// without touching the property id list.
		sortedColumnNameCollection = (ArrayList<String>)columnNameCollection.clone();
		if(refreshImmediately)
			refresh();
	}

	public AETableContainer(String tableName, String[] columnNames, Object[] columnDefaults, Class<?>[] columnTypes, boolean refreshImmediately, String primaryKeyColumn, VaadEngine engine) throws Exception {
		this(tableName, columnNames, columnDefaults, columnTypes, refreshImmediately, primaryKeyColumn, null, engine);
	}

	AEGeneratedData[] generatedData;
	public AETableContainer(AETableDefinition definition, boolean refreshImmediately, VaadEngine engine) throws Exception {
		// Passes false so the first read happens only after generatedData is set, letting loaded
		// rows compute their generated columns.
		this(definition.tableName, definition.columnNames, definition.columnDefaults, definition.columnTypes, false, definition.primaryKeyColumn, definition.parentColumn, engine);
		this.generatedData = definition.generatedData;
		if(refreshImmediately)
			refresh();
	}

	/**
	 * Returns true when there are no unsaved additions, edits or removals.
	 */
	public boolean isCommitted() { //Boolean value means whether data in the container have been modified and not yet committed and saved
		return !modified;
	}

	public void removeAllUniqueIndexes() {
		uniqueIndexes.clear();
	}
	
	/**
	 * Names are resolved to column indexes once, here, and an unknown name throws; the index is
	 * only enforced when validate runs during commit.
	 */
	public void addUniqueIndex(String[] columns) {
		if((columns == null) || (columns.length == 0))
			throw new RuntimeException("AETableContainer.addUniqueIndex columns are empty");
		int n = columns.length;
		int cols[] = new int[n], i, r;
		for(i = 0; i < n; i++) {
			r = getColumnIndex(columns[i]);
			if(r < 0)
				throw new RuntimeException("AETableContainer.addUniqueIndex column name " + columns[i] + " is invalid");
			cols[i] = r;
		}
		uniqueIndexes.add(new AEUniqueIndexPool(cols));
	}
	
	/**
	 * Appends the new columns after the existing ones by building larger copies of the column
	 * arrays, then has every existing row compute its new values. Example: with 5 columns, 1 of
	 * them generated, adding 2 gives 7 columns and a generatedData of length 3 whose entries 1 and
	 * 2 are the new generators.
	 */
	public void addGeneratedColumns(AEGeneratedColumn[] generatedColumns) {
		if((generatedColumns == null) || (generatedColumns.length == 0))
			return;
		int n = generatedColumns.length, i, k;
		int oldColAmnt = columnNames.length;
		int newColAmnt = oldColAmnt + n;
		// Number of generators already present; the new ones are stored after them so generator
		// order follows column order.
		int o = (generatedData == null) ? 0 : generatedData.length;
		String[] tmpColumnNames = new String[newColAmnt];
		Object[] tmpColumnDefaults = new Object[newColAmnt];
		Class[] tmpColumnTypes = new Class[newColAmnt];
		AEGeneratedData[] tmpGeneratedData = new AEGeneratedData[o + n];
		for(i = 0; i < oldColAmnt; i++) {
			tmpColumnNames[i] = columnNames[i];
			tmpColumnDefaults[i] = columnDefaults[i];
			tmpColumnTypes[i] = columnTypes[i];
		}
		for(i = 0; i < o; i++)
			tmpGeneratedData[i] = generatedData[i];
		for(i = 0; i < n; i++) {
			String colName = generatedColumns[i].columnName;
			tmpColumnNames[oldColAmnt+i] = colName;
			columnNameCollection.add(colName);
			sortedColumnNameCollection.add(colName);
			tmpColumnDefaults[oldColAmnt+i] = generatedColumns[i].defaultValue;
			tmpColumnTypes[oldColAmnt+i] = generatedColumns[i].type;
			colNameMap.put(generatedColumns[i].columnName, new Integer(oldColAmnt+i));
			tmpGeneratedData[i + o] = generatedColumns[i].generator;
		}
		columnNames = tmpColumnNames;
		columnDefaults = tmpColumnDefaults;
		columnTypes = tmpColumnTypes;
		generatedData = tmpGeneratedData; 
		columnAmount += n;
		// The current sort keys are copied over unchanged; only the capacity grows.
		int[] tmpSortedColumns = new int[columnAmount]; //Every column can be a sort key
		for(i = 0; i < sortedColumnAmount; i++)
			tmpSortedColumns[i] = sortedColumns[i];
		sortedColumns = tmpSortedColumns;
		k = source.size();
		AERawItem item;
		for(i = 0; i < k; i++) {
			item = (AERawItem) source.get(i);
			item.updateGeneratedDataColumns();
		}
	}
	
	/**
	 * Adds nothing unless every name is new, and returns false at the first name already in
	 * colNameMap.
	 */
	public boolean addGeneratedDataChecked(AEGeneratedColumn[] generatedColumns) {
		int generatedColumnsAmount = generatedColumns.length;
		int i;
		String colname;
		for(i = 0; i < generatedColumnsAmount; i++) {
			colname = generatedColumns[i].columnName;
			if(colNameMap.get(colname) != null)
				return false;
		}
		addGeneratedColumns(generatedColumns);
		return true;
	}
	
	/**
	 * The formatter becomes the generator of a new String column whose default is the empty
	 * string; false means the name is taken.
	 */
	public boolean addGeneratedDataStringFormatter(String newColumnName, AEFieldFormatter formatter) {
		AEGeneratedColumn cols[] = new AEGeneratedColumn[1];
		cols[0] = new AEGeneratedColumn(newColumnName, String.class, "", formatter);
		return addGeneratedDataChecked(cols);
	}
	
	public boolean addStringGeneratedDataForColumn(String generatedColumnName, AEGeneratedData generator) {
		if(colNameMap.get(generatedColumnName) != null)
			return false;
		AEGeneratedColumn generatedColumn = new AEGeneratedColumn(generatedColumnName, String.class, "", generator);
		AEGeneratedColumn[] generatedColumns = new AEGeneratedColumn[1];
		generatedColumns[0] = generatedColumn;
		addGeneratedColumns(generatedColumns);
		return true;
	}
	
	/**
	 * Fails without adding anything when the base column is unknown or the new name is already in
	 * use.
	 */
	public boolean addStringListGeneratedDataForColumn(String baseColumnName, String generatedColumnName, LinkedHashMap<?,?> map) {
		Integer colIndex = colNameMap.get(baseColumnName);
		if(colIndex == null)
			return false;
		AEGeneratedData generator = new AEGeneratedListData(baseColumnName, map);
		return addStringGeneratedDataForColumn(generatedColumnName, generator);
	}
	
	public boolean addStringListGeneratedDataForColumn(String baseColumnName, String generatedColumnName, LinkedHashMap<?,?> map, AETranslation translation) {
		Integer colIndex = colNameMap.get(baseColumnName);
		if(colIndex == null)
			return false;
		AEGeneratedData generator = new AEGeneratedListData(baseColumnName, map, translation);
		return addStringGeneratedDataForColumn(generatedColumnName, generator);
	}
	
	/**
	 * Adds one writable String column, or two when a confirm column is named; both names must be
	 * new or nothing is added.
	 */
	public boolean addPasswordGeneratedDataForColumn(String passwordColumn, String passwordConfirmColumn) {
		int n = 1, i;
		if(colNameMap.get(passwordColumn) != null)
			return false;
		if(passwordConfirmColumn != null) {
			n = 2;
			if(colNameMap.get(passwordConfirmColumn) != null)
				return false;
		}
		AEGeneratedColumn[] generatedColumns = new AEGeneratedColumn[n];
		String colName;
		
		for(i = 0; i < n; i++) {
			colName = (i == 0) ? passwordColumn : passwordConfirmColumn;
			generatedColumns[i] = new AEGeneratedColumn(colName, String.class, "", new AEGeneratedWritable(""));
		}
		addGeneratedColumns(generatedColumns);
		return true;
	}
	
	/**
	 * Each pool is rebuilt from every row in source, hidden rows included. The first add that
	 * returns false means two rows share that index's values, and the message names both rows.
	 * Cost is one pass over the rows per index.
	 */
	private void validateUniqueIndexes() throws AEUniqueIndexViolationException {
		int n = uniqueIndexes.size(), i, j, m = source.size();
		AEUniqueIndexPool uipool;
		AERawItem item;
		for(i = 0; i < n; i++) {
			uipool = uniqueIndexes.get(i);
			uipool.clear();
			for(j = 0; j < m; j++) {
				item = (AERawItem) source.get(j);
				if(uipool.add(item) == false) {
					String info = uipool.getItemUniqueInfo(item);
					throw new AEUniqueIndexViolationException("Table " + tableName + " unique index violation: " + info + " and " + uipool.get(item).toString());
				}
			}
		}
	}

	/**
	 * Runs unique indexes first, then delete constraints, then the dependant container's own
	 * validate; the first failure throws and stops the rest.
	 */
	public void validate() throws Exception {
		validateUniqueIndexes();
		validateDeleteConstraints();
		if(commitDependant != null)
			commitDependant.validate();
	}
	
	/**
	 * An event fires only when the flag is being set, and not while refresh is merging rows.
	 */
	public void setModified(boolean modified) {
		this.modified = modified;
		if(modified && (restrictEventFire == false))
			fireContentsChange();
	}
	
	/**
	 * Treats null, an Integer or Long zero, and a row whose key is 0 all as having no id yet.
	 */
	public static boolean isZeroId(Object id) {
		if(id == null) return true;
		if((id instanceof Integer) && (((Integer)id).intValue() == 0)) return true;
		if((id instanceof Long) && (((Long)id).longValue() == 0)) return true;
		if((id instanceof AERawItem) && (((AERawItem)id).getIdKey() == 0)) return true;
		return false;
	}
	
	public int getPrimaryColumnNo() {
		return idColumn;
	}
	
	/**
	 * Builds the row from the current defaults, so it also takes the current parent value. A new
	 * row without an id asks the engine for one; if the engine leaves it at 0, the row gets the
	 * next negative temporary id. Returns null, without adding the row, when the allocated id is
	 * already in source.
	 */
	protected AERawItem addCustomItem(Object id, boolean isNew) throws Exception {
		columnDefaults[idColumn] = id;
		AERawItem item = new AERawItem(this, columnNames, columnDefaults, columnTypes, isNew, primaryKey, generatedData);
		if(isNew && isZeroId(id)) {
			engine.allocateNewId(item, engine.isBaseTableSeparationSupported() ? tableName_Alias : tableName);
			if(item.getIdKey() == 0)
				item.setPrimaryKey(--internalGeneratedId);
			if(source.indexOf(item) >= 0)
				return null;
		}
		source.add(item);
		return item;
	}
	
	/**
	 * data is indexed by column and must cover every column; the key and parent columns are
	 * skipped because addItem already set them.
	 */
	public Item addNewItem(Object[] data) {
		Object id = addItem();
		if(id ==  null)
			return null;
		AERawItem item = (AERawItem) source.get(id);
		int n = columnNames.length, i;
		if(item == null)
			return null;
		for(i = 0; i < n; i++) {
			if((i != idColumn) && (i != parentColumn))
				item.setPropertyOfItem(i, data[i]);
		}
		return item;
	}

	/**
	 * Columns are named in cols and matched to data by position; an unknown name throws after the
	 * new row has already been added.
	 */
	public Item addNewItem(String[] cols, Object[] data) {
		Object id = addItem();
		if(id ==  null)
			return null;
		AERawItem item = (AERawItem) source.get(id);
		int n = cols.length, i, k;
		if(item == null)
			return null;
		for(k = 0; k < n; k++) {
			i = getColumnIndex(cols[k]);
			if(i < 0) 
				throw new RuntimeException("Column " + cols[k] + " does not present in table " + tableName);
			if((i != idColumn) && (i != parentColumn))
				item.setPropertyOfItem(i, data[k]);
		}
		return item;
	}

	/**
	 * Accepts a row, a numeric String, an Integer or a Long as the key; any other type leaves the
	 * key at -1 and throws, as does any key of zero or less. Returns null when the id is already
	 * present or creation fails, and throws in general parent view.
	 */
	public Item addItem(Object itemId) throws UnsupportedOperationException {
		if((parentColumn < 0) || (generalParentView == false)) {
			Object id;
			long lvalue = -1;
			
			if(itemId instanceof AERawItem)
				lvalue = ((AERawItem)itemId).getIdKey();
			else if(itemId instanceof String)
				lvalue = Long.parseLong((String)itemId);
			else if(itemId instanceof Integer)
				lvalue = ((Integer)itemId).longValue();
			else if(itemId instanceof Long)
				lvalue = ((Long)itemId).longValue();
			if(lvalue <= 0)
				throw new UnsupportedOperationException("Primary key " + itemId + " is not supported");
			if(isPrimaryKeyLong)
				id = new Long(lvalue);
			else
				id = new Integer((int)lvalue);
			if(source.indexOf(id) >= 0)
				return null;
			AERawItem item = null;
			try {
				item = addCustomItem(id, true);
				// The new row takes the values of the equality filter so it passes that filter and
				// stays visible.
				fillRawItemWithEqualContainerFilterValues(item);
			} catch(Exception e) {
				e.printStackTrace();
				return null;
			}
			setModified(true);
			return item;
		} else
			throw new UnsupportedOperationException("Column parent must be set before");
	}
	
	/**
	 * Decremented before use, so temporary ids run -1, -2, and so on, and cannot clash with the
	 * positive ids the store returns.
	 */
	protected long internalGeneratedId = 0;
	/**
	 * A zero id makes addCustomItem ask the engine for a new key. Returns the key value of the new
	 * row, or null when creation fails.
	 */
	public Object addItem() throws UnsupportedOperationException {
		if((parentColumn < 0) || (generalParentView == false)) {
			Object id = null;
			if(isPrimaryKeyLong)
				id = new Long(0);
			else
				id = new Integer(0);
			AERawItem item = null;
			try {
				item = addCustomItem(id, true);
				fillRawItemWithEqualContainerFilterValues(item);
			} catch(Exception e) {
				e.printStackTrace();
				return null;
			}
			setModified(true);
			return item.getPrimaryColumnValue();
		} else
			throw new UnsupportedOperationException("Column parent must be set before");
	}

	public Collection<?> getContainerPropertyIds() {
		return columnNameCollection;
	}

	public Property getContainerProperty(Object itemId, Object propertyId) {
		AERawItem item = (AERawItem) source.get(itemId);
		if(item == null)
			return null;
		return item.getItemProperty(propertyId);
	}

	/**
	 * An unknown property id makes colNameMap return null, and unboxing it throws a
	 * NullPointerException.
	 */
	public Class<?> getType(Object propertyId) {
		int i = colNameMap.get(propertyId).intValue();
		return columnTypes[i];
	}
	
	public boolean addContainerProperty(Object propertyId, Class<?> type, 
		Object defaultValue) throws UnsupportedOperationException {
		throw new UnsupportedOperationException("Cannot add property to AETableContainer");
	}
	
	/**
	 * Re-evaluates the in-memory filters for one row, stopping at the first one that fails, then
	 * lets source move the row to its place in the sorted-filtered view. It must run after any
	 * change to a row's values, or the row keeps its old place and visibility.
	 */
	public void registerItemProperties(Item item) {
		AERawItem theItem = (AERawItem)item;
		int nf = filters.size();
		int i;
		boolean bFilterPassed = true;
		Filter f;
		for(i = 0; ((i < nf) && bFilterPassed) ; i++) {
			f = (Filter)filters.get(i);
			if(f.passesFilter(theItem, theItem) == false)
				bFilterPassed = false;
		}
		theItem.setFiltered(bFilterPassed);
		source.updateSortedFilteredItemPlace(theItem);
	}

	/**
	 * Example: table t with columns id (default 0, Integer) and name (default null, String) gives
	 * "t(id[0]:0/java.lang.Integer,name[1]:null)[0:java.lang.Integer,1:java.lang.String]".
	 */
	public String getTableTypeAndDefaultInfo() {
		StringBuilder s = new StringBuilder();
		s.append(tableName);
		s.append("(");
		int n = columnDefaults.length, i;
		Object defaultValue;
		for(i = 0; i < n; i++) {
			s.append(columnNames[i]);
			s.append('[');
			s.append(i);
			s.append(']');
			s.append(':');
			defaultValue = columnDefaults[i];
			if(defaultValue != null)
			{
				s.append(defaultValue.toString());
				s.append('/');
				s.append(defaultValue.getClass().getCanonicalName());
			} else
				s.append("null");
			s.append((i == n-1) ? ')' : ',');
		}
		n = columnTypes.length;
		Class<?> type;
		s.append('[');
		for(i = 0; i < n; i++) {
			s.append(i);
			s.append(':');
			type = columnTypes[i];
			s.append(type.getCanonicalName());
			s.append((i == n-1) ? ']' : ',');
		}
		return s.toString();
	}
	
	/**
	 * Converts the value to the column type first: a non-String value becomes its toString for
	 * String columns, a row becomes its key, and Integer and Long convert into each other.
	 * Example: Long 5 into an Integer column is stored as Integer 5. The row is only repositioned
	 * when the set succeeds.
	 */
	public boolean setPropertiesOfItem(Object itemId, String columnName, Object value) {
		int colno = getColumnIndex(columnName);
		if((colno < 0) || (itemId == null))
			return false;
		Class<?> coltype = columnTypes[colno];
		if(coltype != null) {
			if(coltype == String.class) {
				if((value instanceof String) == false)
					value = value.toString();
			} else if(value instanceof AERawItem) {
				long lvalue = ((AERawItem)value).getIdKey();
				if(coltype == Long.class)
					value = new Long(lvalue);
				else if(coltype == Integer.class)
					value = new Integer((int)lvalue);
			} else if(value instanceof Integer) {
				if(coltype == Long.class)
					value = new Long(((Integer) value).longValue());
			} else if(value instanceof Long) {
				if(coltype == Integer.class)
					value = new Integer(((Long) value).intValue());
			}
		}
		AERawItem item = (AERawItem) source.get(itemId);
		if(item == null)
			return false;
		boolean res = item.setPropertyOfItem(colno, value);
		if(res)
			registerItemProperties(item);
		return res;
	}

	/**
	 * Looks the row up by id in all of source, so hidden rows can be marked too; returns false
	 * when the id is unknown.
	 */
	public boolean makeDirty(Object objid) {
		int n = source.indexOf(objid);
		if(n < 0)
			return false;
		((AERawItem)source.get(n)).makeDirty();
		return true;
	}
	
	public void makeAllDirty() {
		int n = source.size(), i;
		for(i = 0; i < n; i++)
			((AERawItem)source.get(i)).makeDirty();
	}
	
	/**
	 * Unlike refresh, this also discards unsaved edits first. It clears the rows and the removed
	 * rows and resets modified before reloading.
	 */
	public boolean refreshGeneral() throws Exception {
		source.clear();
		delsource.clear();
		modified = false;
		return refresh();
	}
	
	/**
	 * Merges store rows into source: known ids are updated, unknown ids are added, and rows the
	 * store no longer returns are removed. Returns true only when something changed, and then it
	 * fires exactly one event.
	 */
	public boolean refresh() throws Exception {
		if(opened == false)
			return true;
		boolean anychange = false;
		// With unsaved changes nothing is read and false is returned, so pending edits survive.
		if(modified == false) {
			// Bound to a parent column but with neither a parent value nor general view, the table
			// shows no rows; it returns true only if rows had to be cleared.
			if((parentColumn >= 0) && (columnDefaults[parentColumn] == null) && (generalParentView == false)) {
				if(source.size() != 0) {
					source.clear();
					fireContentsChange();
					return true;
				} else
					return false;
			}
			List<Object> entities;

			if(generalParentView == false)
				entities = engine.SelectRows(tableName_Alias, tableName, AppEngineRowLimit, AppEngineRowOffset, aeFilter, aeSort);
			else
				entities = engine.SelectRowsGeneral(tableName_Alias, tableName, AppEngineRowLimit, AppEngineRowOffset, aeFilter, aeSort);
			boolean filterNeeded = (engine.isAEFilterAndSorterSupported() == false) && (aeFilter != null) && (aeFilter.size() > 0); //Filter out in local memory
			int n = source.size(), i;
			// Marks every current row as new; rows still marked after the merge below count as
			// gone from the store and are removed at the end.
			for(i = 0; i < n; i++) {
				AERawItem item = (AERawItem) source.get(i);
				item.setNew(true);
			}
			n = entities.size();
			Object entity, objectid;
			long id;
			AERawItem item;
			restrictEventFire = true;
			if(generalParentView == false) {
				for(i = 0; i < n; i++) {
					entity = entities.get(i);
					id = engine.vvdGetPrimaryId(entity, primaryKey, idColumn);
					// Rows whose id is zero or less are skipped in this branch.
					if(id > 0) {
						if(isPrimaryKeyLong)
							objectid = new Long(id);
						else
							objectid = new Integer((int)id);
						item = (AERawItem) source.get(objectid);
						boolean isNewOne = true; //When item is new for, say, combo box
						if(item == null) {
							// An id not yet in source is added as a stored row and filled from the
							// entity, which counts as a change.
							item = addCustomItem(objectid, false);
							item.copyFromEntity(entity, engine); 
							modified = true;
						} else
							isNewOne = item.copyFromEntity(entity, engine);
						if(isNewOne)
							registerItemProperties(item);
						if(filterNeeded)
							if(generalFilterOut(item)) {
								source.remove(item);
								modified = true;
							}

					}
				}
			} else {
				// In general parent view the parent column is added to each row's key fields, and
				// each row is built fresh and compared with the row already in source.
				int[] rowAdds = new int[] { parentColumn };
				for(i = 0; i < n; i++) {
					entity = entities.get(i);
					id = engine.vvdGetPrimaryId(entity, primaryKey, idColumn);
					// Unlike the branch above, an id of 0 is accepted here.
					if(id >= 0) {
						if(isPrimaryKeyLong)
							objectid = new Long(id);
						else
							objectid = new Integer((int)id);
						columnDefaults[idColumn] = objectid;
						item = new AERawItem(this, columnNames, columnDefaults, columnTypes, false, primaryKey, generatedData);
						item.copyFromEntity(entity, engine);
						item.addPrimaryKeyFields(rowAdds);
						AERawItem ditem = (AERawItem) source.get(item);
						boolean isNewOne = true;
						// An existing exact copy is kept and only unmarked; otherwise the fresh
						// row is added, and the older row, still marked new, is removed by the
						// sweep below.
						if(ditem != null)
							isNewOne = item.isExactCopy(ditem) == false;
						if(isNewOne) {
							source.add(item);
							registerItemProperties(item);
							modified = true;
						} else
							ditem.setNew(false);
						if(filterNeeded)
							if(generalFilterOut(item)) {
								source.remove(item);
								modified = true;
							}
					}
				}
			}
			restrictEventFire = false;
			n = source.size();
			// Indexes are collected in ascending order, which the backwards removal loop depends
			// on.
			int[] toremove = new int[n];
			int rmsize = 0;
			for(i = 0; i < n; i++) {
				item = (AERawItem) source.get(i);
				if(item.isNew())
					toremove[rmsize++] = i;
			}
			if(rmsize > 0) {
				modified = true;
				//Remove from the end so the remaining indexes stay valid
				for(i = rmsize - 1; i >= 0; i--)
					source.remove(toremove[i]);
			}
			// The loaded rows now match the store, so modified is cleared after the single event.
			if(modified) {
				fireContentsChange();
				modified = false;
				anychange = true;
			}
		}
		return anychange;
	}
	
	/**
	 * Adds to src the value in the given column of each row in the filtered view that also passes
	 * every whereFilter. A null column means the key column, and an unknown column adds nothing.
	 * The set keeps each value once and may receive null.
	 */
	public void placeDistinctColumnValues(HashSet<Object> src, String column, Container.Filter[] whereFilters) {
		int n = source.getSortedFilteredSize(), i, j, nf;
		Object dat; 
		int colno = (column == null) ? idColumn : getColumnIndex(column);
		if(colno < 0)
			return;
		AERawItem item;
		List<?> lst = source.getSortedFilteredSource();
		boolean b;
		nf = (whereFilters == null) ? 0 : whereFilters.length; 
		for(i = 0; i < n; i++) {
			item = (AERawItem)lst.get(i);
			dat = item.getColumnValue(colno);
			b = true;
			for(j = 0; j < nf; j++) {
				if(whereFilters[j].passesFilter(item, item) == false) {
					b = false;
					break;
				}
			}
			if(b)
				src.add(dat);
		}
	}
	
	/**
	 * Same as the filtered variant but scans every row in source, including rows hidden by the
	 * container filters.
	 */
	public void placeDistinctColumnValuesUnfiltered(HashSet<Object> src, String column, Container.Filter[] whereFilters) {
		int n = source.size(), i, j, nf;
		Object dat; 
		int colno = (column == null) ? idColumn : getColumnIndex(column);
		if(colno < 0)
			return;
		AERawItem item;
		List<?> lst = source;
		boolean b;
		nf = (whereFilters == null) ? 0 : whereFilters.length; 
		for(i = 0; i < n; i++) {
			item = (AERawItem)lst.get(i);
			dat = item.getColumnValue(colno);
			b = true;
			for(j = 0; j < nf; j++) {
				if(whereFilters[j].passesFilter(item, item) == false) {
					b = false;
					break;
				}
			}
			if(b)
				src.add(dat);
		}
	}

	public HashSet<?> getDistinctColumnValues(String column, Container.Filter[] whereFilters) { //Column == null -> self
		HashSet<Object> src = new HashSet<Object>();
		placeDistinctColumnValues(src, column, whereFilters);
		return src;
	}

	public HashSet<?> getDistinctColumnValuesUnfiltered(String column, Container.Filter[] whereFilters) { //Column == null -> self
		HashSet<Object> src = new HashSet<Object>();
		placeDistinctColumnValuesUnfiltered(src, column, whereFilters);
		return src;
	}	

	public HashSet<?> getDistinctColumnValues(String column) { //Column == null -> self
		return getDistinctColumnValues(column, null);
	}

	public HashSet<?> getDistinctColumnValuesUnfiltered(String column) { //Column == null -> self
		return getDistinctColumnValuesUnfiltered(column, null);
	}
	
	/**
	 * Adds the receivedColumn value of each row whose searchColumn value equals value, with null
	 * matching only null. Example: receivedColumn "name", searchColumn "parent" and value 7
	 * collect the names of rows whose parent is 7.
	 */
	public void placeDistinctColumnValuesUnfiltered(HashSet<Object> src, String receivedColumn, String searchColumn, Object value) {
		int n = source.size(), i;
		Object dat, srch; 
		int colnoReceived = (receivedColumn == null) ? idColumn : getColumnIndex(receivedColumn);
		int colnoSearch   = (searchColumn   == null) ? idColumn : getColumnIndex(searchColumn);
		if((colnoReceived < 0) || (colnoSearch < 0))
			return;
		AERawItem item;
		List<?> lst = source;
		for(i = 0; i < n; i++) {
			item = (AERawItem)lst.get(i);
			dat = item.getColumnValue(colnoReceived);
			srch = item.getColumnValue(colnoSearch);
			if((srch == null) ? value == null : ((value != null) && srch.equals(value)))
				src.add(dat);
		}
	}
	
	/**
	 * Same match as the unfiltered variant but limited to rows in the filtered view.
	 */
	public void placeDistinctColumnValues(HashSet<Object> src, String receivedColumn, String searchColumn, Object value) {
		int n = source.getSortedFilteredSize(), i;
		Object dat, srch; 
		int colnoReceived = (receivedColumn == null) ? idColumn : getColumnIndex(receivedColumn);
		int colnoSearch   = (searchColumn   == null) ? idColumn : getColumnIndex(searchColumn);
		if((colnoReceived < 0) || (colnoSearch < 0))
			return;
		AERawItem item;
		List<?> lst = source.getSortedFilteredSource();
		for(i = 0; i < n; i++) {
			item = (AERawItem)lst.get(i);
			dat = item.getColumnValue(colnoReceived);
			srch = item.getColumnValue(colnoSearch);
			if((srch == null) ? value == null : ((value != null) && srch.equals(value)))
				src.add(dat);
		}
	}

	public HashSet<?> getDistinctColumnValues(String receivedColumn, String searchColumn, Object id) { //id refers only to searchColumn. Therefore when id == null selected all rows with id == null. To take all rows use getDistinctColumnValues(String column, Container.Filter[] whereFilters)
		HashSet<Object> src = new HashSet<Object>();
		placeDistinctColumnValues(src, receivedColumn, searchColumn, id);
		return src;
	}

	public HashSet<?> getDistinctColumnValuesUnfiltered(String receivedColumn, String searchColumn, Object id) { //id refers only to searchColumn. Therefore when id == null selected all rows with id == null. To take all rows use getDistinctColumnValuesUnfiltered(String column, Container.Filter[] whereFilters)
		HashSet<Object> src = new HashSet<Object>();
		placeDistinctColumnValuesUnfiltered(src, receivedColumn, searchColumn, id);
		return src;
	}
	
	@Override
	public String toString() {
		return tableName;
	}

	protected void preCommitValidated() throws Exception {//Hook for subclasses, called at the start of commit()
	}
	
	/**
	 * The hook runs first, then validation, so a failed check throws before anything is written to
	 * the store.
	 */
	public void commit() throws Exception {
		preCommitValidated();
		validate();
		commitTransaction(null);
	}
	
	/**
	 * Sends deletions first, then inserts or updates every modified row, and finalizes the
	 * transaction only after the dependant container commits. An invalid row throws
	 * AEInvalidItemException and leaves before FinalTransactionCommit is reached. A null transdata
	 * starts a new transaction object.
	 */
	public void commitTransaction(AETransactionData transdata) throws Exception {
		boolean needUpdate;
		int i;
		if(transdata == null)
			transdata = new AETransactionData();
		if(modified) {
			int n = delsource.size();
			AERawItem item;
			if(n > 0) {
				for(i = 0; i < n; i++) {
					item = (AERawItem) delsource.get(i);
					engine.vDeleteRowById(tableName_Alias, tableName, item.getIdKey(), transdata, false, primaryKey);
				}
				delsource.clear();
			}
			n = source.size();
			for(i = 0; i < n; i++) {
				item = (AERawItem) source.get(i);
				if(item.isModified()) {
					if(isValidItem(item) == false)
						throw new AEInvalidItemException("Invalid item: " + item);
					needUpdate = false;
					// A key of zero or less means the row gets its key from the insert, so source
					// is told the key changed at this index.
					if(item.getIdKey() <= 0)
						needUpdate = true;
					engine.InsertUpdateRow(tableName_Alias, tableName, item, transdata, false);
					if(needUpdate)
						source.notifyOfKeyChange(i);
					registerItemProperties(item);
				}
			}
			 
			// Cleared before the dependant commits, so a refresh or commit triggered from there
			// sees this table as saved.
			modified = false;
			if(commitDependant != null) {
				try {
					// The dependant's commit runs its own validation and its own
					// commitTransaction; if it fails, this transaction is rolled back and the
					// error is thrown again, and the dependant stays set.
					commitDependant.commit();
					engine.FinalTransactionCommit(transdata);
				} catch(Exception e) {
					try {
						engine.FinalTransactionRollback(transdata);
					} catch(Exception e_r) {}
					throw e;
				}
				commitDependant = null;
			} else
				engine.FinalTransactionCommit(transdata);
			// An engine that needs a refresh after commit gets one, which reloads values the store
			// assigned; otherwise listeners are simply told the rows changed.
			if(engine.isCommitNeededRefresh())
				refresh();
			else
				fireContentsChange();
		} else
			refresh();
	}

	/**
	 * Undoes all unsaved work: removed rows return to source, rows added since the last load are
	 * dropped, and edited rows revert their values. It ends with a refresh and fires an event
	 * itself when the refresh reported no change.
	 */
	public void rollback() throws Exception {
		commitDependant = null;
		if(modified) {
			int n = delsource.size(), rmno;
			AERawItem item;
			int[] toremove;
			int rmsize, rmstart, i;
			if(n > 0) {
				for(i = 0; i < n; i++) {
					item = (AERawItem) delsource.get(i);
					source.add(item);
					registerItemProperties(item);
				}
				delsource.clear();
			}
			n = source.size();
			// rmstart records the first new row so the second scan can begin there instead of at
			// index 0.
			rmsize = 0; rmstart = 0;
			for(i = 0; i < n; i++) {
				item = (AERawItem) source.get(i);
				if(item.isNew()) {
					if(rmsize == 0)
						rmstart = i;
					rmsize++;
				} else if(item.isModified()) {
					item.rollback();
					registerItemProperties(item);
				}
			}
			if(rmsize > 0) {
				toremove = new int[rmsize];
				rmno = 0;
				for(i = rmstart; (i < n) && (rmno < rmsize); i++) {
					item = (AERawItem) source.get(i);
					if(item.isNew())
						toremove[rmno++] = i;
				}
				//Remove from the end so the remaining indexes stay valid
				for(rmno = rmsize - 1; rmno >= 0; rmno--) {
					source.remove(toremove[rmno]);
				}
			}
		}
		modified = false;
		if(refresh() == false)
			fireContentsChange();
	}
	
	/**
	 * An unknown column name throws; the parent value is then set without reading the store.
	 */
	public void setTableParentColumn(String columnName, Object data) throws Exception {
		Integer IParentColumn = colNameMap.get(columnName);
		if(IParentColumn == null)
			throw new Exception("Bad parent column name");
		parentColumn = IParentColumn.intValue();
		setTableParentNewValue(data, false);
		return;
	}
	
	/**
	 * A non-null value binds the table to one parent. Example: table "orders" with parent 7 gets
	 * the alias "orders_7". null switches to general parent view with the alias "orders_". The
	 * same value again, outside general parent view, keeps the loaded rows. A change drops them
	 * without reading the store.
	 */
	public void setTableParentNewValue(Object data, boolean refreshImmediately) throws Exception {
//		Assume the parent column is set correctly
		Object prevData;

		if(data != null) {
			Class<?> coltype = columnTypes[parentColumn];
			boolean wasGeneralParentView = generalParentView;
			generalParentView = false;
			// A row given as the parent is reduced to its key in the parent column's type.
			// Example: a row with key 7 becomes Integer 7, Long 7, or "7" for a String column.
			if(data instanceof AERawItem) {
				long lvalue = ((AERawItem)data).getIdKey();
				if(coltype == Integer.class)
					data = new Integer((int)lvalue);
				else if(coltype == Long.class)
					data = new Long(lvalue);
				else if(coltype == String.class)
					data = Long.toString(lvalue);
			}

			prevData = columnDefaults[parentColumn];
			columnDefaults[parentColumn] = data;

			tableName_Alias = tableName + "_" + data;

			if((prevData != null) && prevData.equals(data) && (wasGeneralParentView == false)) {
				if(refreshImmediately)
					refresh();
				return;
			}
		} else {
			generalParentView = true;
			tableName_Alias = tableName + "_";
		}
		// Any real change drops unsaved edits and all loaded rows, since they belong to the
		// previous parent.
		modified = false;
		source.clear();
		if(engine.isBaseTableSeparationSupported() == false)
			ensureParentColumnFilter();
		// The explicit event announces the cleared rows even when refresh finds nothing and so
		// fires none.
		if(refreshImmediately) {
			refresh();
			fireContentsChange();
		}
	}

	public void setTableParentNewValue(Object data) throws Exception {
		setTableParentNewValue(data, true);
	}

	/**
	 * The listener list is created on first use, so no list exists until a listener is added.
	 */
	public void addListener(ItemSetChangeListener listener) {
		if(itemSetChangeListeners == null)
			itemSetChangeListeners = new LinkedList<ItemSetChangeListener>();
		itemSetChangeListeners.add(listener);
	}

	public void removeListener(ItemSetChangeListener listener) {
		if(itemSetChangeListeners != null)
			itemSetChangeListeners.remove(listener);
	}

	/**
	 * Event carrying this container as its source; its constructor is private, so only the
	 * container creates it, and getContainer returns that container.
	 */
	public class ItemSetChangeEvent extends EventObject implements Container.ItemSetChangeEvent {
		private static final long serialVersionUID = 7163872980150721147L;

		private ItemSetChangeEvent(AETableContainer source) {
			super(source);
		}

		public Container getContainer() {
			return (Container) getSource();
		}
	}

	/**
	 * Notifies a snapshot of the listeners, so a listener may add or remove listeners during its
	 * callback. After all are notified, the first closable listener that reports itself closed is
	 * removed by its position.
	 */
	public void fireContentsChange() {
		if (itemSetChangeListeners != null) {
			Object[] l = itemSetChangeListeners.toArray();
			ItemSetChangeEvent event = new AETableContainer.ItemSetChangeEvent(this);
			int i, k = -1;
			ItemSetChangeListener lr;
			for (i = 0; i < l.length; i++) {
				lr = (ItemSetChangeListener) l[i];
				lr.containerItemSetChange(event);
				if((lr instanceof AEListenerClosable) && (k < 0) && ((AEListenerClosable)lr).isClosed()) 
				{
					k = i;
				}
			}
			if(k >= 0) //Only the first closed listener is dropped
				itemSetChangeListeners.remove(k);
		}
	}

	/**
	 * Finds only rows in the sorted-filtered view; a row hidden by a filter gives null here, while
	 * getContainerProperty still finds it in source.
	 */
	public Item getItem(Object itemId) {
		if(itemId == null)
			return null;
		int n = source.getSortedFilteredIndex(itemId);
		if(n < 0)
			return null;
		return (Item) source.getSortedFilteredSource().get(n);
	}

	/**
	 * Returns the view list itself, not a copy. Its elements are the row objects, which serve as
	 * item ids; showSourceDetailedInfo casts getIdByIndex results to AERawItem.
	 */
	public Collection<?> getItemIds() {
		ArrayList<?> src = source.getSortedFilteredSource();
		return src; 
	}

	
	/**
	 * Bit flags combined with |. SHOW_INFO_ALL is 1|2|4|16|32 = 55, which leaves out
	 * SHOW_INFO_WITH_TYPES (8).
	 */
	public static final int SHOW_INFO_INTERNAL = 4;
	public static final int SHOW_INFO_FULL_ROW = 1;
	public static final int SHOW_INFO_FILTERED = 2;
	public static final int SHOW_INFO_WITH_TYPES = 8;
	public static final int SHOW_INFO_FILTERS = 16;
	public static final int SHOW_INFO_SUBTABLES = 32;
	public static final int SHOW_INFO_ALL = SHOW_INFO_INTERNAL | SHOW_INFO_FULL_ROW | SHOW_INFO_FILTERED | SHOW_INFO_FILTERS | SHOW_INFO_SUBTABLES;
	public void showSourceDetailedInfo(int options) { //Prints the container state to standard output according to the SHOW_INFO_* flags
		int fullLen = source.size();
		int filteredLen = source.getSortedFilteredSize();
		System.out.println("Table: " + tableName + " full size: " + fullLen + " filtered size: " + filteredLen + " parent: " + ((parentColumn < 0) ? "No" : columnDefaults[parentColumn]));
		int i, n, rawoptions;
		if((options & SHOW_INFO_FILTERS) != 0) {
			n = filters.size();
			if(n == 0)
				System.out.println("No filters");
			Container.Filter filter;
			for(i = 0; i < n; i++) {
				filter = (Container.Filter) filters.get(i);
				System.out.println("Filter " + i + ": " + filter);
			}
		}
		if((options & SHOW_INFO_INTERNAL) != 0)
			source.listOut(System.out, 0);
		// The type flag is translated to AERawItem's own flag, since the values of the two sets of
		// flags may differ.
		rawoptions = ((options & SHOW_INFO_WITH_TYPES) != 0) ?  AERawItem.SHOW_INFO_WITH_TYPES : 0;
		AERawItem item;
		if((options & SHOW_INFO_FILTERED) != 0)
			for(i = 0; i < filteredLen; i++) {
				item = (AERawItem) getIdByIndex(i);
				System.out.println(i + ": " + item.getDetailedInfo(rawoptions));
			}
		if((options & SHOW_INFO_FULL_ROW) != 0)
			for(i = 0; i < fullLen; i++) {
				item = (AERawItem) source.get(i);
				System.out.println(i + "- " + item.getDetailedInfo(rawoptions));
			}
		return;
	}
	
	/**
	 * Counts only rows visible in the sorted-filtered view, not every loaded row.
	 */
	public int size() {
		return source.getSortedFilteredSize();
	}

	public boolean containsId(Object itemId) {
		if(source.getSortedFilteredIndex(itemId) >= 0)
			return true;
		return false;
	}

	/**
	 * Looks the row up in all of source, so hidden rows can be removed too. The row moves to
	 * delsource and is only deleted from the store at commit.
	 */
	public boolean removeItem(Object itemId) throws UnsupportedOperationException {
		Object item = source.get(itemId);
		if(item == null)
			return false;
		source.remove(item);
		delsource.add(item);
		setModified(true);
		return true;
	}
	
	public boolean removeItemDirect(Object itemId) {
		Object item = source.get(itemId);
		if(item == null)
			return false;
		source.remove(item);
		delsource.add(item);
		modified = true; //Unlike removeItem, no change event is fired
		return true;
	}

	public boolean removeContainerProperty(Object propertyId) throws UnsupportedOperationException {
		throw new UnsupportedOperationException("AETableContainer cannot remove a property");
	}

	/**
	 * Returns true even when there was nothing to remove, and in that case fires no event.
	 */
	public boolean removeAllItems() throws UnsupportedOperationException {
		int n = source.size(), i;
		if(n > 0) {
			for(i = 0; i < n; i++)
				delsource.add(source.get(i));
			source.clear();
			setModified(true);
			return true;
		}
		return true;
	}

	/**
	 * @see Container.Ordered#nextItemId(Object)
	 */
	public Object nextItemId(Object itemId) {
		if(itemId == null)
			return null;
		// An unknown id, or the last visible id, gives null.
		int n = source.getSortedFilteredIndex(itemId);
		if(n >= 0) {
			n++;
			if(n < source.getSortedFilteredSize()) {
				return source.getSortedFilteredSource().get(n);
			}
		}
		return null;
	}
	
	public Object prevItemId(Object itemId) {
		if(itemId == null)
			return null;
		// An unknown id gives -1 and the first id gives 0, and both return null.
		int n = source.getSortedFilteredIndex(itemId);
		if(n <= 0)
			return null;
		return source.getSortedFilteredSource().get(n-1);
	}


	public Object firstItemId() {
		if(source.getSortedFilteredSize() == 0)
			return null;
		return source.getSortedFilteredSource().get(0);
	}

	public Object lastItemId() {
		int n = source.getSortedFilteredSize();
		if(n == 0)
			return null;
		return source.getSortedFilteredSource().get(n-1);
	}

	public boolean isFirstId(Object itemId) {
		if(itemId == null)
			return false;
		// Position is measured in the sorted-filtered view, so a hidden row is never first.
		if(source.getSortedFilteredIndex(itemId) == 0)
			return true;
		return false;
	}

	public boolean isLastId(Object itemId) {
		int n = source.getSortedFilteredSize();
		if((itemId == null) || (n == 0))
			return false;
		if(source.getSortedFilteredIndex(itemId) == n - 1)
			return true;
		return false;
	}

	/**
	 * Positional insertion is not supported because row order comes from the sort keys.
	 */
	public Object addItemAfter(Object previousItemId)
			throws UnsupportedOperationException {
		throw new UnsupportedOperationException("addItemAfter");
	}

	public Item addItemAfter(Object previousItemId, Object newItemId)
			throws UnsupportedOperationException {
		throw new UnsupportedOperationException("addItemAfter");
	}

	/**
	 * Null entries are skipped, and the view is not recomputed; the caller must call
	 * refilter_resorter afterwards.
	 */
	protected void addContainerFilter_NoRefresh(Filter[] filter) {
		if(filter == null)
			return;
		int n = filter.length, i;
		Filter filt;
		for(i = 0; i < n; i++) {
			filt = filter[i];
			if(filt != null) {
				filters.add(filt);
				if(filt instanceof AEExtendedFilter)
					((AEExtendedFilter)filt).setParentContainer(this);
			}
		}
	}

	/**
	 * Extended filters get a back-reference to this container before the view is recomputed.
	 */
	public void addContainerFilter(Filter filter)
			throws UnsupportedFilterException {
		if(filter == null)
			return;
		filters.add(filter);
		if(filter instanceof AEExtendedFilter)
			((AEExtendedFilter)filter).setParentContainer(this);
		refilter_resorter();
	}

	//Multiple filters are used when we filter a container by values of multiple columns - like a multiple equal filter
	//Just remove all the filters and add them again with this function for all columns (values optional)
	
	public void addEqualContainerFilterColumnAndValue(String columnName, Object value) {
		// A value whose class differs from the column type is converted first. All equality
		// conditions share one AEMultiEqualFilter, created on first use and keyed by column index
		// in multiEqualMap. The view is recomputed only when the filter is new or the value
		// changed.
		long colno = getColumnIndex(columnName);
		if(colno < 0) 
			throw new RuntimeException("Equal filter " + columnName + " does not exist in container " + tableName );
		if(value != null)
			if(value.getClass() != columnTypes[(int)colno])
				value = AEColumnProperty.conversion(columnTypes[(int)colno], value, false);
		boolean isNew = (multiEqualFilter == null);
		if(isNew) {
			multiEqualFilter = new AEMultiEqualFilter(multiEqualMap);
			filters.add(multiEqualFilter);
		}
		Object oldValue = multiEqualMap.getValueByKey(colno);
		if((oldValue != value) && ((oldValue != null) && (value == null) || (value.equals(oldValue) == false))) {
			isNew = true;
			multiEqualMap.addKeyAndValue(colno, value);
		}
		
		if(isNew)
			refilter_resorter();
	}

          
          
	/**
	 * Does nothing when no equality filter exists; removing it through removeContainerFilter
	 * recomputes the view.
	 */
	public void removeAllEqualContainerFilterColumns() {
		if(multiEqualFilter != null) {
			removeContainerFilter((Filter)multiEqualFilter);
			multiEqualFilter = null;
			multiEqualMap.clear();
		}
	}
          
          /**
           * An unknown column throws, and a column without an equality condition is ignored;
           * removing the last condition removes the whole filter.
           */
          public void removeEqualContainerFilterColumn(String columnName) {
        	  int n;
        	  long colno = getColumnIndex(columnName);
        	  if(colno < 0) 
        		  throw new RuntimeException("column " + columnName + " supposed for equal filter removal does not exist in container " + tableName );
        	  n = multiEqualMap.indexOf(new Long(colno));
        	  if(n < 0)
        		  return;
        	  multiEqualMap.remove(n);
        	  if(multiEqualMap.size() == 0)
        		  removeAllEqualContainerFilterColumns();
        	  else
        		  refilter_resorter();
          }

	/**
	 * Writes each equality filter value into data at its column index, skipping indexes beyond the
	 * array. Example: a condition on column 2 with value 5 sets data[2] to 5 when data has length
	 * 4 or more.
	 */
	public void fillDataWithEqualContainerFilterValues(Object[] data) {
		if(data == null)
			return;
		int n = multiEqualMap.size(), colno, datalen = data.length, i;
		LongElement elem;
		for(i = 0; i < n; i++) {
			elem = (LongElement) multiEqualMap.get(i);
			colno = (int)elem.getLong();
			if(colno < datalen)
				data[colno] = elem.getValue();
		}
	}
          
	/**
	 * Gives a row every equality filter value, so a newly added row passes that filter.
	 */
	public void fillRawItemWithEqualContainerFilterValues(AERawItem item) {
		if(item == null)
			return;
		int n = multiEqualMap.size(), colno, i;
		LongElement elem;
		for(i = 0; i < n; i++) {
			elem = (LongElement) multiEqualMap.get(i);
			colno = (int)elem.getLong();
			item.setPropertyOfItem(colno, elem.getValue());
		}
	}
	
	/**
	 * With no filters every row is marked visible; with neither filters nor sort keys the view is
	 * reset instead of re-sorted. An event is always fired at the end.
	 */
	public void refilter_resorter() { //We call this if filters or sorting columns change
		if(filters.size() == 0) {
			int n = source.size(), i;
			for(i = 0; i < n; i++)
				((AERawItem) source.get(i)).setFiltered(true);
		} else {
			int n = source.size(), i;
			AERawItem item; 
			Container.Filter f;

			for(i = 0; i < n; i++) {
				item = (AERawItem) source.get(i);
				boolean bFiltered = true;
				int nf = filters.size();
				int ft;
				for(ft = 0; ((ft < nf) && bFiltered) ; ft++) {
					f = (Container.Filter)filters.get(ft);
					if(f.passesFilter(item, item) == false)
						bFiltered = false;
				}
				item.setFiltered(bFiltered);
			}
		}
		if((filters.size() == 0) && (sortedColumnAmount == 0))
			source.clearSortingFiltering();
		else
			source.reSortFilter();
 		
 		fireContentsChange();
	}
	
	//For Translatable Fields
	public boolean applyTranslation(AETranslation translation) {
		if(translation == null)
			return false;
		int n = (generatedData == null) ? 0 : generatedData.length, i, nn, j;
		boolean translated = false;
		for(i = 0; i < n; i++)
			if(generatedData[i] instanceof AEApplyTranslation) {
				((AEApplyTranslation)generatedData[i]).applyTranslation(translation);
				translated = true;
			}
		if(translated) {
			AERawItem item;
			nn = source.size();
			for(j = 0; j < nn; j++) {
				item = (AERawItem) source.get(j);
				item.updateGeneratedDataValues();				
			}
		}
		return translated;
	}
	
	/**
	 * Looks up the stored filter equal to the given one and removes it; the removed filter gets
	 * onCloseEvent. A filter that is not present is ignored without an event.
	 */
	public void removeContainerFilter(Filter filter) {
		if(filter == null)
			return;
		Object oldFilter = filters.get(filter);
		if(oldFilter == null)
			return;
		if(oldFilter instanceof AEExtendedFilter)
			((AEExtendedFilter)oldFilter).onCloseEvent();
		filters.remove((Container.Filter)oldFilter);
		refilter_resorter();
	}
	
	/**
	 * After close, refresh no longer reads the store, and every filter is closed and removed.
	 */
	public void close() {
		opened = false;
		source.clear();
		removeAllContainerFilters();
	}
	
 	/**
 	 * Replaces all filters with the given one; every old extended filter is closed, and the
 	 * equality filter state is reset.
 	 */
 	public void cleanAndAddContainerFilter(Filter filter) {
		int n = filters.size(), i;
		if(n > 0) {
			multiEqualFilter = null;
			multiEqualMap.clear();
			Object existing;
			for(i = 0; i < n; i++) {
				existing = filters.get(i);
				if(existing instanceof AEExtendedFilter)
					((AEExtendedFilter)existing).onCloseEvent();
			}
 			filters.clear();
		}
		if(filter == null)
			return;
		filters.add(filter);
		if(filter instanceof AEExtendedFilter)
			((AEExtendedFilter)filter).setParentContainer(this);
		refilter_resorter();
 	}
 	
 	/**
 	 * Closes extended filters before clearing them; the view is recomputed only when there were
 	 * filters to remove.
 	 */
 	public void removeAllContainerFilters() {
 		int n = filters.size(), i;
 		if(n > 0) {
 			multiEqualFilter = null;
 			multiEqualMap.clear();
 			Object existing;
 			for(i = 0; i < n; i++) {
 				existing = filters.get(i);
 				if(existing instanceof AEExtendedFilter)
 					((AEExtendedFilter)existing).onCloseEvent();
 			}
 			filters.clear();
 			refilter_resorter();
 		}
 	}

	public int indexOfId(Object itemId) {
		return source.getSortedFilteredIndex(itemId);
	}

	/**
	 * Indexes count positions in the sorted-filtered view; an index outside 0 to size()-1 makes
	 * the list's get throw.
	 */
	public Object getIdByIndex(int index) {
		return source.getSortedFilteredSource().get(index);
	}

	public Object addItemAt(int index) throws UnsupportedOperationException {
		throw new UnsupportedOperationException("addItemAt");
	}

	public Item addItemAt(int index, Object newItemId)
			throws UnsupportedOperationException {
		throw new UnsupportedOperationException("addItemAt with object");
	}

	/**
	 * Returns true when a sort was active, and leaves firing the event to the caller.
	 */
	protected boolean unsort_noRefresh() {
		if(sortedColumnAmount > 0) {
			sortedColumnAmount = 0;
			if(filters.size() == 0)
				source.clearSortingFiltering();
			else
				source.reSortFilter();
			return true;
		}
		return false;
	}
	
	public void unsort() {
		if(unsort_noRefresh())
			fireContentsChange();
	}
	
  /**
   * Linear scan that returns the first matching name, or -1 for an unknown name or null.
   */
  public int getColumnIndex(String column) {
	  int n = columnNames.length, i;
	  for(i = 0; i < n; i++)
		  if(columnNames[i].equals(column))
			  return i;
	  return -1;
  }

  /**
   * A column already used as a sort key in either direction is rejected. Example: with
   * sortedColumns [2], adding column 2 descending (-3) returns false. Because each column appears
   * at most once, the array never overflows.
   */
  private boolean internalAddSortingColumnAtEnd(String column, boolean ascending) {
	  int colno = getColumnIndex(column);
	  if(colno == -1)
		  return false;
	  int i;
	  int negcolno = -1-colno;
	  for(i = 0; i < sortedColumnAmount; i++)
		  if((sortedColumns[i] == colno) || (sortedColumns[i] == negcolno)) //The column is already in the sorting list
			  return false;
	  sortedColumns[sortedColumnAmount++] = ascending ? colno : negcolno;
	  return true;
  }
   
  /**
   * Compacts the list in place and keeps the order of the other keys. Example: [0, -3, 1] without
   * column 2, whose descending form is -3, becomes [0, 1] with an amount of 2 and a result of
   * true.
   */
  private boolean internalRemoveSortingColumn(int colno) {
	  int i, k, j;
	  int negcolno = -1-colno;
	  for(i = 0, k = 0; i < sortedColumnAmount; i++) {
		  j = sortedColumns[i];
		  if((j != colno) && (j != negcolno)) {
			  if(i == k)
				  k++;
			  else
				  sortedColumns[k++] = j;
		  }
	  }
	  if(i != k) {
		  sortedColumnAmount = k;
		  return true;
	  }
	  return false;
  }  
  
  /**
   * Makes the column the first sort key and keeps the rest of the keys in their order. Returns
   * false only when it is already first in the same direction. Example: [1, 2] with column 2
   * ascending becomes [2, 1].
   */
  private boolean internalAddSortingColumnAtBeginning(String column, boolean ascending) {
	  int colno = getColumnIndex(column);
	  if(colno == -1)
		  return false;
	  int negcolno = -1-colno;
	  int realcolno = ascending ? colno : negcolno;
	  if(sortedColumnAmount == 0) {
		  sortedColumns[sortedColumnAmount++] = realcolno;
		  return true;
	  }
	  if((sortedColumns[0] != colno) && (sortedColumns[0] != negcolno)) { //Insert to beginning: 1,2,3 => a,1,2,3
		  internalRemoveSortingColumn(colno); //It does not raise a exception
		  int m;
		  for(m = sortedColumnAmount++; m > 0; m--)
			  sortedColumns[m] = sortedColumns[m-1];
		  sortedColumns[0] = realcolno;
		  return true;
	  } else if(sortedColumns[0] != realcolno) {
		  // The column is already first but in the other direction, so only its direction changes.
		  sortedColumns[0] = realcolno;
		  return true;
	  }
	  return false;
  }

  /**
   * Decodes the descending form back to the index. Example: -4 gives column 3.
   */
  public String getFirstSortColumn() {
	  if((sortedColumnAmount == 0) || (sortedColumns == null) || (sortedColumns.length == 0))
		  return null;
	  int colno = sortedColumns[0];
	  if(colno < 0)
		  colno = -1-colno;
	  return columnNames[colno];
  }
  
  public boolean isFirstSortColumnAscending() { //If getFirstSortColumn() is null then by default the sorting should be ascending
	  if((sortedColumnAmount == 0) || (sortedColumns == null) || (sortedColumns.length == 0))
		  return true;
	  int colno = sortedColumns[0];
	  // A negative first entry means descending.
	  if(colno >= 0)
		  return true;
	  return false;
  }
  
  /**
   * Rebuilds the sort list from the given columns; a missing ascending flag counts as ascending,
   * and unknown or repeated names are skipped. Returns whether the list differs from the previous
   * one. Example: previous [0] and columns for 0 and 1 ascending give [0, 1], a change.
   */
  protected boolean sort_noRefresh(String[] columns, boolean[] ascending) {
	  int n = (columns == null) ? 0 : columns.length;
	  if(n == 0) //Sorting column list is empty
		  return unsort_noRefresh();
	  int na = (ascending == null) ? 0 : ascending.length;
	  int[] checksort = new int[sortedColumnAmount];
	  int i;
	  for(i = 0; i < sortedColumnAmount; i++)
		  checksort[i] = sortedColumns[i];
	  sortedColumnAmount = 0;
	  for(i = 0; i < n; i++)
		  internalAddSortingColumnAtEnd(columns[i], (i < na) ? ascending[i] : true);
           
	  boolean bChange;
	  bChange = (checksort.length != sortedColumnAmount);
	  if(!bChange)
		  for(i = 0; (i < sortedColumnAmount); i++)
			  if(checksort[i] != sortedColumns[i]) {
				  bChange = true;
				  break;
			  }
	  return bChange;
  }

	/**
	 * Only existing property ids can be marked sortable.
	 */
	public void markColumnAsSortable(String columnName) {
		if(columnNameCollection.contains(columnName))
			sortedColumnNameCollection.add(columnName);
	}

  
	public void markColumnAsUnsortable(String columnName) {
		sortedColumnNameCollection.remove(columnName);
	}

	/**
	 * Allows listing the columns that can be sorted by using
	 * {@link #sort(Object[], boolean[])}.
	 * 
	 * @return a collection of sortable property identifiers (possibly empty,
	 *         but never null)
	 */
	public Collection<?> getSortableContainerPropertyIds() {
		return sortedColumnNameCollection;
	}
	
	/**
	 * Sorts the container using the property identifiers and sort directions
	 * given as parameters. The propertyIds array may only contain propertyIds
	 * in the container (as indicated by {@link #getContainerPropertyIds()}) or
	 * null or an empty array, in which case no sorting is performed at all. If
	 * the ordering of the items in the container is changed by the call, an
	 * {@link com.vaadin.data.Container.ItemSetChangeEvent} should be fired.
	 * <p>
	 * The propertyId array may contain fewer properties than the
	 * ascendingFlags array to support indicating the sort order as a boolean
	 * flag whereas the sort priority is determined by the order of the
	 * properties.
	 * </p>
	 * 
	 * @param propertyId
	 *            an array of property identifiers.
	 * @param ascending
	 *            the sort directions.
	 */
	public void sort(Object[] propertyId, boolean[] ascending) {
		String[] columns = null;
		if((propertyId != null) && (propertyId.length > 0)) {
			int colAmnt = propertyId.length, i;
			columns = new String[colAmnt];
			Object col;
			for(i = 0; i < colAmnt; i++) {
				col = propertyId[i];
				// A null property id stays null and is then skipped, since getColumnIndex finds no
				// column for it.
				columns[i] = (col == null) ? null : col.toString();
			}
			// One column with one flag moves that column to the front and keeps the other sort
			// keys instead of replacing them. Example: sorted by [1, 2], sort with column 2
			// descending gives [-3, 1].
			if(colAmnt == 1) //Single criteria sorting (the most simple case)
				if((ascending != null) && (ascending.length == 1)) {
					addSortingColumnAtBeginning(columns[0], ascending[0]);
					return;
				}
		}
		sortFixed(columns, ascending);
	}

  public void sortFixed(String[] columns, boolean[] ascending) {
	  // When the new list is empty, unsort_noRefresh has already reset the view, so only the event
	  // is needed.
	  if(sort_noRefresh(columns, ascending)) {
		  if(sortedColumnAmount > 0)
			  source.reSortFilter();
		  fireContentsChange();
	  }
  }

  /**
   * Re-sorts only when the view is actually filtered or sorted.
   */
  protected void resortFilterCheck() {
	  if((filters.size() > 0) || (sortedColumnAmount > 0))
		  source.reSortFilter();
  }
  
  public boolean addSortingColumnAtBeginning(String column, boolean ascending) {
	  if(internalAddSortingColumnAtBeginning(column, ascending)) {
		  source.reSortFilter();
		  fireContentsChange();
		  return true;
	  }
	  return false;
  }
  
  public boolean addSortingColumnAtEnd(String column, boolean ascending) {
	  if(internalAddSortingColumnAtEnd(column, ascending)) {
		  source.reSortFilter();
		  fireContentsChange();
		  return true;
	  }
	  return false;
  }
  
  public boolean removeSortingColumn(String column) {
	  int colno = getColumnIndex(column);
	  if(colno < 0)
		  return false;
	  if(internalRemoveSortingColumn(colno)) {
		  source.reSortFilter();
		  fireContentsChange();
		  return true;
	  }
	  return false;
  }
  
  /**
   * Example: applying -1-x turns column 2 ascending (2) into -3 and turns -3 back into 2.
   */
  public boolean changeColumnSortingDirection(String column) { //If column not in sorting so nothing happens 
	  int colno = getColumnIndex(column);
	  if(colno < 0)
		  return false;
	  int i;
	  int negcolno = -1-colno;
	  for(i = 0; i < sortedColumnAmount; i++)
		  if((sortedColumns[i] == colno) || (sortedColumns[i] == negcolno)) { //The column is in the sorting list
			  sortedColumns[i] = -1-sortedColumns[i];
			  source.reSortFilter();
			  fireContentsChange();
			  return true;
		  }
	  return false;
  }

  /**
   * Clicking once puts the column first ascending; if it is already first ascending, the add
   * returns false and the direction flips to descending; a further click sets ascending again.
   */
  public boolean addAscendingSortingColumnAtBeginningOrChangeDirection(String column) {
	  if(addSortingColumnAtBeginning(column, true))
		  return true;
	  return changeColumnSortingDirection(column);
  }

  /**
   * The index refers to the sorted-filtered view; a null row also counts as new.
   */
  public boolean isItemNew(int index) {
	  AERawItem item = (AERawItem) source.getSortedFilteredSource().get(index);
	  if((item != null) && (item.isNew() == false)) 
		  return false;
	  return true;
  }

  /**
   * Every validator must accept the row, and the first rejection stops the check.
   */
  protected boolean isValidItem(AERawItem item) {
    	int n = validators.size(), i;
    	AEValidator validator;
    	for(i = 0; i < n; i++) {
    		validator = validators.get(i);
    		if(validator.isValid(this, item) == false)
    			return false;
    	}
    	return true;
  }
 
  public void removeAllValidators() {
	  validators.clear();
  }
  
  public void addValidator(AEValidator validator) {
	  validators.add(validator);
  }

  public void setCommitDependant(AETableContainer container) {
	  commitDependant = container;
  }
  
  public void removeAllForeignKeyConstraints() {
	  deleteConstraints.clear();
  }

  public void removeForeignKeyConstraint(AEForeignKeyConstraint foreignKeyConstraint) {
	  deleteConstraints.remove(foreignKeyConstraint);
  }
	
  public void addForeignKeyConstraint(AEForeignKeyConstraint foreignKeyConstraint) {
	  deleteConstraints.add(foreignKeyConstraint);
  }

  public void addForeignKeyConstraint(AETableContainer foreignContainer, String foreignKeyColumn) {
	  addForeignKeyConstraint(new AEForeignKeyConstraint(foreignContainer, foreignKeyColumn));
  }
  
  /**
   * Checks each removed row against every constraint, used here as an AEValidator; the first
   * rejection throws AEForeignKeyException naming that constraint.
   */
  public void validateDeleteConstraints() throws Exception {
	  int ndeleted = delsource.size();
	  if(ndeleted == 0)
		  return;
	  int ndelcons = deleteConstraints.size();
	  if(ndelcons == 0)
		  return;
	  int i, j;
	  AERawItem item;
	  AEValidator aevalid;
	  for(i = 0; i < ndeleted; i++) {
		  item = (AERawItem) delsource.get(i);
		  for(j = 0; j < ndelcons; j++) {
			  aevalid = (AEValidator) deleteConstraints.get(j);
			  if(aevalid.isValid(this, item) == false)
				  throw new AEForeignKeyException("Before removing items in table " + tableName + " you must remove referencing items in table " + aevalid.toString());
		  }
	  }
  }
  
  /**
   * Takes effect on the next refresh.
   */
  public void AppEngineSetRowOffset(int offsetVal) {
	 AppEngineRowOffset = offsetVal;
  }
  
  public void AppEngineSetRowLimit(int limitVal) {
	  AppEngineRowLimit = limitVal;
  }
	  
  /**
   * An unknown column leaves the filter with a null type and a column index of -1.
   */
  public void AppEngineAddFilter(String columnName, AEFilter.FilterOperator filterOperator, Object value) {
	  int columnNo = getColumnIndex(columnName);
	  AEFilter filt = new AEFilter( columnName, filterOperator, value, (columnNo < 0) ? null : columnTypes[columnNo], columnNo);
	  aeFilter.add(filt);
  }
  
  public void AppEngineClearAllFilters() {
	  aeFilter.clear();
	  if((engine.isBaseTableSeparationSupported() == false) && (parentColumn >= 0))
		  ensureParentColumnFilter(); //Keep the parent condition when the engine does not separate base tables
  }

  /**
   * Returns true when any store filter rejects the row, so refresh then drops it from source.
   */
  private boolean generalFilterOut(AERawItem item) {
	  int n = (aeFilter == null) ? 0 : aeFilter.size(), i;
	  AEFilter filter;
	  for(i = 0; i < n; i++) {
		  filter = aeFilter.get(i);
		  if(item.filterOut(filter))
			  return true;
	  }
	  return false;
  }
  
  /**
   * True when the table has a parent column but no single parent value: reads span all parents,
   * and addItem throws.
   */
  protected boolean generalParentView = false;
  /**
   * Keeps at most one store filter marked as the parent filter. It is updated with the current
   * parent value, removed in general parent view, or created when missing. Example: parent value 7
   * gives an EQUAL filter on the parent column with value 7.
   */
  public void ensureParentColumnFilter() {
	  int n = aeFilter.size(), i;
	  AEFilter filter;
	  Object val;
	  for(i = 0; i < n; i++) {
		  filter = aeFilter.get(i);
		  if(filter.isParentColumnUsed()) {
			  if(generalParentView) {
				  aeFilter.remove(i);
				  return;
			  }
			  val = columnDefaults[parentColumn];
			  filter.setValue(val);
			  return;
		  }
	  }
	  if(generalParentView)
		  return;
	  filter = new AEFilter(columnNames[parentColumn], AEFilter.FilterOperator.EQUAL, columnDefaults[parentColumn], columnTypes[parentColumn], parentColumn);
	  filter.setParentColumnUsed();
	  aeFilter.add(filter);
	  
  }
  
  public void AppEngineAddSort(String columnName, AESort.SortDirection sortDirection) {
	  AESort sorter = new AESort(columnName, sortDirection);
	  aeSort.add(sorter);
  }
  
  public void AppEngineClearAllSorts() {
	  aeSort.clear();
  }
  
  protected AEMultiEqualFilter multiEqualFilter; //Equality filter over the columns and values kept in multiEqualMap
  /**
   * Entries are LongElement pairs of a column index and the value that column must equal.
   */
  protected UniVector multiEqualMap = new UniVector();

  
  
}
