/*
 * Provides date cells: the renderer writes a Date as German medium-format text, or a blank for
 * null, and the default constructor edits through a DatePicker wrapped in the library's
 * DatePickerCellEditor. Pickers come from a static stack of returned ones and are built with a
 * German short format only when that stack is empty. free hands the cell's picker back to the
 * stack and clears the picker and editor. The constructor taking a type also builds a plain
 * renderer, a date format of that style and a masked text editor, kept in their own fields beside
 * the inherited renderer and editor.
 */
package com.id.shared.gui.misc.xtable;

import com.michaelbaranov.microba.calendar.DatePicker;
import com.michaelbaranov.microba.calendar.DatePickerCellEditor;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Stack;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.MaskFormatter;

public class XTableDateCell extends XTableCellType
{
	protected DatePicker datePicker;
	protected int type;
	protected DefaultTableCellRenderer defaultRenderer = null;
	protected DefaultCellEditor defaultEditor = null;
	protected DateFormat dateFormat = null;

	public static class DatePickerFactory
	{
		/**
		 * Shared by every cell of this class; a popped picker keeps whatever date and settings it
		 * had when it was returned.
		 */
		private static Stack recycled = new Stack();

		public static DatePicker newDatePicker()
		{
			if (recycled.isEmpty())
			{
				DatePicker datePicker = new DatePicker();
				datePicker.setDateFormat(DateFormat.getDateInstance(DateFormat.SHORT, Locale.GERMAN));
				datePicker.setStripTime(false);
				datePicker.setKeepTime(false);
				datePicker.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				return datePicker;
			}
			else return (DatePicker) recycled.pop();
		}

		/**
		 * Null is ignored, so free can run on a cell whose picker field is already cleared.
		 */
		public static void recycle(DatePicker picker)
		{
			if (picker != null)
			{
				recycled.add(picker);
			}
		}
	}

	/**
	 * Recycling comes before clearing the field, otherwise the picker would be lost to the pool.
	 */
	public void free()
	{
		super.free();
		DatePickerFactory.recycle(this.datePicker);
		datePicker = null;
		editor = null;
	}

	public XTableDateCell()
	{
		renderer = new DateRenderer();
		this.datePicker = DatePickerFactory.newDatePicker();
		editor = new DatePickerCellEditor(this.datePicker);
		defaultRenderer = null;
		defaultEditor = null;
	}

	public void setToolTipText(String text)
	{
		if (datePicker != null)
		{
			datePicker.setToolTipText(text);
		}
	}

	/**
	 * this() first takes a picker from the factory and builds its editor; clearing the field
	 * afterwards means free will not recycle that picker and setToolTipText skips it.
	 */
	public XTableDateCell(int type)
	{
		this();
		this.datePicker = null;
		this.type = type;
		defaultRenderer = new DefaultTableCellRenderer();
		dateFormat = DateFormat.getDateInstance(type);

		try
		{
			// Mask for a two-digit day and month and a four-digit year, separated by dots; if
			// MaskFormatter throws, defaultEditor stays null.
			JFormattedTextField ftf = new JFormattedTextField(new MaskFormatter("##.##.####"));
			defaultEditor = new DefaultCellEditor(ftf);
		}
		catch (Exception e)
		{}
	}

	public void setDatePicker(DatePicker datePicker)
	{
		this.datePicker = datePicker;
	}

	protected class DateRenderer extends JLabel implements TableCellRenderer
	{
		public DateRenderer()
		{
			setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			if (value != null)
			{
				// Casts without a check, so every non-null value must be a Date.
				setText(DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.GERMAN).format((Date) value));
			}
			else
			{
				setText("");
			}
			return this;
		}
	}
}
