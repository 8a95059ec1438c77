/*
 * Loads icons from classpath resource paths and caches up to 1000 of them in an LRU cache, so
 * repeated requests for one path return the same ImageIcon while it stays cached. A failed load is
 * logged and replaced by the icon cached under EMPTY_ICON_URL, and getInstance maps null or empty
 * paths straight to that key. The overlay helpers fetch icons through the same cache before
 * handing them to the OverlayableIcon.
 */
package com.id.shared.gui.utils;

import com.id.shared.app.util.CacheMissedRequestSupplier;
import com.id.shared.app.util.LRUCache;
import com.id.shared.app.util.TextUtils;
import com.id.shared.gui.graphic.OverlayableIcon;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IconFactory {

  public static final String EMPTY_ICON_URL = "";
  private static final int MAX_CACHE_SIZE = 1000;

  private static final Logger logger = LoggerFactory.getLogger(IconFactory.class);

  private static final LRUCache<String, ImageIcon> icons = new LRUCache<>(MAX_CACHE_SIZE, new CacheMissedRequestSupplier<String, ImageIcon>() {
    @Override
    public ImageIcon getMissed(String url) {
      ImageIcon icon = createInstance(url);
      if (icon == null && !EMPTY_ICON_URL.equals(url)) {
        return icons.get(EMPTY_ICON_URL);
      }

      return icon;
    }
  });

  public static Icon getInstance(String url) {
    return icons.get(TextUtils.isEmpty(url) ? EMPTY_ICON_URL : url);
  }

  public static boolean addOverlay(final OverlayableIcon cntnr, final String url, final int location) {
    if (cntnr == null || TextUtils.isEmpty(url)) {
      return false;
    }

    ImageIcon overlay = icons.get(url);
    return cntnr.addOverlay(overlay, location);
  }

  public static boolean removeOverlay(final OverlayableIcon cntnr, final String url) {
    if (cntnr == null || TextUtils.isEmpty(url)) {
      return false;
    }

    final ImageIcon overlay = icons.get(url);
    return cntnr.removeOverlay(overlay);
  }

  private static ImageIcon createInstance(final String url) {
    if (url == null || url.equals("")) {
      return new ImageIcon();
    }

    Class clazz = IconFactory.class;
    try {
      // getResource resolves the path through IconFactory's class; any exception while loading is
      // logged and null returned for the cache supplier to replace.
      return new ImageIcon(clazz.getResource(url));
    } catch (Exception ex) {
      logger.error("Error while loading icon \"" + url + "\"", ex);
    }

    return null;
  }
}
