package com.jalnonia.db;

import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.beltetro.core.UniSortedFilteredItem;
import com.beltetro.core.UniVector;

import java.util.Collection;

/**
 * This abstraction presents data fields of a table row. The row should be bound
 * to matching database table.
 */
public class AERawItem implements Item, UniSortedFilteredItem {

 static final long serialVersionUID = -13232443259470L;

 /** Database primary key */
 private long idkey;

 /** Timestamp if that is supported */
 private Object timestamp = null;

 /** In case this item has been modified and uncommited */
 private boolean modified = false;

 /** If this item is not stored yet */
 private boolean bNewRaw = false;

 private boolean isMorePrimaryKeys = false;

 /**
  * Array of columns, which are also parts of primary key, in addition to the
  * main primary key column.
  */
 private int[] MorePrimaryKeys = null;

 /*
  * Number of generated data columns, which are kept at the end of the
  * property list and are not moved to the database.
  */
 private int generatedDataAmount;

 private static Integer emptyInteger = new Integer(0);

 private static Long emptyLong = new Long(0);

 private static String emptyString = "";

 public static int SHOW_INFO_WITH_TYPES = 1;

 /** linked bi-directional hash being the order of fields */
 private UniVector properties;

 private AETableContainer parent;

 /** Name of the primary key column */
 private String primaryKey;

 /** Primary key number in the property ordering list */
 private int primaryKeyNo;

 public AERawItem() {
  idkey = -1;
 }

 /**
  * Create an item bound to the given table. The last columns are generated
  * data columns, one for each element of generatedData.
  * 
  * @param columnNames
  *            Array of column names in that table
  */
 public AERawItem(AETableContainer table, String[] columnNames,
  Object[] columnData, Class<?>[] columnTypes, boolean isNewRaw,
  String primaryKeyColumn, AEGeneratedData[] generatedData) {
  int n = columnNames.length;
  bNewRaw = isNewRaw;
  parent = table;
  primaryKey = primaryKeyColumn;
  properties = new UniVector(n);
  generatedDataAmount = generatedData == null ? 0 : generatedData.length;
  // Columns from index n - generatedDataAmount onward are generated columns; for example with 7
  // names and 2 generators, columns 5 and 6 take generators 0 and 1.
  int generatedDataBase = n - generatedDataAmount;
  int generatedDataIndex;
  for (int i = 0; i < n; i++) {
   Object vl = columnData[i];
   Class<?> tp = columnTypes[i];
   String colnm = columnNames[i];
   // Negative for stored columns, so only generated columns can receive a formatter from
   // generatedData.
   generatedDataIndex = i - generatedDataBase;
   AEColumnProperty property = new AEColumnProperty(
    this,
    vl,
    tp, generatedDataIndex >= 0
     && (generatedData[generatedDataIndex] instanceof AEFieldFormatter) ? (AEFieldFormatter) generatedData[generatedDataIndex]
     : null, i);
   properties.addKeyAndValue(colnm, property);
   // Only Integer or Long key values set idkey; any other type, or null, leaves idkey at its
   // default of 0.
   if (colnm.equals(primaryKey)) {
    primaryKeyNo = i;
    if (vl != null) {
     if (vl instanceof Integer) {
      idkey = ((Integer) vl).longValue();
     } else if (vl instanceof Long) {
      idkey = ((Long) vl).longValue();
     }
    }
   }
  }
  // Generated cells are filled only after every column exists, so a generator may read any column
  // of this item.
  if (generatedDataAmount > 0) {
   // fill the generated data columns
   for (int i = 0; i < generatedDataAmount; i++) {
    n = i + generatedDataBase;
    ((AEColumnProperty) properties.getValue(n)).setUncheckedValue(generatedData[i]
     .generateCell(parent, this, n, 0));
   }

  }
 }

