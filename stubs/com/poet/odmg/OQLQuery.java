/*
 * Stand-in for the POET object database (com.poet.odmg): not the vendor's code; a small in-memory
 * replacement written from the callers in this project, with only the members they use.
 */
package com.poet.odmg;

import com.poet.odmg.util.CollectionOfObject;

import java.util.ArrayList;
import java.util.List;

import org.odmg.QueryException;
import org.odmg.QueryInvalidException;
import org.odmg.TransactionNotInProgressException;

/**
 * An OQL query ("select x from x in Class where x.f = $1 order by x.g") run in the current thread's
 * open transaction; the subset understood is described in Query. execute returns a CollectionOfObject.
 */
public class OQLQuery implements org.odmg.OQLQuery {

	private Query query;
	private final List<Object> parameters = new ArrayList<>();

	public OQLQuery() {
	}

	public OQLQuery(String text) {
		try {
			create(text);
		} catch (QueryInvalidException e) {
			throw new POETRuntimeException(e.getMessage());
		}
	}

	@Override
	public void create(String text) throws QueryInvalidException {
		try {
			query = Query.select(text);
		} catch (IllegalArgumentException e) {
			throw new QueryInvalidException(e.getMessage());
		}
		parameters.clear();
	}

	@Override
	public void bind(Object parameter) {
		parameters.add(parameter);
	}

	@Override
	public Object execute() throws QueryException {
		if (query == null) {
			throw new QueryInvalidException("no query created");
		}
		Transaction t = Transaction.current();
		if (t == null || !t.isOpen()) {
			throw new TransactionNotInProgressException("a query needs an open transaction");
		}
		try {
			List<Object> hits = query.run(new Extent(t, query.className).all(), parameters);
			for (Object o : hits) {
				t.touch(o);
			}
			return new CollectionOfObject(hits);
		} catch (IllegalArgumentException e) {
			throw new QueryException(e.getMessage());
		} finally {
			parameters.clear();
		}
	}
}
