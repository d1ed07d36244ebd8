package com.jalnonia.db.jdbc;

import com.jalnonia.db.AEColumnProperty;
import com.jalnonia.db.AEFilter;
import com.jalnonia.db.AERawItem;
import com.jalnonia.db.AESort;
import com.jalnonia.db.AETransactionData;
import com.jalnonia.db.AEVaadTable;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 *	Vaadin on DataBase abstraction class. 
 *	Working with JDBC connections.
 *	_tblname_base is utilized for SelectRows, vDeleteRowById and InsertUpdateRow methods.
 */
public class JdbcVaadTable extends AEVaadTable 
{
	private static final long serialVersionUID = 1L;

	//configuration constants private:
	private final int QUOTATION_OFFSET = 1;
	/**
	 * QUOTATION_MASK 6 is binary 110 and keeps only bits 1 and 2, which hold the quotation choice.
	 * The immediate-commit bit (1) and the escaped bit (8) fall outside it. For example, options
	 * 11 (1|2|8) gives 11 & 6 = 2: single quote, escaped, immediate commit.
	 */
	private final int QUOTATION_MASK = 6;

	//Public options
	public final int OPTION_IS_IMMEDIATE_COMMIT_REQUIRED = 1;

	/**
	 * 		These options select the QuoteChar used around string values by getQuotedString;
	 * 		a quotation mark inside a value is written as QuoteReplace. Values sent to the
	 * 		database are bound as parameters, where only the replacement applies.
	 */
	public final int OPTION_IS_QUOTATION_DOUBLEQUOTE = 0x0 << QUOTATION_OFFSET;
	public final int OPTION_IS_QUOTATION_SINGLEQUOTE = 0x1 << QUOTATION_OFFSET;
	public final int OPTION_IS_QUOTATION_BACKSINGLEQUOTE = 0x2 << QUOTATION_OFFSET;
	public final int OPTION_IS_QUOTATION_SLASHSINGLEQUOTE = 0x3 << QUOTATION_OFFSET;

	//a quotation mark inside a value is either escaped or replaced by another char:
	public final int OPTION_IS_QUOTATION_MARK_ESCAPED = 0x4 << QUOTATION_OFFSET;
	/**
	 * This is 0, so replacement applies whenever OPTION_IS_QUOTATION_MARK_ESCAPED (8) is not set.
	 */
	public final int OPTION_IS_QUOTATION_MARK_REPLACED = 0x0 << QUOTATION_OFFSET;

	//Connection data
	protected String _driverDB;
	protected String _urlDB;
	protected String _userDB;
	protected String _passwordDB;
	protected Connection _conDB;
	protected boolean isImmediateCommitRequired;
	protected boolean isQuotationMarkEscaped;
	
	//Quotation string data:
	protected char QuoteChar;
	protected String QuoteReplace;

	//values of the sql command being built, bound in order to its '?' marks
	protected ArrayList<Object> sqlValues = new ArrayList<Object>();
	
	public String TimeStampField = "Time_Stamp"; 

	public JdbcVaadTable() 
	{}

	public JdbcVaadTable(String _driverDB, String _urlDB, String _userDB, String _passwordDB, long options) 
	{
		init(_driverDB, _urlDB, _userDB, _passwordDB, options);
	}
	
	public void	init(String _driverDB, String _urlDB, String _userDB, String _passwordDB, long options) 
	{
		this._driverDB = _driverDB;
		this._urlDB = _urlDB;
		this._userDB = _userDB;
		this._passwordDB = _passwordDB;
		isImmediateCommitRequired = (options & OPTION_IS_IMMEDIATE_COMMIT_REQUIRED) != 0;
		isQuotationMarkEscaped = (options & OPTION_IS_QUOTATION_MARK_ESCAPED) != 0;
		switch(((int)options & QUOTATION_MASK))
		{
		case OPTION_IS_QUOTATION_DOUBLEQUOTE:
			QuoteChar = '\"';
			QuoteReplace = isQuotationMarkEscaped ? "\\\"" : "'";
			break;
		case OPTION_IS_QUOTATION_SINGLEQUOTE:
			QuoteChar = '\'';
			QuoteReplace = isQuotationMarkEscaped ? "\\'" : "`";
			break;
		case OPTION_IS_QUOTATION_BACKSINGLEQUOTE:
			QuoteChar = '`';
			QuoteReplace = isQuotationMarkEscaped ? "\\`" : "'";
			break;
		case OPTION_IS_QUOTATION_SLASHSINGLEQUOTE:
			QuoteChar = '\'';
			QuoteReplace = isQuotationMarkEscaped ? "\\'" : "'";
			break;
		default:
			break;
		}
	}