 /**
  * Copy field values from the entity into this item. Returns true if the
  * entity was treated as changed and its values were copied.
  */
 public boolean copyFromEntity(Object entity, VaadEngine engine) {
  boolean isNewEntity = true;
  if (engine.vdIsTimeStampSupported()) {
   Object newTimeStamp = engine.vdGetTimeStamp(entity);
   // Reference equality counts as unchanged, which includes the case where both timestamps are
   // null.
   if (newTimeStamp == timestamp) {
    isNewEntity = false; // object can be same
   } else {
    // A null on only one side, or unequal values, leaves the entity treated as changed.
    if (newTimeStamp == null || timestamp == null
     || !newTimeStamp.equals(timestamp)) {
    } else
     isNewEntity = false; // timestamp is same, so object is same
    timestamp = newTimeStamp;
   }
   // Values are copied only when the timestamp differs, so an unchanged entity keeps any local
   // edits in this item.
   if (isNewEntity) {
    int n = properties.size() - generatedDataAmount;
    for (int i = 0; i < n; i++) {
     String key = properties.getKey(i);
     Object vl = engine.vdGetFieldValue(entity, key, i);
     // A null primary key from the entity never overwrites the current key value.
     if (vl == null && i == this.primaryKeyNo) {
     } else {
      AEColumnProperty prop = (AEColumnProperty) properties
       .getValue(i);
      prop.setUncheckedValue(AEColumnProperty.conversion(prop.getType(), vl, false));
      if (i == primaryKeyNo) {
       if (vl instanceof Integer) {
        idkey = ((Integer) vl).longValue();
       } else if (vl instanceof Long) {
        idkey = ((Long) vl).longValue();
       }
      }
     }
    }
    if (generatedDataAmount > 0) {
     AEGeneratedData[] generatedData = parent.generatedData;
     for (int i = 0; i < generatedDataAmount; i++) {
      ((AEColumnProperty) properties.getValue(n + i))
       .setUncheckedValue(generatedData[i].generateCell(
        parent, this, n + i, 3));
     }
    }
    modified = false;
   }
   // The row counts as stored after any copy, whether or not values were copied.
   bNewRaw = false;
  } else
   throw new RuntimeException("Non-implemented feature");
  return isNewEntity;
 }

 /**
  * Adds the generated data columns, which the parent table has got after this
  * item was created, and fills them with generated values.
  */
 public void updateGeneratedDataColumns() {
  AEGeneratedData[] generatedData = parent.generatedData;
  int totalGeneratedDataAmount = (generatedData == null ? 0
   : generatedData.length);
  int newGeneratedDataAmount = totalGeneratedDataAmount
   - generatedDataAmount;
  // Before columns are added, n is both the current column count and the table index of the first
  // new column.
  int n = properties.size();
  if (newGeneratedDataAmount <= 0)
   return;
  // create nonexistent columns so that they could be set from function
  for (int i = 0; i < newGeneratedDataAmount; i++) {
   Object vl = parent.columnDefaults[i + n];
   Class<?> tp = parent.columnTypes[i + n];
   // Missing defaults become zero, an empty string or a no-argument instance; a type without such
   // a constructor keeps null.
   if (vl == null) {
    if (tp == Integer.class) {
     vl = emptyInteger;
    } else if (tp == Long.class) {
     vl = emptyLong;
    } else if (tp == String.class) {
     vl = emptyString;
    } else {
     try {
      vl = tp.newInstance();
     } catch (Exception e) {
      // any other types are of no use. We are
      // interested only about those, which the container
      // itself could define
     }
    }
   }
   // Generators already applied to this item are skipped; the next one is at index
   // generatedDataAmount.
   AEGeneratedData dataFun = generatedData[i + generatedDataAmount];
   String colnm = parent.columnNames[i + n];
   AEColumnProperty property = new AEColumnProperty(this, vl, tp, dataFun instanceof AEFieldFormatter ? (AEFieldFormatter) dataFun
    : null, i + n);
   properties.addKeyAndValue(colnm, property);
  }
  // now also set the values of the new columns
  for (int i = 0; i < newGeneratedDataAmount; i++) {
   ((AEColumnProperty) properties.getValue(n + i)).setUncheckedValue(generatedData[i
    + generatedDataAmount]
    .generateCell(parent, this, n + i, 0));
  }
  // Recorded last so that updateGeneratedDataValues and commit cover the new columns too.
  generatedDataAmount = totalGeneratedDataAmount;
 }

 /**
  * This sets values to all generated data columns
  */
 public void updateGeneratedDataValues() {
  if (generatedDataAmount > 0) {
   int n = properties.size() - generatedDataAmount;
   AEGeneratedData[] generatedData = parent.generatedData;
   for (int i = 0; i < generatedDataAmount; i++) {
    ((AEColumnProperty) properties.getValue(n + i))
     .setUncheckedValue(generatedData[i].generateCell(parent,
      this, n + i, 4));
   }
  }
 }

