package com.id.shared.gnuplot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Basisklasse für alle Plot-Typen.
 * 
 */
public abstract class Plot implements GnuPlotElement {
	private Logger log = LoggerFactory.getLogger(getClass());

	/**
	 * Title used when setTitle is never called.
	 */
	private String title = "Demo";
	/**
	 * Bounds are kept as text. They are written only when the matching auto flag is false.
	 */
	private String minX;
	private String maxX;
	private String minY;
	private String maxY;
	private boolean autoX = true;
	private boolean autoY = true;
	private boolean xDataTime = false;
	private boolean yDataTime = false;
	private boolean xLogarithmic = false;
	private boolean yLogarithmic = false;
	/**
	 * gnuplot time format, used both for reading time data and for formatting axis labels;
	 * "26.04.06" matches it.
	 */
	private String timeFormat = "%d.%m.%y";
	private String labelX = "";
	private String labelY = "";
	private List<DataSource> dataSources = new ArrayList<DataSource>();
	private Key key = null;
	/**
	 * Keyed by style index, so registering the same index twice keeps only the later style.
	 */
	private Map<Integer, LineStyle> lineStyles = new HashMap<Integer, LineStyle>();
	/**
	 * Must be set before getCommands is called.
	 */
	private DataSourceManager dataSourceManager;
	private List<GnuPlotElement> additionalElements = new ArrayList<GnuPlotElement>();
	private Tics xtics;
	private Tics ytics;
	private boolean grid;
	/**
	 * null means no size ratio command is written.
	 */
	private Double ratio;

	/**
	 * Gibt an, ob die maximale X-Breite automatisch berechnet werden soll.
	 * 
	 */
	public boolean isAutoX() {
		return autoX;
	}

	/**
	 * Legt fest, ob die maximale X-Breite automatisch berechnet werden soll.
	 * 
	 * @param autoX
	 *            true -> Automatisch
	 */
	public void setAutoX(boolean autoX) {
		this.autoX = autoX;
	}

	/**
	 * Gibt an, ob die maximale Y-Breite automatisch berechnet werden soll.
	 * 
	 */
	public boolean isAutoY() {
		return autoY;
	}

	/**
	 * Legt fest, ob die maximale Y-Breite automatisch berechnet werden soll.
	 * 
	 * @param autoY
	 *            true -> Automatisch
	 */
	public void setAutoY(boolean autoY) {
		this.autoY = autoY;
	}

	/**
	 * Liefert die verwendeten Datenquellen.
	 * 
	 * @return Datenquellen
	 */
	public List<DataSource> getDataSources() {
		return dataSources;
	}

	/**
	 * Fügt eine weitere Datenquelle hinzu.
	 * 
	 * @param dataSource
	 *            Datanquelle.
	 */
	public void addDataSource(DataSource dataSource) {
		dataSources.add(dataSource);
	}

	public String getMaxX() {
		return maxX;
	}

	/**
	 * Setzt die maximale X-Breite.
	 * 
	 * @param maxX
	 *            maximale X-Breite
	 */
	public void setMaxX(double maxX) {
		// Double.toString gives, for example, "100.0" for 100.
		this.maxX = Double.toString(maxX);
	}

	/**
	 * Setzt die maximale X-Breite.
	 * 
	 * @param maxX
	 *            maximale X-Breite
	 */
	public void setMaxX(String maxX) {
		this.maxX = maxX;
	}

	/**
	 * Setzt die maximale Y-Breite.
	 * 
	 * @param maxY
	 *            maximale Y-Breite
	 */
	public void setMaxY(String maxY) {
		this.maxY = maxY;
	}

	/**
	 * Setzt die minimale X-Breite.
	 * 
	 * @param minX
	 *            minimale X-Breite
	 */
	public void setMinX(String minX) {
		this.minX = minX;
	}

	/**
	 * Setzt die minimale Y-Breite.
	 * 
	 * @param minY
	 *            minimale Y-Breite
	 */
	public void setMinY(String minY) {
		this.minY = minY;
	}

	/**
	 * Liefert die maximale Y-Breite.
	 * 
	 * @return maximale Y-Breite
	 */
	public String getMaxY() {
		return maxY;
	}

	/**
	 * Setzt die maximale Y-Breite.
	 * 
	 * @param maxY
	 *            maximale Y-Breite
	 */
	public void setMaxY(double maxY) {
		this.maxY = Double.toString(maxY);
	}

	/**
	 * Liefert die minimale X-Breite.
	 * 
	 * @return minimale X-Breite
	 */
	public String getMinX() {
		return minX;
	}

