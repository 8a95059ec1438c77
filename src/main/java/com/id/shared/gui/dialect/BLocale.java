package com.id.shared.gui.dialect;

import java.util.Locale;

public class BLocale
{
  private Locale internalLocale;

  public BLocale(String language, String country, String variant)
  {
    internalLocale = new Locale(language, country, variant);
  }

  /**
   ** To get the display name for this locale in its own language we temporarily set
   ** the default locale to this one and ask it to display itself
   */
  @Override
  public String toString()
  {
    // Locale.setDefault also sets the display default, so getDisplayName names the locale in its
    // own language, e.g. "français (Canada)"; the old default is restored afterwards.
    Locale old = Locale.getDefault();
    Locale.setDefault(internalLocale);
    String result = internalLocale.getDisplayName();
    Locale.setDefault(old);
    return result;
  }

  /**
   * To retrieve the wrapped locale.
   *
   */
  public Locale getLocale()
  {
    return internalLocale;
  }
}
