/*
 * Serializes an ordered set of language strings as a count followed by each string; callers fill
 * the set directly through getLanguages.
 */
package com.id.shared.serialization.pages;

import java.util.LinkedHashSet;
import java.util.Set;

public class LanguageInfoPage extends Page {
  
  private final Set<String> languages;

  public LanguageInfoPage() {
    setUsePageFile(true);
    languages = new LinkedHashSet<String>();
  }

  public Set<String> getLanguages() {
    return languages;
  }

  @Override
  protected void serializeImpl() {
    putInteger(getLastFreeOffset(), languages.size());
    for (String l : languages) {
      putString(getLastFreeOffset(), l);
    }
  }

  @Override
  protected void deserializeImpl() {
    OffsetHolder offHolder = getLastReadOffsetHolder();
    // The count read first bounds the loop; each string is added to the existing set, so
    // duplicates collapse and insertion order is kept.
    int nol = getInteger(offHolder, offHolder.getOffset());
    
    while (nol > 0) {
      languages.add(getString(offHolder, offHolder.getOffset()));
      nol--;
    }
  }

  @Override
  public int getPageSize() {
    // Counts 4 for the count plus, for each string, 4 and its character count; {"en","de"} gives
    // 4+6+6 = 16.
    int result = 4;
    for (String l : languages) {
      result += (4 + l.length());
    }
    return result;
  }

  @Override
  public byte type() {
    return 9;
  }

}