	/**
	 * Setzt die minimale X-Breite.
	 * 
	 * @param minX
	 *            minimale X-Breite
	 */
	public void setMinX(double minX) {
		this.minX = Double.toString(minX);
	}

	/**
	 * Liefert die minimale Y-Breite.
	 * 
	 * @return minimale Y-Breite
	 */
	public String getMinY() {
		return minY;
	}

	/**
	 * Setzt die minimale Y-Breite.
	 * 
	 * @param minY
	 *            minimale Y-Breite
	 */
	public void setMinY(double minY) {
		this.minY = Double.toString(minY);
	}

	/**
	 * Liefert den Titel des Diagramms.
	 * 
	 * @return Titel des Diagramms
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Setzt den Titel des Diagramms.
	 * 
	 * @param title
	 *            Title des Diagramms
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public StringBuffer getCommands() {
		// Checked here so that subclasses which look up data file names through the manager fail
		// early with a clear message.
		if (dataSourceManager == null) {
			throw new IllegalStateException(
					"Kein Datenquellen-Manager festgesetzt.");
		}
		StringBuffer buffer = new StringBuffer();
		// ISO-8859-1 encoding, so characters such as umlauts in titles and labels print correctly.
		buffer.append("set encoding iso_8859_1\n");
		// The title is inserted verbatim between double quotes, so it must not contain a double
		// quote.
		buffer.append("set title \"" + title + "\"\n");
		// timefmt is written once if either axis holds times.
		if (xDataTime || yDataTime) {
			buffer.append("set timefmt \"" + timeFormat + "\"\n");
		}
		if (xDataTime) {
			buffer.append("set xdata time\n");
			buffer.append("set format x '" + timeFormat + "'\n");
		}
		if (yDataTime) {
			buffer.append("set ydata time\n");
			buffer.append("set format y '" + timeFormat + "'\n");
		}
		if (xLogarithmic) {
			buffer.append("set logscale x\n");
		}
		if (yLogarithmic) {
			buffer.append("set logscale y\n");
		}
		if (autoX) {
			buffer.append("set auto x\n");
		} else {
			// X bounds are quoted, so bounds on a time axis can be given as text in timeFormat.
			buffer.append("set xrange [\"" + minX + "\":\"" + maxX + "\"]\n");
		}
		if (autoY) {
			buffer.append("set auto y\n");
		} else {
			// Y bounds are quoted only on a time axis, so an empty bound still means autoscale.
			String q = yDataTime ? "\"" : "";
			buffer.append("set yrange [" + q + minY + q + ":" + q + maxY + q + "]\n");
		}
		// Both labels default to empty, which still writes an empty label command.
		buffer.append("set ylabel \"" + labelY + "\"\n");
		buffer.append("set xlabel \"" + labelX + "\"\n");
		if (xtics != null) {
			buffer.append(xtics.getCommands());
		}
		if (ytics != null) {
			buffer.append(ytics.getCommands());
		}
		if (grid) {
			buffer.append("set grid\n");
		}
		if (ratio != null) {
			buffer.append("set size ratio " + ratio + "\n");
		}
		if (key != null) {
			buffer.append(key.getCommands());
		}
		// HashMap iteration gives no fixed order among styles.
		for (Map.Entry<Integer, LineStyle> entry : lineStyles.entrySet()) {
			buffer.append(entry.getValue().getCommands());
		}
		// Additional elements are written last, in the order added, after the key and the line
		// styles.
		for (GnuPlotElement element : getAdditionalElements()) {
			buffer.append(element.getCommands());
		}
		return buffer;
	}

	public DataSourceManager getDataSourceManager() {
		return dataSourceManager;
	}

	/**
	 * Registers only the sources added so far. Sources added after this call are not passed to the
	 * manager.
	 */
	public void setDataSourceManager(DataSourceManager dataSourceManager) {
		this.dataSourceManager = dataSourceManager;
		for (DataSource dataSource : dataSources) {
			this.dataSourceManager.addDataSource(dataSource);
		}
	}

	public Key getKey() {
		return key;
	}

	public void setKey(Key key) {
		this.key = key;
	}

	public void registerLineStyle(LineStyle lineStyle) {
		lineStyles.put(lineStyle.getIndex(), lineStyle);
	}

	/**
	 * Fügt ein zusätzliches Low Level Objekt hinzu.
	 * 
	 * @param gnuPlotElement
	 *            Zusätzliches Low Level Objekt
	 */
	public void addAdditionalElements(GnuPlotElement gnuPlotElement) {
		additionalElements.add(gnuPlotElement);
	}

	/**
	 * Liefert die zusätzlichen Low Level Objekte.
	 * 
	 * @return Zusätzliche Low Level Objekte
	 */
	public List<GnuPlotElement> getAdditionalElements() {
		return additionalElements;
	}