	/**
	 * 		Override this method if your DataBase activation is differs
	 * from the current realization
	 * @throws Exception - any problems 
	 */
	protected void openConnection() throws Exception 
	{
		Class.forName(_driverDB);
		_conDB = DriverManager.getConnection(_urlDB, _userDB, _passwordDB);
	}
	
	/**
	 * 		Override this method if your DataBase behaviour is differs
	 * from the current realization
	 * @throws Exception 
	 */
	protected void closeConnection() throws Exception 
	{
		// Setting _conDB to null makes a second close do nothing.
		if (_conDB != null) {
			_conDB.close();
			_conDB = null;
		}
	}

	/**
	 * @param orig string to quote
	 * @return orig enclosed in QuoteChar, or "null"
	 */
	protected String getQuotedString(String orig)
	{
		if (orig == null) {
			// A null is written as the bare word null, without quote characters.
			return "null";
		}
		StringBuilder dst = new StringBuilder();
		dst.append(QuoteChar);
		int n = orig.length();
		for (int i = 0; i < n; i++) 
		{
			char c = orig.charAt(i);
			// With single quotes and replacement, O'Neil becomes 'O`Neil'.
			if (c == QuoteChar) {
				dst.append(QuoteReplace);
				continue;
			}
			dst.append(c);
		}
		dst.append(QuoteChar);
		return dst.toString();
	}
	
	/**
	 * @param data to get
	 * @param type to get
	 * @return string of value for sql command: "null", or a '?' mark whose value is added
	 * to sqlValues; a string keeps its quotation marks when they are escaped and has them
	 * written as QuoteReplace when they are replaced
	 */
	protected String getRequiredDataValue(Object data, Class<?> type)
	{
		if (data == null) {
			return "null";
		}
		if ((type == Integer.class) || (type == Long.class))
		{
			// Each value is appended in the order its '?' appears in the command text, so callers
			// must build the text in that same order. A null adds nothing, so it returns the
			// literal null and keeps the count aligned.
			sqlValues.add(data);
		} else {
			String s = data.toString();
			sqlValues.add(isQuotationMarkEscaped ? s : s.replace(String.valueOf(QuoteChar), QuoteReplace));
		}
		return "?";
	}

	/**
	 * @param query sql command with '?' marks
	 * @param autoGeneratedKeys Statement.RETURN_GENERATED_KEYS or Statement.NO_GENERATED_KEYS
	 * @return the command prepared with the values of sqlValues bound
	 */
	protected PreparedStatement prepareStatement(String query, int autoGeneratedKeys) throws Exception
	{
		PreparedStatement statement = _conDB.prepareStatement(query, autoGeneratedKeys);
		for (int i = 0; i < sqlValues.size(); i++) {
			// JDBC parameter indexes start at 1.
			statement.setObject(i + 1, sqlValues.get(i));
		}
		return statement;
	}

	/*
	 * (non-Javadoc)
	 * @see com.jalnonia.db.AEVaadTable#FinalTransactionCommit(com.jalnonia.db.AETransactionData)
	 */
	@Override
	public void FinalTransactionCommit(AETransactionData transaction) throws Exception {
		return;
	}

