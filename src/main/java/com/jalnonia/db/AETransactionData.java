/*
 * Bundles an App Engine datastore service with a transaction so both travel together; both fields
 * start null.
 */
package com.jalnonia.db;

import com.google.appengine.api.datastore.DatastoreService;
import com.google.appengine.api.datastore.Transaction;

import java.io.Serializable;

public class AETransactionData implements Serializable {
	private static final long serialVersionUID=8098908L;
	public DatastoreService datastore = null;
	public Transaction txn = null;
}