 /**
  * This sets modified state. When set to modified, generated data columns are
  * recalculated and the parent table is marked as modified.
  */
 public void setModified(boolean modified) {
  this.modified = modified;
  // Clearing the flag neither recalculates columns nor touches the parent table.
  if (modified) {
   if (this.generatedDataAmount > 0) {
    int n = properties.size() - generatedDataAmount;
    AEGeneratedData[] generatedData = parent.generatedData;
    for (int i = 0; i < generatedDataAmount; i++) {
     ((AEColumnProperty) properties.getValue(n + i))
      .setUncheckedValue(generatedData[i].generateCell(
       parent, this, n + i, 4));
    }
   }
   // The parent is marked after the generated values are recalculated.
   parent.setModified(true);
  }
 }

 public String getTypeAndDefaultInfo() {
  return parent.getTableTypeAndDefaultInfo();
 }

 /**
  * Make this AERawItem appear as modified for further processing.
  */
 public void makeDirty() {
  modified = true;
 }

 public boolean isModified() {
  // An item not yet stored always counts as modified, whatever the flag says.
  if (modified || bNewRaw)
   return true;
  return false;
 }

 /**
  * Indicate, that this raw is still not inserted into database so it is
  * modified and must be present during commit.
  */
 public boolean isNew() {
  return bNewRaw;
 }

 public void setNew(boolean isNewRaw) {
  bNewRaw = isNewRaw;
 }

 /**
  * Copy values of all properties into fields of given object
  */
 public void copyPropertiesToEntity(Object entity, VaadEngine engine)
  throws Exception {
  int n = properties.size() - generatedDataAmount;
  for (int i = 0; i < n; i++) {
   // The primary key is never written to the entity; generated columns are never written either.
   if (i != primaryKeyNo) {
    AEColumnProperty prop = (AEColumnProperty) properties.getValue(i);
    engine.vdSetFieldValue(entity, properties.getKey(i), i,
     prop.getValue());
   }
  }
 }

 /** Get name of a column in the database */
 public String getColumnName(int colno) {
  return properties.getKey(colno);
 }

 /** Get amount of recordable columns */
 public int getRecordableColumnAmount() {
  return properties.size() - this.generatedDataAmount;
 }

 /** Get column number of primary key column */
 public int getPrimaryColumnNumber() {
  return primaryKeyNo;
 }

 /** Get resolved property of the vector */
 public AEColumnProperty getAEColumnProperty(int colno) {
  return (AEColumnProperty) properties.getValue(colno);
 }

 /** Get value directly by resolving property fist */
 public Object getColumnValue(int colno) {
  return ((AEColumnProperty) properties.getValue(colno)).getValue();
 }

 /** Get primary key value */
 public Object getPrimaryColumnValue() {
  return ((AEColumnProperty) properties.getValue(primaryKeyNo)).getValue();
 }

 @Override
 public boolean addItemProperty(Object id, Property property) {
  String sid = (String) id;
  AEColumnProperty dprop = (AEColumnProperty) properties.get(sid);
  if (dprop == null)
   return false;
  // Passing the item's own property back only refreshes idkey without setting the value again.
  if (property != dprop)
   dprop.setValue(property.getValue());
  if (sid.equals(primaryKey)) {
   // The key value must be Long or Integer; any other type fails the cast here.
   Object val = property.getValue();
   if (val instanceof Long)
    idkey = ((Long) val).longValue();
   else
    idkey = ((Integer) val).intValue();
  }
  return true;
 }

 public long getIdKey() {
  return idkey;
 }

 /**
  * Matches either a bare Integer or Long key or another item; with extra key columns only another
  * item can match.
  */
 @Override
 public boolean equals(Object obj) {

  if (obj == null)
   return false;

  long objid;
  if (obj instanceof Integer)
   objid = ((Integer) obj).intValue();
  else if (obj instanceof Long)
   objid = ((Long) obj).longValue();
  else if (obj instanceof AERawItem)
   objid = ((AERawItem) obj).getIdKey();
  else
   return false;
  if (objid != idkey)
   return false;
  // idkeys are same, try also the more primary keys
  if (isMorePrimaryKeys) {
   if (!(obj instanceof AERawItem))
    return false;
   AERawItem aeobj = (AERawItem) obj;
   Object a1, a2;
   int n = MorePrimaryKeys.length;
   for (int i = 0; i < n; i++) {
    a1 = getColumnValue(MorePrimaryKeys[i]);
    a2 = aeobj.getColumnValue(MorePrimaryKeys[i]);
    // Two nulls count as equal, a single null as unequal.
    if (a1 == null && a2 == null)
     continue;
    else if (a1 == null || a2 == null)
     return false;
    else if (!a1.equals(a2))
     return false;
   }
   // more primary keys are also same, this is really same object
   return true;
  } else
   return true;
 }

