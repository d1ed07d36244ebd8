/*
 * Presents a view container as a tree. Each row stores its parent id in a named column, and a
 * parent value of 0 marks a root. Child and root lookups run against a separate global table
 * container. Each lookup clears that container's filters, adds an equality filter on the parent
 * column, copies the matching ids and clears the filters again, so filters set on it elsewhere are
 * lost. Parent lookups instead read the column from this view's own rows, and tree edits are
 * refused.
 */
package com.jalnonia.db;

import com.vaadin.data.Container;
import com.vaadin.data.Property;
import com.vaadin.data.util.filter.Compare;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

public class AEViewHierarchicalContainer extends AEViewContainer implements Container.Hierarchical {
	
	/**
	 * Name of the column holding the parent id; it serves both as a filter column on the global
	 * container and as a property of this view's items.
	 */
	private String ParentColumn;
	
	public String getParentColumn() {
		return ParentColumn;
	}

	/**
	 * Table queried for children and roots; its filter state is shared and reset by every such
	 * query.
	 */
	private AETableContainer globalContainer;
	
	private static final long serialVersionUID = -6746021101121659607L;

	public AEViewHierarchicalContainer(String ParentColumn, AETableContainer globalContainer, AEViewDefinition definition) throws Exception {
		super(definition);
		this.ParentColumn=ParentColumn;
		this.globalContainer=globalContainer;
	}
	
	public AEViewHierarchicalContainer(
			String ParentColumn,
			AETableContainer globalContainer,
			String viewName, 
			AETableContainer[] tables, 
			boolean[] readOnlyTables,
			String[] joinLeftTableFields, 
			int[] leftOuterJoin, Container.Filter[] whereFilters, 
			String[] sortColumns, 
			boolean[] ascending,
			LinkedHashMap<String, String> ColumnNameAliases,
			AEGeneratedColumn[] generatedColumns,
			AEGroupInfo[] groupBy			
			) throws Exception {
		super(viewName, 
				tables,
				readOnlyTables,
				joinLeftTableFields, 
				leftOuterJoin,
				whereFilters, 
				sortColumns, 
				ascending, 
				ColumnNameAliases,
				generatedColumns,
				groupBy);
		this.ParentColumn=ParentColumn;
		this.globalContainer=globalContainer;
		
	}

	/**
	 * For item 5, returns the ids of every global row whose parent column equals 5, or null rather
	 * than an empty collection when there are none.
	 */
	@Override
	public Collection<?> getChildren(Object itemId) {
		
		Container.Filter filter = new Compare.Equal(getParentColumn(), itemId);
		globalContainer.removeAllContainerFilters();
		globalContainer.addContainerFilter(filter);
		
		ArrayList<Object> children = new ArrayList<Object>();
		children.addAll(globalContainer.getItemIds());
		
		globalContainer.removeAllContainerFilters();
		
		if (children.size()>0) {
			return children;
		}else{
			return null;
		}
	}

	/**
	 * Returns the raw parent column value, so a root yields 0.
	 */
	@Override
	public Object getParent(Object itemId) {
		Property prop = getContainerProperty(itemId,getParentColumn());
		return prop.getValue();
	}

	/**
	 * Unlike getChildren, returns an empty list when no row has parent 0.
	 */
	@Override
	public Collection<?> rootItemIds() {
		
		Container.Filter filter = new Compare.Equal(getParentColumn(), 0);
		globalContainer.removeAllContainerFilters();
		globalContainer.addContainerFilter(filter);
		
		ArrayList<Object> children = new ArrayList<Object>();
		children.addAll(globalContainer.getItemIds());
		
		globalContainer.removeAllContainerFilters();
		
		return children;
	}

	@Override
	public boolean setParent(Object itemId, Object newParentId)
			throws UnsupportedOperationException {
		// changing the parent is not supported
		return false;
	}

	/**
	 * Allowance follows actual children, so a leaf reports that children are not allowed.
	 */
	@Override
	public boolean areChildrenAllowed(Object itemId) {
	
		return hasChildren(itemId);
	}

	@Override
	public boolean setChildrenAllowed(Object itemId, boolean areChildrenAllowed)
			throws UnsupportedOperationException {
		// not supported, derived from hasChildren
		return false;
	}

	@Override
	public boolean isRoot(Object itemId) {
		
		Property prop=getContainerProperty(itemId, getParentColumn());
		// The cast requires the parent column to hold Integer values.
		Integer parentVal=(Integer) prop.getValue();
		
		if (parentVal==0) {
			return true;
		}else{
			return false;
		}
		
	}

	/**
	 * Runs the same filtered query as getChildren and only tests whether it found anything.
	 */
	@Override
	public boolean hasChildren(Object itemId) {
		Container.Filter filter = new Compare.Equal(getParentColumn(), itemId);
		globalContainer.removeAllContainerFilters();
		globalContainer.addContainerFilter(filter);
		
		ArrayList<Object> children = new ArrayList<Object>();
		children.addAll(globalContainer.getItemIds());
		
		globalContainer.removeAllContainerFilters();
		
		if (children.size()>0) {
			return true;
		}else{
			return false;
		}
	}

}
