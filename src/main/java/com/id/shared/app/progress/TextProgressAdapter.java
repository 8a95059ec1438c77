package com.id.shared.app.progress;

/**
 * Text metaphor implementation of the ProgressAdapter
 */
public class TextProgressAdapter extends ProgressAdapter {
	
	private int width = 60;
	private String oldDisplayPercent = null;

	private final boolean newline;
	
	public TextProgressAdapter() {
		this(false);
	}

	public TextProgressAdapter(boolean newline) {
		this.newline = newline;
	}

	@Override
	public void setProgress(int progress) {
		super.setProgress(progress);
		float perc = getPercentage();
		// The text is compared at two decimals, so changes below 0.01 percent print nothing. The
		// text has no trailing line separator.
		String display = String.format("%.2f %%", perc);
		if (!display.equals(this.oldDisplayPercent)){
			String bar = getPercentBar(perc);
			oldDisplayPercent = display;
			if (this.newline) {
				System.out.println(bar+" "+display);
			} else {
				System.out.print("\r" + bar+" "+display);
			}
		}
	}
	
	private String getPercentBar(float f){
		int p = (int)f;
		// A width of zero or less gives an empty bar.
		if (this.width<=0) return "";
		// The fraction of a percent is dropped. With width 60 and 50 percent, part is 30 and
		// i<part fills 30 characters. At 0 percent no '#' shows, and at 100 percent all 60
		// are filled.
		int part = (int)((p / 100.0D) * this.width);
		StringBuilder sb = new StringBuilder();
		char on = '#';
		char off = ' ';
		for (int i=0;i<this.width;i++){
			if (i<part) sb.append(on);
			else sb.append(off);
		}
		return sb.toString();
	}

	/**
	 * @return The character width of the percentaged filled bar.
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Sets the character width of the percentaged filled bar.
	 * 
	 * @param width the width to set, which must be larger than 0 to have any effect...
	 */
	public void setWidth(int width) {
		this.width = width;
	}

}
