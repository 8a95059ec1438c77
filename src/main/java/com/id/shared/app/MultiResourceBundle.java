/*
 * Merges the resource bundles of one base name found under several root URLs into a single bundle
 * for one locale. The constructor loads the bundle from each URL in turn, keeping those it finds
 * in URL order and recording a description of each it cannot find. Lookups return the value from
 * the first kept bundle that has the key, and key enumeration joins the keys of all kept bundles.
 */
package com.id.shared.app;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MultiResourceBundle extends ResourceBundle {
    private static final Logger LOGGER = LoggerFactory.getLogger(MultiResourceBundle.class);

    private final List<ResourceBundle> bundles = new ArrayList<>();
    private final List<String> missingBundles = new ArrayList<>();
    private final Locale locale;

    public MultiResourceBundle(String base, Locale locale, Collection<URL> urls) {
        this.locale = locale;
        for (URL url : urls) {
            // A null parent means only this URL is searched, so a bundle elsewhere on the class
            // path cannot stand in for it; the loader is closed once getBundle returns, and a
            // failed close is only logged.
            try (URLClassLoader loader = new URLClassLoader(new URL[]{url}, null)) {
                ResourceBundle resourceObj = ResourceBundle.getBundle(base, this.locale, loader);
                bundles.add(resourceObj);
            } catch (MissingResourceException e) {
                String missingBundlePath = String.format("URL: '%s%s', locale: '%s'", url.toString(), base, this.locale.toString());
                missingBundles.add(missingBundlePath);
                if (LOGGER.isDebugEnabled())
                    LOGGER.debug("MissingResourceException", e);
            } catch (IOException e) {
                LOGGER.warn("Could not close class loader for URL '{}'", url, e);
            }
        }
    }

    @Override
    public Enumeration<String> getKeys() {
        // A key held by two bundles appears twice in the result.
        final Collection<String> allStrings = new ArrayList<>();
        for (ResourceBundle r : bundles) {
            final Enumeration<String> theseStrings = r.getKeys();
            while (theseStrings.hasMoreElements())
                allStrings.add(theseStrings.nextElement());
        }
        return Collections.enumeration(allStrings);
    }

    @Override
    public Locale getLocale() {
        return this.locale;
    }

    @Override
    protected Object handleGetObject(@Nonnull String key) {
        // Earlier URLs win, so URL order decides between conflicting values; null here, with no
        // parent set, makes ResourceBundle.getString throw MissingResourceException.
        return bundles.stream()
                .filter(bundle -> bundle.containsKey(key))
                .map(bundle -> bundle.getObject(key))
                .findFirst()
                .orElse(null);
    }

    public List<String> getMissingBundles() {
        return missingBundles;
    }

    public boolean hasMissingResourceBundles() {
        return !missingBundles.isEmpty();
    }

}
