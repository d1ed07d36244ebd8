/*
 * Base for a table definition that carries free-form string properties for the table and for each
 * column. Both maps are built lazily: the first accessor call runs init, which parses the
 * overridable hook strings for the table and each column as comma-separated key:value lists.
 * Property and column names are trimmed and lowercased before storage or lookup, and values are
 * trimmed and lose one pair of surrounding quotes. validateTableAndFieldProperties then checks the
 * collected names against caller-supplied dictionaries.
 */
package com.jalnonia.db;

import com.beltetro.core.DataOrgano;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/**
 * <p>This service class incorporates tableInfo, which is a mandatory field for each table. 
 * Additionally, it allows to link various relevant application properties to 
 * tables and table columns. Technically, these table and field properties will be handled as 
 * serializable name-value pairs. Alternatively, application is free to cast each
 * field into an explicit data member.</p>
 */
public abstract class AEVaadTable implements VaadEngine, Serializable{
	private static final long serialVersionUID=1L;
	protected AETableDefinition tableInfo;
    private LinkedHashMap<String,String> tableProperties;
    private LinkedHashMap<String,LinkedHashMap<String,String>> fieldProperties;
       
    /*
     * Override to supply Vaadin-specific table properties as a comma-separated
     * list of key:value pairs. It is called once, during initialization.
     * This implementation does not register any table property.
     */
    public String getVaadinSpecificTableInfo(){
    	return null;
    }

    
    /*
     * Override to supply Vaadin-specific properties of the given column as a
     * comma-separated list of key:value pairs. It is called once per column,
     * during initialization. This implementation does not register any field property.
     */
    public String getVaadinSpecificFieldInfo(int colno){
    	return null;
    }

    private void init(){
    	// tableProperties must be set before the add calls below, since they call init whenever it
    	// is null and would otherwise recurse.
    	tableProperties=new LinkedHashMap<String,String>();
        fieldProperties=new LinkedHashMap<String,LinkedHashMap<String,String>>();
        addTablePropertyList(getVaadinSpecificTableInfo());
        // Column hooks are read only once, so tableInfo must be set before the first property
        // access; otherwise no column properties are loaded from hooks.
        if((tableInfo==null)||(tableInfo.columnNames==null)) return;
        int colno=tableInfo.columnNames.length;
        for(int i=0;i<colno;i++){
        	String description=getVaadinSpecificFieldInfo(i);
        	if(description != null)
        		addFieldPropertyList(tableInfo.columnNames[i],description);
        }
    }

    
    public void addFieldPropertyList(String columnName, String description){
    	// Runs init even when description is null, so the call still loads the hook properties.
    	if(tableProperties==null) init();
    	if(description==null) return;
    	description=description.trim();
       	int n=DataOrgano.GetSmartFieldQuantity(description,',');
    	for(int i=0;i<n;i++) {
    		// Each comma field splits at ':' into field 0 as key and GetSmartFieldValueRest from
    		// field 1 as value; normalization happens in setFieldProperty.
    		String s=DataOrgano.GetSmartFieldValue(description,',',i);
    		String key=DataOrgano.GetSmartFieldValue(s,':',0);
    		String val=DataOrgano.GetSmartFieldValueRest(s,':',1);
    		setFieldProperty(columnName, key, val);
    	}
    }
 
    public void addTablePropertyList(String description){
    	if(tableProperties==null) init();
    	if(description==null) return;
    	description=description.trim();
       	int n=DataOrgano.GetSmartFieldQuantity(description,',');
    	for(int i=0;i<n;i++) {
    		String s=DataOrgano.GetSmartFieldValue(description,',',i);
    		String key=DataOrgano.GetSmartFieldValue(s,':',0);
    		String val=DataOrgano.GetSmartFieldValueRest(s,':',1);
    		setTableProperty(key,val);
    	}
    }

    public String getTableProperty(String property){
    	if(tableProperties==null) init();
    	if(property==null) return null;
    	// Normalized like the stored keys, so " Width" finds what was set as "width".
    	return tableProperties.get(property.trim().toLowerCase());
    }
    
    private String refineValue(String value){
		if(value==null) return null;
		value=value.trim();
		// Removes one outer pair of quotes: ""x"" becomes "x", and a padded "y" becomes y.
		if(value.startsWith("\"") && value.endsWith("\""))
			value=value.substring(1,value.length()-1);
		return value;
    }
    
    public void setTableProperty(String property, String value){
    	if(property==null) return;
    	if(tableProperties==null) init();
    	// A null value deletes the property instead of storing null.
    	if(value==null){
    		tableProperties.remove(property.trim().toLowerCase());
    	} else {
    		tableProperties.put(property.trim().toLowerCase(),refineValue(value));
    	}
    }
    