	/**
	 * Liefert die X-Achsenbeschriftung.
	 * 
	 * @return X-Achsenbeschriftung
	 */
	public String getLabelX() {
		return labelX;
	}

	/**
	 * Setzt die X-Achsenbeschriftung.
	 * 
	 * @param labelX
	 *            X-Achsenbeschriftung
	 */
	public void setLabelX(String labelX) {
		this.labelX = labelX;
	}

	/**
	 * Liefert die Y-Achsenbeschriftung.
	 * 
	 * @return Y-Achsenbeschriftung
	 */
	public String getLabelY() {
		return labelY;
	}

	/**
	 * Setzt die Y-Achsenbeschriftung.
	 * 
	 * @param labelY
	 *            Y-Achsenbeschriftung
	 */
	public void setLabelY(String labelY) {
		this.labelY = labelY;
	}

	/**
	 * Liefert das Datumsformat.
	 * 
	 * @return Datumsformat
	 */
	public String getTimeFormat() {
		return timeFormat;
	}

	/**
	 * Setzt das Datumsformat.
	 * 
	 * @param timeFormat
	 *            Datumsformat
	 */
	public void setTimeFormat(String timeFormat) {
		this.timeFormat = timeFormat;
	}

	/**
	 * Gibt an, ob die X-Achse eine Zeitachse ist.
	 * 
	 * @return true -> Zeitachse
	 */
	public boolean isXDataTime() {
		return xDataTime;
	}

	/**
	 * Legt fest, ob die X-Achse eine Zeitachse ist.
	 * 
	 * @param dataTime
	 *            true -> Zeitachse
	 */
	public void setXDataTime(boolean dataTime) {
		xDataTime = dataTime;
	}

	/**
	 * Gibt an, ob die Y-Achse eine Zeitachse ist.
	 * 
	 * @return true -> Zeitachse
	 */
	public boolean isYDataTime() {
		return yDataTime;
	}

	/**
	 * Legt fest, ob die Y-Achse eine Zeitachse ist.
	 * 
	 * @param dataTime
	 *            true -> Zeitachse
	 */
	public void setYDataTime(boolean dataTime) {
		yDataTime = dataTime;
	}

	/**
	 * Liefert die Tics der X-Achse.
	 * 
	 * @return Tics der X-Achse
	 */
	public Tics getXtics() {
		return xtics;
	}

	/**
	 * Setzt die Tics der X-Achse.
	 * 
	 * @param xtics
	 *            Tics der X-Achse
	 */
	public void setXtics(Tics xtics) {
		this.xtics = xtics;
		// Tells the Tics which axis it belongs to, so its commands read "set xtics ...". Passing
		// null removes the tics.
		if (xtics != null) {
			xtics.setAxis("x");
		}
	}

	/**
	 * Liefert die Tics der Y-Achse.
	 * 
	 * @return Tics der Y-Achse
	 */
	public Tics getYtics() {
		return ytics;
	}

	/**
	 * Setzt die Tics der Y-Achse.
	 * 
	 * @param ytics
	 *            Tics der Y-Achse
	 */
	public void setYtics(Tics ytics) {
		this.ytics = ytics;
		if (ytics != null) {
			// Same as for x: the Tics writes "set ytics ..." from now on.
			ytics.setAxis("y");
		}
	}

	/**
	 * Gibt an, ob ein Gitter angezeigt wird.
	 * 
	 * @return true -> Gitter wird angezeigt
	 */
	public boolean isGrid() {
		return grid;
	}

	/**
	 * Legt fest, ob ein Gitter angezeigt wird.
	 * 
	 * @param grid
	 *            true -> Gitter wird angezeigt
	 */
	public void setGrid(boolean grid) {
		this.grid = grid;
	}

	/**
	 * Liefert das Größen-Verhältnis der X-Achse zur Y-Achse.
	 * 
	 * @return Größen-Verhältnis der X-Achse zur Y-Achse
	 */
	public Double getRatio() {
		return ratio;
	}

	/**
	 * Setzt das Größen-Verhältnis der X-Achse zur Y-Achse.
	 * 
	 * @param ratio
	 *            Größen-Verhältnis der X-Achse zur Y-Achse
	 */
	public void setRatio(Double ratio) {
		this.ratio = ratio;
	}

	public boolean isXLogarithmic() {
		return xLogarithmic;
	}

	public void setXLogarithmic(boolean logarithmic) {
		xLogarithmic = logarithmic;
	}

	public boolean isYLogarithmic() {
		return yLogarithmic;
	}

	public void setYLogarithmic(boolean logarithmic) {
		yLogarithmic = logarithmic;
	}
}
