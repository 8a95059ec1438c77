/*
 * NamespaceContextMap is a mutable NamespaceContext backed by two insertion-ordered maps: prefix
 * to URI, and URI to the set of its prefixes. addNamespace keeps both directions in step when a
 * prefix is rebound. The xml and xmlns bindings are installed at construction and on clear, and
 * they cannot be added or changed afterwards. Lookups for an unknown prefix return the empty
 * namespace URI, and lookups for an unknown URI return null or an empty iterator.
 */
package com.id.shared.xml;

import com.id.shared.app.util.ReadOnlyIterator;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

public class NamespaceContextMap implements NamespaceContext {

	private final Map<String, String> namespaces = new LinkedHashMap<String, String>();
	/**
	 * Each reverse entry is a LinkedHashSet, so getPrefix returns the earliest prefix still bound
	 * to that URI.
	 */
	private final Map<String, Collection<String>> namespacesReversed = new LinkedHashMap<String, Collection<String>>();

	public NamespaceContextMap() {
		init();
	}

	private void init() {
		// The default prefix goes through addNamespace so that its prefix set stays mutable. The
		// xml and xmlns bindings are stored directly because addNamespace refuses them.
		addNamespace(XMLConstants.DEFAULT_NS_PREFIX, XMLConstants.NULL_NS_URI);
		namespaces.put(XMLConstants.XML_NS_PREFIX, XMLConstants.XML_NS_URI);
		namespacesReversed.put(XMLConstants.XML_NS_URI, Collections.unmodifiableCollection(Arrays.asList(XMLConstants.XML_NS_PREFIX)));
		namespaces.put(XMLConstants.XMLNS_ATTRIBUTE, XMLConstants.XMLNS_ATTRIBUTE_NS_URI);
		namespacesReversed.put(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, Collections.unmodifiableCollection(Arrays.asList(XMLConstants.XMLNS_ATTRIBUTE)));
	}

	public boolean addNamespace(final String prefix, final String namespaceURI) throws IllegalArgumentException {
		if (prefix == null)
			throw new IllegalArgumentException("prefix is null");
		if (namespaceURI == null)
			throw new IllegalArgumentException("namespaceURI is null");
		// Reserved prefixes and URIs are rejected by returning false rather than throwing.
		if (prefix.equals(XMLConstants.XML_NS_PREFIX) || prefix.equals(XMLConstants.XMLNS_ATTRIBUTE) || namespaceURI.equals(XMLConstants.XML_NS_URI) || namespaceURI.equals(XMLConstants.XMLNS_ATTRIBUTE_NS_URI))
			return false;
		final String oldURI = this.namespaces.put(prefix, namespaceURI);
		// Rebinding a prefix removes it from the old URI's prefix set, so getPrefix for the old
		// URI no longer reports it.
		if (oldURI != null && !oldURI.equals(namespaceURI)) {
			final Collection<String> oldPrefixes = this.namespacesReversed.get(oldURI);
			if (oldPrefixes != null)
				oldPrefixes.remove(prefix);
		}
		Collection<String> prefixes;
		if ((prefixes = this.namespacesReversed.get(namespaceURI)) == null)
			this.namespacesReversed.put(namespaceURI, (prefixes = new LinkedHashSet<String>()));
		prefixes.add(prefix);
		return true;
	}

	public void clear() {
		this.namespaces.clear();
		this.namespacesReversed.clear();
		// Restores the built-in bindings after clearing, so a cleared map still resolves xml and
		// xmlns.
		init();
	}

	@Override
	public String getNamespaceURI(final String prefix) {
		if (prefix == null)
			throw new IllegalArgumentException("prefix is null");
		String namespaceURI = this.namespaces.get(prefix);
		if (namespaceURI == null)
			namespaceURI = XMLConstants.NULL_NS_URI;
		return namespaceURI;
	}

	@Override
	public String getPrefix(final String namespaceURI) {
		if (namespaceURI == null)
			throw new IllegalArgumentException("namespaceURI is null");
		Collection<String> prefixes = this.namespacesReversed.get(namespaceURI);
		return prefixes == null || prefixes.isEmpty() ? null : prefixes.iterator().next();
	}

	@Override
	public Iterator<String> getPrefixes(final String namespaceURI) {
		if (namespaceURI == null)
			throw new IllegalArgumentException("namespaceURI is null");
		Collection<String> prefixes = this.namespacesReversed.get(namespaceURI);
		// Wrapped read-only, so callers cannot change the stored prefix set through the iterator.
		return ReadOnlyIterator.getInstance((prefixes == null) ? Collections.<String> emptySet() : prefixes);
	}

}