    public void setTableProperty(String property, String value, int beginIndex, int endIndex){
    	// The substring uses String.substring bounds, with endIndex exclusive.
    	value=value.substring(beginIndex,endIndex);
    	setTableProperty(property,value);
    }


	public void setFieldProperty(String columnName, String property, String value){
    	if((columnName==null)||(property==null)) return;
    	if(tableProperties==null) init();
    	columnName=columnName.trim().toLowerCase();
    	property=property.trim().toLowerCase();
    	LinkedHashMap<String,String> colmap=fieldProperties.get(columnName);
    	// Column maps are created on first use, keyed by the normalized column name.
    	if(colmap==null){
    		colmap=new LinkedHashMap<String,String>();
    		fieldProperties.put(columnName,colmap);
    	}
    	if(value==null){
    		colmap.remove(property);
    	} else {
    		colmap.put(property,refineValue(value));
    	}
    }
    
    public String getFieldProperty(String columnName, String property){
    	if((columnName==null)||(property==null)) return null;
    	if(tableProperties==null) init();
    	columnName=columnName.trim().toLowerCase();
    	property=property.trim().toLowerCase();
    	LinkedHashMap<String,String> colmap=fieldProperties.get(columnName);
    	// Even a read stores an empty map for an unknown column, so a later validation reports
    	// that name if it is not a real column.
    	if(colmap==null){
    		colmap=new LinkedHashMap<String,String>();
    		fieldProperties.put(columnName,colmap);
    	}
    	return colmap.get(property);
    }

    /**
     * Reports no referenced table for any column; it is public, so a subclass can override it.
     */
    public String getFieldReferencedTable(int colno){
    	return null;
    }
    
	public LinkedHashMap<String,String> getTablePropertyMap(){
		if(tableProperties==null) init();
		// Returns the live map, so changes made by the caller alter the stored properties.
		return tableProperties;
	}


	public LinkedHashMap<String,String> getColumnPropertyMap(String columnName){
		if(columnName==null) return null;
		if(tableProperties==null) init();
    	columnName=columnName.trim().toLowerCase();
    	LinkedHashMap<String,String> colmap=fieldProperties.get(columnName);
    	if(colmap==null){
    		colmap=new LinkedHashMap<String,String>();
    		fieldProperties.put(columnName,colmap);
    	}
    	// Also the live map, created empty if absent.
    	return colmap;
	}

	public AETableDefinition getTableInfo(){
		return tableInfo;
	}
	
    public AETableContainer getContainer() throws Exception {
    	// Builds a new container on every call, passing this object along with the definition.
    	return new AETableContainer(tableInfo,true,this);
	}

    
    public void validateTableAndFieldProperties(HashSet<String> tableDictionary, HashSet<String> fieldDictionary) throws Exception{
        if(tableInfo==null)
        	throw new Exception("tableInfo is not specified (null)");
        String cols[]=tableInfo.columnNames;
        if((cols==null)||(cols.length==0))
        	throw new Exception("column names are not specified (null)");
        int n=cols.length;
        LinkedHashSet<String> columnDictionary=new LinkedHashSet<String>();
        for(int i=0;i<n;i++) {
        	// Lowercased to match stored column keys, but not trimmed, so a column name with
        	// surrounding spaces never matches.
        	columnDictionary.add(cols[i].toLowerCase());
        }
    	// Reading the table map runs init if needed, which also guarantees that fieldProperties is
    	// non-null for the loop below.
    	LinkedHashMap<String,String> tableProps=getTablePropertyMap();
        Iterator iterator=tableProps.keySet().iterator();
        String key,colname;
        while(iterator.hasNext()){
        	key=(String)iterator.next();
        	// The first unknown key ends validation with an exception; dictionary entries must be
        	// lowercase to match.
        	if(!(tableDictionary.contains(key)))
        		throw new Exception("Table property "+key+" is unknown");
        }
        iterator=fieldProperties.keySet().iterator();
        LinkedHashMap<String,String> colmap;
        while(iterator.hasNext()){ 
        	colname=(String)iterator.next();
        	if(!columnDictionary.contains(colname))
        		throw new Exception("Property column name "+colname+" is not present in table "+tableInfo.tableName);
        	colmap=fieldProperties.get(colname);
        	Iterator iterator2=colmap.keySet().iterator();
        	while(iterator2.hasNext()){   
            	key=(String)iterator2.next();
            	if(!(fieldDictionary.contains(key)))
            		throw new Exception("Property "+key+" for column "+colname+" in table "+tableInfo.tableName+" is unknown");
        	}
        }
    }

}
