package com.id.shared.gnuplot;

import java.util.Map;

/**
 * Beschreibung für die Tics einer Achse (gnuplot).
 * 
 */
public class Tics implements GnuPlotElement {
	/**
	 * Empty, so the rotation clause ends with just a trailing space.
	 */
	private static final String LABEL_OFFSET = "";
	private String start = null;
	private String increment = null;
	private String end = null;
	private boolean autoTics = true;
	/**
	 * null means no explicit labels. Keys are tic positions and values are their texts.
	 */
	private Map<String, String> labels;
	private int rotationAngle = 0;

	public boolean isAutoTics() {
		return autoTics;
	}

	public void setAutoTics(boolean autoTics) {
		this.autoTics = autoTics;
	}

	public Map<String, String> getLabels() {
		return labels;
	}

	public void setLabels(Map<String, String> labels) {
		this.labels = labels;
	}

	/**
	 * -1 writes no minor tics command, 0 writes "default", and any other value n writes n.
	 */
	private int mtics = -1;

	/**
	 * Set by Plot.setXtics and Plot.setYtics.
	 */
	private String axis = "x";

	/**
	 * Erzeugt eine Neue Tic-Konfiguration für gnuplot.
	 * 
	 * @param increment
	 *            Anstieg.
	 */
	public Tics(String increment) {
		// Increment only, which writes for example "set xtics 10".
		this.increment = increment;
	}
	
	public Tics() {
	}

	/**
	 * Erzeugt eine Neue Tic-Konfiguration für gnuplot.
	 * 
	 * @param start
	 *            Startwert.
	 * @param increment
	 *            Anstieg.
	 * @param end
	 *            Endwert.
	 */
	public Tics(String start, String increment, String end) {
		this(start, increment, end, -1);
	}

	/**
	 * Erzeugt eine Neue Tic-Konfiguration für gnuplot.
	 * 
	 * @param start
	 *            Startwert.
	 * @param increment
	 *            Anstieg.
	 * @param end
	 *            Endwert.
	 * @param mtics
	 *            Anzahl der Untergitterlinien
	 */
	public Tics(String start, String increment, String end, int mtics) {
		super();
		this.start = start;
		this.increment = increment;
		this.end = end;
		this.mtics = mtics;
	}

	protected String getAxis() {
		return axis;
	}

	protected void setAxis(String axis) {
		this.axis = axis;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getIncrement() {
		return increment;
	}

	public void setIncrement(String increment) {
		this.increment = increment;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	@Override
	public StringBuffer getCommands() {
		StringBuffer buffer = new StringBuffer();
		// When autoTics is false, only "unset" and any labels are written. start, increment, end
		// and mtics are ignored then.
		if (autoTics) {
			/*
			 * ticscommand is either
			 * :f:---------------------------------------- 
			**  set {x|y|z}tics {axis} {{no}mirror} {{in|out}}
			**                  {scale <ticscale>{,<mirrorticscale>}}
			**                  {rotate {by <ang>}}
			**                  {{no}offset <offs1>{,<offs2>}}
			**                  {auto}
			**                  {{start,incr,end} | {add} "format"
			**                  <posX> {[level 0-4]},"format",...
			**                  , <incr> {{level} | {<posn>}},...,...
			** OR [incremental tics]
			**   set {x|y|z|x2|y2}tics {axis} {{no}mirror} {{in|out}}
			**                   {scale <ticscale>{,<mirrorticscale>}}
			**                   {rotate {by <ang>}}
			**                   {{no}offset <offs1>{,<offs2>}}
			**                   {autofreq | <incr>| <incr> <start>{,<end>}}
			**                   {add}
			**   <incr> also (for time axes)
			**      { <n> {second|minute|hour|day|week|month|year} }
			**   unset {x|y|z|x2|y2}tics
			-------------------------------------------
			*/
			buffer.append("set ").append(axis).append("tics ");
			// Rotation applies only to positive angles. Zero and negative angles add no rotate
			// clause.
			if (rotationAngle>0) {
				buffer.append(" nomirror rotate by ").append(rotationAngle).
				append(" ").append(LABEL_OFFSET);
			}
			// Nothing set gives autofreq. Only an increment gives that increment. All three give
			// start,incr,end, for example Tics("0","10","100") gives "set xtics 0,10,100". Any
			// other mix, such as a start without an end, writes no tic spec.
			if (start == null && end == null && increment == null) {
				buffer.append("autofreq");
			} else if (start == null && end == null) {
				buffer.append(increment);
			} else if (start != null && end != null && increment != null) {
				buffer.append(start);
				buffer.append(",");
				buffer.append(increment);
				buffer.append(",");
				buffer.append(end);
			}
			buffer.append("\n");
			if (mtics > -1) {
				// set mytics <incr> | <freq>
				// set mxtics {<incr> | <freq>}
				buffer.append("set m").append(axis).append("tics ");
				if (mtics == 0) {
					buffer.append("default");
				} else {
					buffer.append(mtics);
				}
				buffer.append("\n");
			}
		} else {
			buffer.append("unset ").append(axis).append("tics\n");
		}
		
		// With automatic tics on, "add" makes the labels join the generated tics instead of
		// replacing them.
		if (labels != null) {
			String divider = "(";
			buffer.append("set ").append(axis).append("tics ");
			if (autoTics) {
				buffer.append("add ");
			} else {
				if (rotationAngle>0) {
					buffer.append(" nomirror rotate by ").append(rotationAngle).
					append(" ").append(LABEL_OFFSET);
				}
			}
			for (Map.Entry<String, String> label : labels.entrySet()) {
				buffer.append(divider);
				divider = ", ";
				String text = label.getValue();
				// % is doubled and quotes are escaped because the text goes inside a double-quoted
				// string that gnuplot reads as a format.
				text = text.replace("%", "%%");
				text = text.replace("\"", "\\\"");
				String minorArg = "";
				// Empty text marks the tic as minor (level 1), any other text as major (level 0).
				// For example, {"5"="five"} gives ("five" 5 0).
				if ("".equals(text)) {
					minorArg = "1";
				} else {
					minorArg = "0";
				}
				buffer.append("\"").append(text).append("\" ").append(
						label.getKey()).append(" ").append(
						minorArg);				
			}
			buffer.append(")\n");
		}
		// Each Tics block ends with a blank line.
		buffer.append("\n");
		return buffer;
	}

	public int getMtics() {
		return mtics;
	}

	public void setMtics(int mtics) {
		this.mtics = mtics;
	}

	public int getRotationAngle() {
		return rotationAngle;
	}

	public void setRotationAngle(int rotationAngle) {
		this.rotationAngle = rotationAngle;
	}
}
