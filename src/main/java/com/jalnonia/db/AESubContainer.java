/*
 * Presents a view of one AETableContainer that hands almost every call on to it, narrowing only
 * the column list and, optionally, the row count. When new rows are to be hidden, size() stops
 * before the run of new items at the tail of the base order. The navigation and id-list methods
 * then cut their results at that size. Item ids and indexes are the base container's own, so index
 * k here is index k there.
 */
package com.jalnonia.db;

import com.vaadin.data.Container;
import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.data.util.filter.UnsupportedFilterException;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A view on an AETableContainer, which can expose only some of its columns and
 * hide the new items at the end of the base container. Container is described
 * in AETableContainer!
 */
public class AESubContainer implements Container, Container.Indexed,
 Container.ItemSetChangeNotifier, Container.Ordered, Container.Filterable,
 Container.Sortable {

 /**
  * Holds all item data, filters, sorting and listeners, so a change made through this view also
  * shows in the base container and in any other view on it.
  */
 public AETableContainer base;

 /**
  * When true, size() leaves out the new items at the end of the base order.
  */
 private boolean isNewFilteredOut;

 public AESubContainer(AETableContainer base, boolean isNewFilteredOut,
  String[] columns) {
  this.base = base;
  this.isNewFilteredOut = isNewFilteredOut;
  // A null or empty column array means every column of the base container; otherwise each name
  // must resolve to a base column index of zero or more, or construction fails with a
  // RuntimeException.
  if (columns != null && columns.length > 0) {
   int n = columns.length;
   columnNameCollection = new ArrayList<String>(n);
   for (int i = 0; i < n; i++) {
    if (base.getColumnIndex(columns[i]) < 0)
     throw new RuntimeException("AESubContainer: Column "
      + columns[i] + " is not present in the base table");
    columnNameCollection.add(columns[i]);
   }
  } else
   columnNameCollection = (ArrayList<String>) base
    .getContainerPropertyIds();
 }

 private static final long serialVersionUID = -6078440159512806838L;

 private ArrayList<String> columnNameCollection = null;

 @Override
 public void addContainerFilter(Filter filter)
  throws UnsupportedFilterException {
  base.addContainerFilter(filter);
 }

 @Override
 public void removeContainerFilter(Filter filter) {
  base.removeContainerFilter(filter);
 }

 @Override
 public void removeAllContainerFilters() {
  base.removeAllContainerFilters();
 }

 @Override
 public Object nextItemId(Object itemId) {
  // Asks the base container for the next id, then returns null when that id's index is past the
  // visible size. For example, with base size 5 and the last two rows new, size() is 3, so the id
  // at index 3 is not returned.
  Object a = base.nextItemId(itemId);
  int k = base.indexOfId(a);
  int n = size();
  if (k >= n)
   return null;
  return a;
 }

 @Override
 public Object prevItemId(Object itemId) {
  // No clipping is needed, because hidden rows are only at the tail, so the row before a visible
  // row is also visible.
  return base.prevItemId(itemId);
 }

 @Override
 public Object firstItemId() {
  // Returns null when every row is hidden, even if the base container still holds new items.
  if (size() == 0)
   return null;
  return base.firstItemId();
 }

 @Override
 public Object lastItemId() {
  int n = size();
  if (n == 0)
   return null;
  // The last visible row sits at index size() - 1 of the base order, not at the base container's
  // own last index.
  return this.getIdByIndex(n - 1);
 }

 @Override
 public boolean isFirstId(Object itemId) {
  if (size() > 0 && base.isFirstId(itemId))
   return true;
  return false;
 }

 @Override
 public boolean isLastId(Object itemId) {
  int n = size();
  int k = this.indexOfId(itemId);
  if (n > 0 && k == n - 1)
   return true;
  return false;
 }

 @Override
 public Object addItemAfter(Object previousItemId)
  throws UnsupportedOperationException {
  return base.addItemAfter(previousItemId);
 }

 @Override
 public Item addItemAfter(Object previousItemId, Object newItemId)
  throws UnsupportedOperationException {
  return base.addItemAfter(previousItemId, newItemId);
 }

 @Override
 public void addListener(ItemSetChangeListener listener) {
  base.addListener(listener);
 }

 @Override
 public void removeListener(ItemSetChangeListener listener) {
  base.removeListener(listener);
 }

 @Override
 public int indexOfId(Object itemId) {
  return base.indexOfId(itemId);
 }

 @Override
 public Object getIdByIndex(int index) {
  return base.getIdByIndex(index);
 }

 @Override
 public Object addItemAt(int index) throws UnsupportedOperationException {
  return base.addItemAt(index);
 }

 @Override
 public Item addItemAt(int index, Object newItemId)
  throws UnsupportedOperationException {
  return base.addItemAt(index, newItemId);
 }

 @Override
 public Item getItem(Object itemId) {

  return base.getItem(itemId);
 }

 @Override
 public Collection<?> getContainerPropertyIds() {

  return columnNameCollection;
 }

 @Override
 public Collection<?> getItemIds() {
  Collection<?> a = base.getItemIds();
  int n = size();
  // When the sizes differ, the first n base ids are copied into a new list; the cast requires the
  // base container to return an ArrayList in index order.
  if (n != a.size()) {
   ArrayList<Object> b = new ArrayList<Object>(n);
   ArrayList<Object> c = (ArrayList<Object>) a;
   for (int i = 0; i < n; i++)
    b.add(c.get(i));
   a = b;
   return a;
  }
  return a;
 }

 @Override
 public Property getContainerProperty(Object itemId, Object propertyId) {
  return base.getContainerProperty(itemId, propertyId);
 }

 @Override
 public Class<?> getType(Object propertyId) {
  return base.getType(propertyId);
 }

 @Override
 public int size() {
  int n = base.size();

  // new items at the end of the base container are not counted
  if (isNewFilteredOut) {
   // Only the trailing run is removed. For base rows new, saved, new, new, the loop stops at the
   // saved row and gives 2, so the new row at index 0 is still counted.
   while (n > 0 && base.isItemNew(n - 1))
    n--;
   return n;
  }
  return n;
 }

 @Override
 public boolean containsId(Object itemId) {
  // TODO Check whether this should return if item is "newly created" but
  // is filtered out
  return base.containsId(itemId);
 }

 @Override
 public Item addItem(Object itemId) throws UnsupportedOperationException {

  return base.addItem(itemId);
 }

 @Override
 public Object addItem() throws UnsupportedOperationException {

  return base.addItem();
 }

 @Override
 public boolean removeItem(Object itemId)
  throws UnsupportedOperationException {

  return base.removeItem(itemId);
 }

 @Override
 public boolean addContainerProperty(Object propertyId, Class<?> type,
  Object defaultValue) throws UnsupportedOperationException {
  // The column set is fixed when the view is constructed.
  throw new UnsupportedOperationException("addContainerProperty");
 }

 @Override
 public boolean removeContainerProperty(Object propertyId)
  throws UnsupportedOperationException {
  throw new UnsupportedOperationException("removeContainerProperty");
 }

 @Override
 public boolean removeAllItems() throws UnsupportedOperationException {

  return base.removeAllItems();
 }

 @Override
 public void sort(Object[] propertyId, boolean[] ascending) {

  base.sort(propertyId, ascending);
 }

 @Override
 public Collection<?> getSortableContainerPropertyIds() {

  return base.getSortableContainerPropertyIds();
 }
}
