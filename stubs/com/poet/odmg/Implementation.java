/*
 * Stand-in for the POET object database (com.poet.odmg): not the vendor's code; a small in-memory
 * replacement written from the callers in this project, with only the members they use.
 */
package com.poet.odmg;

import org.odmg.DArray;
import org.odmg.DBag;
import org.odmg.DList;
import org.odmg.DMap;
import org.odmg.DSet;
import org.odmg.NotImplementedException;

/**
 * The ODMG factory. The persistent collection types are not part of the stand-in (the project makes
 * none): their factories throw NotImplementedException.
 */
public class Implementation implements org.odmg.Implementation {

	private final Transaction transaction;

	public Implementation() {
		this(null);
	}

	Implementation(Transaction transaction) {
		this.transaction = transaction;
	}

	/** The database that keeps the objects of this implementation's transaction (or of the current one). */
	public Database getPersistenceManager() {
		Transaction t = transaction != null ? transaction : Transaction.current();
		return t == null ? null : t.getDatabase();
	}

	@Override
	public org.odmg.Transaction newTransaction() {
		return new Transaction(Database.current());
	}

	@Override
	public org.odmg.Transaction currentTransaction() {
		return Transaction.current();
	}

	@Override
	public org.odmg.Database newDatabase() {
		return new Database();
	}

	@Override
	public org.odmg.OQLQuery newOQLQuery() {
		return new OQLQuery();
	}

	@Override
	public DList newDList() {
		throw new NotImplementedException("DList");
	}

	@Override
	public DBag newDBag() {
		throw new NotImplementedException("DBag");
	}

	@Override
	public DSet newDSet() {
		throw new NotImplementedException("DSet");
	}

	@Override
	public DArray newDArray() {
		throw new NotImplementedException("DArray");
	}

	@Override
	public DMap newDMap() {
		throw new NotImplementedException("DMap");
	}

	@Override
	public String getObjectId(Object obj) {
		org.odmg.Database db = getDatabase(obj);
		return db == null ? null : new ObjectServices((Database) db).getObjectId(obj).toString();
	}

	@Override
	public org.odmg.Database getDatabase(Object obj) {
		Database db = Database.current();
		return db != null && new ObjectServices(db).getObjectId(obj) != null ? db : null;
	}
}