 /**
  * Check whether this items properties contain same values as the source item
  */
 public boolean isExactCopy(AERawItem src) {
  // Assumes src has at least as many columns as this item.
  Object a1, a2;
  int n = properties.size();
  for (int i = 0; i < n; i++) {
   a1 = getColumnValue(i);
   a2 = src.getColumnValue(i);
   if (a1 == null && a2 == null)
    continue;
   else if (a1 == null || a2 == null)
    return false;
   else if (!a1.equals(a2))
    return false;
  }
  return true;
 }

 public void addPrimaryKeyFields(int[] adds) {
  isMorePrimaryKeys = true;
  MorePrimaryKeys = adds;
 }

 @Override
 public int hashCode() {
  // The same as Long.hashCode of the key, so a look-up by a bare Long or Integer key finds the item.
  int hash = (int) (idkey ^ (idkey >>> 32));
  if (isMorePrimaryKeys) {
   Object a1;
   int n = MorePrimaryKeys.length;
   for (int i = 0; i < n; i++) {
    a1 = getColumnValue(MorePrimaryKeys[i]);
    // Null extra key columns are skipped, so they add nothing to the hash.
    if (a1 != null)
     hash = hash * 31 + a1.hashCode();
   }
   return hash;
  } else
   return hash;

 }

 @Override
 public Property getItemProperty(Object id) {
  Object prop = properties.getValueByKey(id);
  if (prop == null)
   return null;
  if (prop instanceof AEColumnProperty) {
   return (AEColumnProperty) prop;
  } else
   return (Property) prop;
 }

 @Override
 public Collection<?> getItemPropertyIds() {
  return parent.getContainerPropertyIds();
 }

 @Override
 public boolean removeItemProperty(Object id)
  throws UnsupportedOperationException {
  throw new UnsupportedOperationException(
   "Cannot remove item properties in AERawItem");
 }

 public void commit() {
  int n = properties.size() - this.generatedDataAmount;
  AEColumnProperty property;
  for (int i = 0; i < n; i++) {
   property = (AEColumnProperty) properties.getValue(i);
   property.commit();
  }
  if (generatedDataAmount > 0) {
   AEGeneratedData[] generatedData = parent.generatedData;
   // after commit, we execute the action
   for (int i = 0; i < generatedDataAmount; i++) {
    property = (AEColumnProperty) properties.getValue(n + i);
    property.setUncheckedValue(generatedData[i].generateCell(parent,
     this, n + i, 1));
   }
  }
  modified = false;
  bNewRaw = false;
 }

 public void commit(long commitTime) {
  timestamp = commitTime;
  commit();
 }

 public void rollback() {
  int n = properties.size() - this.generatedDataAmount;

  for (int i = 0; i < n; i++) {
   ((AEColumnProperty) properties.getValue(i)).rollback();
  }
  if (generatedDataAmount > 0) {
   AEGeneratedData[] generatedData = parent.generatedData;
   for (int i = 0; i < generatedDataAmount; i++) {
    ((AEColumnProperty) properties.getValue(n + i))
     .setUncheckedValue(generatedData[i].generateCell(parent,
      this, n + i, 2));
   }
  }
  modified = false;
 }

 // UniSortedFilteredItem implementation

 /** Internal filtered state */
 boolean filtered = true;

 /** Place in a view filtered vector */
 int filteredPlace = -1;

 @Override
 public boolean isFiltered() {
  // An item not yet stored always passes the filter, whatever its filtered flag.
  if (!filtered && !bNewRaw)
   return false;
  return true;
 }

 @Override
 public void setFiltered(boolean filtered) {
  this.filtered = filtered;
 }

 @Override
 public int getFilteredPlace() {
  return filteredPlace;
 }

 @Override
 public void setFilteredPlace(int place) {
  this.filteredPlace = place;
 }

 @Override
 public int compareTo(Object o) {
  AERawItem a = (AERawItem) o;
  // A negative entry marks a descending column encoded as -1 - column, so -1 means column 0
  // descending.
  int[] cols = parent.sortedColumns;
  int colsamnt = parent.sortedColumnAmount;
  int k = 0;
  // new rows are placed after all saved rows
  if (a.isNew()) {
   if (!bNewRaw)
    k = -1;
  } else {
   if (bNewRaw)
    k = 1;
  }
  for (int col = 0; col < colsamnt && k == 0; col++) {
   int realcol = cols[col];
   boolean descending = realcol < 0;
   if (descending)
    realcol = -1 - realcol; // descending
   Object pa = a.getColumnValue(realcol);
   Object pb = getColumnValue(realcol);
   // Null values sort after non-null ones, in ascending and descending order alike.
   if (pa == null) {
    if (pb != null)
     k = 1;
   } else if (pb == null) {
    k = -1;
    // Stops the column loop at once, although k != 0 would end it anyway.
    break;
   } else if (pb instanceof Comparable) {
    // Non-comparable values leave k at 0, so the next column or the key decides.
    k = ((Comparable) pb).compareTo(pa);
    if (descending)
     k = -k;
   }
   // non-comparable data types are not supported for now
  }
  // The key is the final tie-breaker, so distinct keys never compare equal.
  if (k == 0) {
   // both are either "new" or saved. Compare content
   long aid = a.getIdKey();
   if (idkey > aid)
    k = 1;
   else if (idkey < aid)
    k = -1;
  }
  return k;
 }

