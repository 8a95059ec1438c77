/*
 * Checks a parameter panel built with ParameterBuilder, where each add call creates one labelled
 * input registered under the id given as its last argument. getValue and setValue then address the
 * inputs by that id. All the work runs inside invokeAndWait, because it creates and reads Swing
 * components, which belong on the event dispatch thread.
 */
package com.id.shared.app.parameter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** A parameter panel built with ParameterBuilder reads and writes its inputs by id; a factory makes it by graph type. */
class AbstractParameterTest {

	public static class GraphParameter extends AbstractParameter {
		public GraphParameter() {
			// The integer is the initial index into the yes/no list, so axes starts out as yes.
			getBuilder().addComboBoxParameter("Achsen", null, ParameterUtils.getYesNoList(), 0, "axes");
			getBuilder().addSpinBoxParameter("Punkte", "px", 1, 20, 5, "size");
			// The spinner pair starts at 10 and 90 within the range 0 to 100, and getValue returns
			// both values as one int array.
			getBuilder().addDoubleSpinBox("Bereich", "bis", null, 0, 100, 10, 0, 100, 90, "range");
			getBuilder().addTextFieldParameter("Titel", null, "Verlauf", "title");
		}
	}

	@Test
	void panelInputsByIdAndFromAnother() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// registerParameter binds type 7 to the class and a description, and newParameter then
			// creates a fresh instance for that type.
			ParameterFactory.getInstance().registerParameter(7, "Verlaufsgrafik", GraphParameter.class);
			GraphParameter p = (GraphParameter) ParameterFactory.getInstance().newParameter(7);
			assertEquals("Verlaufsgrafik", ParameterFactory.getInstance().getDescription(7));
			assertEquals("yes", p.getValue("axes"));
			assertEquals(5, p.getValue("size"));
			assertArrayEquals(new int[] { 10, 90 }, (int[]) p.getValue("range"));
			assertEquals("Verlauf", p.getValue("title"));

			GraphParameter q = new GraphParameter();
			q.setValue("axes", "no");
			q.setValue("size", 12);
			q.setValue("range", new int[] { 20, 30 });
			q.setValue("title", "Puls");
			// setValuesFrom copies each input by id from q, so all four values change in one call.
			p.setValuesFrom(q);
			assertEquals("no", p.getValue("axes"));
			assertEquals(12, p.getValue("size"));
			assertArrayEquals(new int[] { 20, 30 }, (int[]) p.getValue("range"));
			assertEquals("Puls", p.getValue("title"));
			// An unknown id throws IllegalArgumentException rather than returning null.
			assertThrows(IllegalArgumentException.class, () -> p.getValue("farbe"));

			p.setEnabled(false);
			int inputs = 0;
			for (Component c : p.getPanel().getComponents()) {
				if (c instanceof JComboBox || c instanceof JSpinner || c instanceof JTextField) {
					assertFalse(c.isEnabled(), c.toString());
					inputs++;
				}
			}
			// The panel must have exactly three top-level input components, and each of them must
			// be disabled.
			assertEquals(3, inputs);
			assertFalse(p.isEnabled());
		});
	}
}