	/*
	 * (non-Javadoc)
	 * @see com.jalnonia.db.AEVaadTable#FinalTransactionRollback(com.jalnonia.db.AETransactionData)
	 */
	@Override
	public void FinalTransactionRollback(AETransactionData transaction) throws Exception {
		return;
	}
	

	/*
	 * (non-Javadoc)
	 * @see com.jalnonia.db.AEVaadTable#SelectRowsGeneral(java.lang.String, java.lang.String, int, int, java.util.ArrayList, java.util.ArrayList)
	 */
	@Override
	public List<Object> SelectRowsGeneral(String tblname, String tblname_base, int limit, int offset, ArrayList<AEFilter> aeFilter, ArrayList<AESort> aeSort)
	throws Exception 
	{
		return SelectRows(tblname, tblname_base, limit, offset, aeFilter, aeSort);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.jalnonia.db.AEVaadTable#allocateNewId(com.jalnonia.db.AERawItem, java.lang.String)
	 */
	@Override
	public void allocateNewId(AERawItem item, String tblname) throws Exception {}
	
	/*
	 * (non-Javadoc)
	 * @see com.jalnonia.db.AEVaadTable#vdIsTimeStampSupported()
	 */
	@Override
	public boolean vdIsTimeStampSupported() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.jalnonia.db.AEVaadTable#isNewItemHasDummyId()
	 */
	@Override
	public boolean isNewItemHasDummyId() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.jalnonia.db.AEVaadTable#vdSetFieldValue(java.lang.Object, java.lang.String, int, java.lang.Object)
	 */
	@Override
	public void vdSetFieldValue(Object entity, String fieldName, int fieldNr, Object fieldValue)
	throws Exception {
		return;
	}

	/*
	 * (non-Javadoc)
	 * @see com.jalnonia.db.AEVaadTable#vdGetFieldValue(java.lang.Object, java.lang.String, int)
	 */
	@Override
	public Object vdGetFieldValue(Object entity, String fieldName, int fieldNr) {

		Object dat[] = (Object [])entity;
		int datamnt = dat.length - 1;

		// A number outside the value slots, such as the -1 from vdGetTimeStamp, falls through to
		// lookup by name. With 3 columns, dat has 4 slots and datamnt is 3.
		if ((fieldNr >= 0) && (fieldNr < datamnt)) {
			return dat[fieldNr];
		}

		// SelectRows puts the column names array in the last slot.
		String[] cols = (String[])dat[datamnt];
		
		// The search runs from the last column back, so with duplicate names the later column
		// wins.
		for (int i = (datamnt - 1); 0 <= i; i--) {
			if (cols[i].equals(fieldName)) {
				return dat[i];
			}
		}
		
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.jalnonia.db.AEVaadTable#isCommitNeededRefresh()
	 */
	@Override
	public boolean isCommitNeededRefresh() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.jalnonia.db.AEVaadTable#vDeleteRowById(java.lang.String, java.lang.String, long, com.jalnonia.db.AETransactionData, boolean, java.lang.String)
	 */
	@Override
	public void vDeleteRowById(
		String tblname,
		String tblname_base,
		long id,
		AETransactionData transaction,
		boolean finalCommit,
		String primaryKey)
	throws Exception 
	{
		// Each operation opens its own connection and closes it in finally.
		openConnection();
		try {
			String deleteQuery =
				new	StringBuilder()
						.append("delete from ")
						.append(tblname_base)
						.append(" where ")
						.append(primaryKey)
						.append(" = ")
						.append(id)
						.toString();

			Statement statement = _conDB.createStatement();	
			try {
				statement.executeUpdate(deleteQuery);
			} finally {
				statement.close();
			}
			
			//a connection in auto-commit mode has committed already
			if (isImmediateCommitRequired && !_conDB.getAutoCommit()) {
				_conDB.commit();
			}
		} finally {
			closeConnection();
		}
	}
	
	/**
	 * @param tblname
	 * @param id
	 * @return sql value placed for the primary key of a new row
	 */
	protected String getPrimaryKeyForInsert(String tblname, long id) throws Exception {
		return "null";
	}
	
	/**
	 * @param query insert query to perform
	 * @param statement the query prepared with Statement.RETURN_GENERATED_KEYS
	 * @return id getted
	 */
	protected long executeInsertWithNewIdRequired(String query, PreparedStatement statement, String tablename)
	throws Exception {
		Object key;
		statement.execute();
		ResultSet rs = statement.getGeneratedKeys();
		if (rs.next()) {
			key = rs.getObject(1);
			if (key instanceof Integer) {
				return ((Integer)key).longValue();
			} else if (key instanceof Long) {
				return (Long)key;
			}
			// Other key types are parsed from their text, which throws if it is not a whole
			// number.
			return new Long(Long.parseLong(key.toString()));
		}
		// This is reached when the driver returns no generated key row.
		throw new Exception("Not supported generated keys getting");
	}

	/*
	 * (non-Javadoc)
	 * @see com.jalnonia.db.AEVaadTable#InsertUpdateRow(java.lang.String, java.lang.String, com.jalnonia.db.AERawItem, com.jalnonia.db.AETransactionData, boolean)
	 */
	@Override
	public void InsertUpdateRow(
		String tblname,
		String tblname_base,
		AERawItem item,
		AETransactionData transaction,
		boolean finalCommit)
	throws Exception {

		long id = item.getIdKey();
		openConnection();
		PreparedStatement statement = null;
		try {
			boolean timeStamped = false;
			long timeStamp = System.currentTimeMillis();
			StringBuilder query = new StringBuilder();
			// This clears values left from an earlier command on this instance before new ones are
			// collected.
			sqlValues.clear();
			int colamount = item.getRecordableColumnAmount();
			int keycolumn = item.getPrimaryColumnNumber();

			//if isNew - insert
			if (item.isNew()) {
				// VALUES is positional with no column list, so the recordable columns must follow
				// the table's column order.
				query.append(new StringBuilder().append("insert into ").append(tblname_base).append(" VALUES(").toString());
				String insSp = "";
				for(int i = 0; i < colamount; i++)
				{
					query.append(insSp);
					insSp = ",";
					AEColumnProperty prop = item.getAEColumnProperty(i);
					if (i != keycolumn) 
					{
						String val;
						if (item.getColumnName(i).equals(TimeStampField)) {
							val = Long.toString(timeStamp);
							timeStamped = true;
						} else {
							val = getRequiredDataValue(prop.getValue(), prop.getType());
						}
						query.append(val);	
					} else {
						// A positive id is written as a literal and no key is read back. Otherwise
						// getPrimaryKeyForInsert supplies the value ("null" here) and the
						// generated key is requested below.
						if (id > 0) {
							query.append(Long.toString(id));
						} else {
							query.append(
								getPrimaryKeyForInsert(tblname_base, id)
							);
						}
					}
				}
				// With no column named TimeStampField, the time stamp goes in as the last value,
				// so the table's last column takes it.
				if (!timeStamped) {
					query.append(insSp);
					String val = Long.toString(timeStamp);
					query.append(val);
				}	
				query.append(')');
				statement = prepareStatement(query.toString(), id > 0 ? Statement.NO_GENERATED_KEYS : Statement.RETURN_GENERATED_KEYS);
				if (id > 0) {
					statement.executeUpdate();
				} else {
					//get id which was generated:
					id = executeInsertWithNewIdRequired(query.toString(), statement, tblname_base);
					// Only a positive generated id is stored on the item.
					if (id > 0) {
						item.setPrimaryKey(id);
					}
				}
			} else { /* else update */
				query.append(new StringBuilder().append("update ").append(tblname_base).append(" set").toString());
				// The first column follows "set" after a space, and later columns are separated by
				// commas.
				char colsep = ' ';
				for(int i = 0; i < colamount; i++) {
					if (i != keycolumn) {
						AEColumnProperty prop = item.getAEColumnProperty(i);
						query.append(colsep);
						colsep = ',';
						String colname = item.getColumnName(i);
						query.append(colname);
						query.append('=');
						String val;
						if (colname.equals(TimeStampField)) {
							val = Long.toString(timeStamp);
							timeStamped = true;
						} else {
							val = getRequiredDataValue(prop.getValue(), prop.getType());
						}
						query.append(val);	
					}
				}
				// With no column named TimeStampField, the time stamp is still set through that
				// column name.
				if (!timeStamped) {
					query.append(colsep);
					query.append(TimeStampField);
					query.append('=');
					query.append(Long.toString(timeStamp));
				}	
				query.append(" where ");
				query.append(item.getColumnName(keycolumn));
				query.append('=');
				query.append(Long.toString(id));
				statement = prepareStatement(query.toString(), Statement.NO_GENERATED_KEYS);
				statement.executeUpdate();
			}

			//a connection in auto-commit mode has committed already
			if (isImmediateCommitRequired && !_conDB.getAutoCommit()) {
				_conDB.commit();
			}

			// This is reached only after the statement, and any commit, succeeded without an
			// exception.
			item.commit(timeStamp);
		} finally {
			if (statement != null) {
				statement.close();
			}
			closeConnection();
		}
	}

	protected void placeOperatorWhereClause(StringBuilder s, String columnName, Class<?> type, Object val, AEFilter.FilterOperator operator)
	{
		int n;
		int i;
		Object[] pool;
		String sinSp;
		
		s.append(columnName);
		
		/**
		 * 	EQUAL, GREATER_THAN, GREATER_THAN_OR_EQUAL, IN,
	     *  LESS_THAN, LESS_THAN_OR_EQUAL, NOT_EQUAL
		 */
		switch(operator) {
		case EQUAL:
			s.append('=');
			s.append(getRequiredDataValue(val, type));
			break;
		case GREATER_THAN:
			s.append(">");
			s.append(getRequiredDataValue(val, type));
			break;
		case GREATER_THAN_OR_EQUAL:
			s.append(">=");
			s.append(getRequiredDataValue(val, type));
			break;
		case IN:
			s.append(" in (");
			pool = (Object[])val;
			n = pool.length;
			sinSp = "";
			for(i = 0; i < n; i++) {
					s.append(sinSp);
					sinSp = ",";
			s.append(getRequiredDataValue(pool[i], type));
			}
			s.append(")");
			break;
		case LESS_THAN:
			s.append("<");
			s.append(getRequiredDataValue(val, type));
			break;
		case LESS_THAN_OR_EQUAL:
			s.append("<=");
			s.append(getRequiredDataValue(val, type));
			break;
		case NOT_EQUAL:
			s.append("!=");
			s.append(getRequiredDataValue(val, type));
			break;
		default:
			break;
		}
	}

	protected void placeOrderByColumn(StringBuilder s, String columnName, boolean isDescending)
	{
		s.append(columnName);
		if (isDescending) {
			s.append(" DESC");
		}
	}
	
	/**
	 * 		Places no limit or offset clause; override for databases
	 * that support them.
	 */
	protected void placeOffsetAndLimit(StringBuilder s, int limit, int offset)
	{
	}
	
	public String getAdditionalClauses(String tblname, int limit, int offset, ArrayList<AEFilter> aeFilter, ArrayList<AESort> aeSort)
	{
		StringBuilder s = new StringBuilder();
		int filtSz = aeFilter == null ? 0 : aeFilter.size();
		String whereSep = " where (";
		
		for(int i = 0; i < filtSz; i++) {
			s.append(whereSep);
			// Filters are joined as " where (a=?)and(b>?)", followed by one space.
			whereSep = "and(";
			AEFilter filter = aeFilter.get(i);
			
			String columnName = filter.getColumnName();
			Class<?> type = filter.getType();
			Object val = filter.getValue();
			AEFilter.FilterOperator operator = filter.getFilterOperator();
			placeOperatorWhereClause(s, columnName, type, val, operator);
			
			s.append(')');
		}
		if (filtSz > 0) {
			s.append(' ');
		}

		int sortSz = aeSort == null ? 0 : aeSort.size();
		String orderSep = " order by ";
		for(int i = 0; i < sortSz; i++) {
			AESort sort = aeSort.get(i);
			
			s.append(orderSep);
			orderSep = ",";
			String columnName = sort.getColumnName();
			boolean desc = (sort.getSortDirection() == AESort.SortDirection.DESCENDING);
			placeOrderByColumn(s, columnName, desc);
		}
		
		// Any limit or offset text is placed after the order by clause.
		placeOffsetAndLimit(s, limit, offset);
		return s.toString();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.jalnonia.db.AEVaadTable#SelectRows(java.lang.String, java.lang.String, int, int, java.util.ArrayList, java.util.ArrayList)
	 */
	@Override
	public List<Object> SelectRows(String tblname, String tblname_base, int limit, int offset, ArrayList<AEFilter> aeFilter, ArrayList<AESort> aeSort)
	throws Exception {

		openConnection();
		PreparedStatement statement = null;
		try {
			//additional sql clauses placement:	
			sqlValues.clear();
			// sqlValues is emptied before any '?' is placed, so binding starts at the first value
			// of this command.
			String additionalClauses = getAdditionalClauses(tblname_base, limit, offset, aeFilter, aeSort);

			String selectString =
				additionalClauses != null && additionalClauses.trim().length() > 0 ?
					new	StringBuilder()
							.append("select * from ")
							.append(tblname_base)
							.append(" ")
							.append(additionalClauses)
							.toString()
						:
					new	StringBuilder()
							.append("select * from ")
							.append(tblname_base)
							.toString();

			List<Object> list = new ArrayList<Object>();
			statement = prepareStatement(selectString, Statement.NO_GENERATED_KEYS);
			ResultSet rsset = statement.executeQuery();	
			ResultSetMetaData metaData = rsset.getMetaData();
			int colamnt = metaData.getColumnCount();
		
			// With zero columns, the result is an empty list.
			if (colamnt > 0) {
				String cols[] = new String[colamnt];
				for(int i = 0; i < colamnt; i++) {
					cols[i] = metaData.getColumnName(i+1);
				}
				int objamnt = colamnt + 1;
				//each row holds the column values followed by the column names array
				while(rsset.next()) {
					Object dat[] = new Object[objamnt];
					for(int i = 0; i < colamnt; i++) {
						// Values are read by column name, in the order of cols.
						dat[i] = rsset.getObject(cols[i]);
					}
					// Every row refers to the same names array.
					dat[colamnt] = cols;
					list.add(dat);
				}
			}
			return list;
		} finally {
			if (statement != null) {
				statement.close();
			}
			closeConnection();
		}
	}

	
	/*
	 * (non-Javadoc)
	 * @see com.jalnonia.db.AEVaadTable#vvdGetPrimaryId(java.lang.Object, java.lang.String, int)
	 */
	@Override
	public long vvdGetPrimaryId(Object entity, String idColumnName, int idColumnNr) {
		Object o= vdGetFieldValue(entity, idColumnName, idColumnNr);
		if (o instanceof Integer) {
			return ((Integer)o).longValue();
		}
		if (o instanceof Long) {
			return (Long)o;
		}
		// -1 is returned for null or any type other than Integer and Long.
		return -1;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.jalnonia.db.AEVaadTable#vdGetTimeStamp(java.lang.Object)
	 */
	@Override
	public Object vdGetTimeStamp(Object entity) {
		// Passing -1 forces the lookup by column name.
		return vdGetFieldValue(entity, TimeStampField, -1);
	}

	/* (non-Javadoc)
	 * @see com.jalnonia.db.AEVaadTable#isBaseTableSeparationSupported()
	 */
	@Override
	public boolean isBaseTableSeparationSupported() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.jalnonia.db.AEVaadTable#isAEFilterAndSorterSupported()
	 */
	@Override
	public boolean isAEFilterAndSorterSupported() {
		return true;
	}
}