 /* ******************************************* */

 public boolean setPropertyOfItem(int colno, Object value) {
  AEColumnProperty property = (AEColumnProperty) properties
   .getValue(colno);
  property.setValue(value);
  return true;
 }

 /**
  * The value is written unchecked and as a Long, whatever the column type.
  */
 public void setPrimaryKey(long id) {
  idkey = id;
  ((AEColumnProperty) properties.getValue(primaryKeyNo))
   .setUncheckedValue(idkey);
 }

 @Override
 public String toString() {
  return Long.toString(idkey);
 }

 public String getDetailedInfo(int options) {
  StringBuilder sb = new StringBuilder();
  boolean withTypes = ((options & SHOW_INFO_WITH_TYPES) != 0);
  sb.append(idkey);
  sb.append(" Time:");
  sb.append(timestamp);
  sb.append("  ");
  int n = properties.size();
  sb.append(n);
  sb.append(" columns(");
  Object val;
  for (int i = 0; i < n; i++) {
   sb.append(properties.getKey(i));
   sb.append(": ");
   val = ((AEColumnProperty) properties.getValue(i)).getValue();
   if (val == null)
    sb.append("null");
   else {
    sb.append(val);
    if (withTypes)
     sb.append("(" + val.getClass().getCanonicalName() + ")");
   }
   sb.append(", ");
  }
  sb.append(") ");
  sb.append(filteredPlace);
  return sb.toString();
 }

 public void printlnDetailedInfo(int options) {
  System.out.println(getDetailedInfo(options));
 }

 public boolean filterOut(AEFilter filter) {
  return filterOut(filter.getColumnNo(), filter.getColumnName(),
   filter.getType(), filter.getValue(), filter.filterOperator);
 }

 public boolean filterOut(int columnNr, String columnName, Class<?> type,
  Object etalon, AEFilter.FilterOperator operator) {
  Object src;
  // A negative column number is accepted only for the timestamp pseudo-column; otherwise the row
  // is kept.
  if (columnNr >= 0)
   src = getColumnValue(columnNr);
  else if (columnName.equals("Time_Stamp")) {
   src = timestamp;
  } else
   return false;
  return !satisfies(src, etalon, operator);
 }

 /** True when the row value src satisfies the filter value etalon under operator. */
 private static boolean satisfies(Object src, Object etalon, AEFilter.FilterOperator operator) {
  switch (operator) {
  case EQUAL:
   // The filter value is the receiver, so it must not be null here.
   return etalon.equals(src);
  case GREATER_THAN:
   // A true result means the row value is greater than the filter value.
   if (etalon instanceof Comparable) {
    if (((Comparable) etalon).compareTo(src) < 0)
     return true;
    else
     return false;
   } else
    return !etalon.equals(src);
  case GREATER_THAN_OR_EQUAL:
   if (etalon instanceof Comparable) {
    if (((Comparable) etalon).compareTo(src) <= 0)
     return true;
    else
     return false;
   } else
    return etalon.equals(src);
  case IN:
   // IN expects the filter value to be an Object array, none of whose elements is null.
   Object[] pool = (Object[]) etalon;
   for (int i = 0, n = pool.length; i < n; i++) {
    if (pool[i].equals(src))
     return true;
   }
   return false;
  case LESS_THAN:
   if (etalon instanceof Comparable) {
    if (((Comparable) etalon).compareTo(src) > 0)
     return true;
    else
     return false;
   } else
    return !etalon.equals(src);
  case LESS_THAN_OR_EQUAL:
   if (etalon instanceof Comparable) {
    if (((Comparable) etalon).compareTo(src) >= 0)
     return true;
    else
     return false;
   } else
    return etalon.equals(src);
  case NOT_EQUAL:
   return !etalon.equals(src);
  }
  return false;
 }
}
